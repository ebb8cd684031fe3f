// Stand-in for Android Maps Extensions: com.androidmapsextensions.ClusterOptions, the look of a
// cluster marker.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

public final class ClusterOptions {
    private BitmapDescriptor mIcon;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;

    public ClusterOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public ClusterOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }
}
