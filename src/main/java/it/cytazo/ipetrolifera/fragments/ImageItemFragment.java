package it.cytazo.ipetrolifera.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.cytazo.ipetrolifera.R;

/**
 * One page of the circular image pager: the image at the url, with the placeholder until it is
 * loaded. The image is not clickable, so taps reach the gesture detector around the pager.
 */
public class ImageItemFragment extends Fragment {

    private static final String KEY_URL = "KEY_URL";
    private static final String KEY_PLACEHOLDER_RES = "KEY_PLACEHOLDER_RES";

    public static Fragment newInstance(String url, int placeholderRes) {
        ImageItemFragment fragment = new ImageItemFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putInt(KEY_PLACEHOLDER_RES, placeholderRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_item_view);
        Bundle args = getArguments();
        Picasso.with(getActivity())
                .load(args.getString(KEY_URL))
                .placeholder(args.getInt(KEY_PLACEHOLDER_RES))
                .into(imageView);
        return view;
    }
}
