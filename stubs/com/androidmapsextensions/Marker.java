// Stand-in for Android Maps Extensions: com.androidmapsextensions.Marker, a marker kept by the
// stand-in GoogleMap. The stand-in does not cluster, so every marker is a plain one.
package com.androidmapsextensions;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class Marker {
    private final GoogleMap mMap;
    private final LatLng mPosition;
    private final String mTitle;
    private Object mData;
    private View mInfoWindow;

    Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mData = options.mData;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isCluster() {
        return false;
    }

    /** The markers a cluster groups; null for a marker that is not a cluster. */
    public List<Marker> getMarkers() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) mData;
    }

    public void setData(Object data) {
        mData = data;
    }

    /** Builds the info window with the map's adapter: its window, else its contents. */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = mMap.getInfoWindowAdapter();
        if (adapter != null) {
            View window = adapter.getInfoWindow(this);
            mInfoWindow = window != null ? window : adapter.getInfoContents(this);
        }
    }

    /** The view built by the last showInfoWindow, or null. */
    public View getInfoWindow() {
        return mInfoWindow;
    }
}
