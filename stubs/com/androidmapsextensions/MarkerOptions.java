// Stand-in for Android Maps Extensions: com.androidmapsextensions.MarkerOptions.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public final class MarkerOptions {
    BitmapDescriptor mIcon;
    Object mData;
    String mTitle;
    LatLng mPosition;

    /**
     * The stub Marker never reads this icon, while the library's marker draws it.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions data(Object data) {
        mData = data;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }
}
