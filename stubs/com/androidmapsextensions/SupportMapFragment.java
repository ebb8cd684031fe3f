// Stand-in for Android Maps Extensions: com.androidmapsextensions.SupportMapFragment, a support
// Fragment holding a map. There is no map renderer: its view is an empty frame.
package com.androidmapsextensions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mMap = new GoogleMap(mapView);
        return mapView;
    }

    @Override
    public void onDestroyView() {
        mMap = null;
        super.onDestroyView();
    }

    /** The map of the current view, null while there is no view. */
    public GoogleMap getExtendedMap() {
        return mMap;
    }
}
