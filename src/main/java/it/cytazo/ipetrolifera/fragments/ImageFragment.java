/*
 * A page that shows the single drawable whose resource id it was created with.
 */
package it.cytazo.ipetrolifera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.cytazo.ipetrolifera.R;

/**
 * A page showing one drawable resource.
 */
public class ImageFragment extends BaseFragment {

    private static final String KEY_DRAWABLE_RES = "KEY_DRAWABLE_RES";

    /**
     * The id is kept in the arguments, which the framework restores when it recreates the
     * fragment, so use this factory rather than the constructor.
     */
    public static ImageFragment newInstance(int drawableRes) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_DRAWABLE_RES, drawableRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_fragment_view);
        // Reads the id stored by newInstance.
        imageView.setImageResource(getArguments().getInt(KEY_DRAWABLE_RES));
        return view;
    }
}
