/*
 * A pager page that loads a promotion's Android image and passes the Service to its target
 * fragment when the image is tapped.
 */
package it.cytazo.ipetrolifera.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Service;

/**
 * One page of the promotions pager: the service's image. A tap hands the service to the target
 * fragment, which must implement OnImageSelectedCallback.
 */
public class ImagePagerFragment extends Fragment {

    /**
     * Implemented by the fragment set as this page's target; it receives the Service whose image
     * was tapped.
     */
    public interface OnImageSelectedCallback {
        void onImageSelected(Service item);
    }

    private static final String KEY_SERVICE = "KEY_SERVICE";

    /**
     * The Service goes into the arguments as a Serializable, so the page can be rebuilt from them
     * when the framework recreates it.
     */
    public static Fragment newInstance(Service item) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SERVICE, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_pager, container, false);
        // The final local is captured by the click listener below.
        final Service item = (Service) getArguments().getSerializable(KEY_SERVICE);

        ImageView imageView = (ImageView) view.findViewById(R.id.image_pager_view);
        // The image path is relative and gets the IPPREMIA_URL prefix.
        Picasso.with(getActivity()).load(Constants.IPPREMIA_URL + item.getImgANDROID()).into(imageView);
        // The cast uses whatever getTargetFragment() returns at tap time, so the fragment that
        // creates this page must call setTargetFragment with an implementer of the callback.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnImageSelectedCallback) getTargetFragment()).onImageSelected(item);
            }
        });
        return view;
    }
}
