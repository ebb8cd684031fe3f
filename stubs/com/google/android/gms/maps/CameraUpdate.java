// Stand-in for Google Play services' maps: com.google.android.gms.maps.CameraUpdate, a camera move.
// applyTo (stand-in only) lets the stand-in map compute the resulting camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Width in pixels of the whole world at zoom 0. */
    private static final double WORLD_SIZE = 256d;

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /**
     * The camera after this update on a map of the given size in pixels. Bounds are centred and
     * fitted inside the padding; on a map not laid out yet (no room) the zoom is kept.
     */
    public CameraPosition applyTo(CameraPosition current, int mapWidth, int mapHeight) {
        if (mBounds == null) {
            return CameraPosition.fromLatLngZoom(mTarget, mZoom);
        }
        LatLng sw = mBounds.southwest;
        LatLng ne = mBounds.northeast;
        LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double width = mapWidth - 2 * mPadding;
        double height = mapHeight - 2 * mPadding;
        if (width <= 0 || height <= 0) {
            return CameraPosition.fromLatLngZoom(center, current.zoom);
        }
        double lngFraction = (ne.longitude - sw.longitude) / 360d;
        double latFraction = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / (2 * Math.PI);
        double zoom = Math.min(log2(width / (WORLD_SIZE * lngFraction)), log2(height / (WORLD_SIZE * latFraction)));
        return CameraPosition.fromLatLngZoom(center, (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
