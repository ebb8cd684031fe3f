// Stand-in for Google Play services' maps: com.google.android.gms.maps.model.BitmapDescriptor, a
// marker image; here it only names the drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
