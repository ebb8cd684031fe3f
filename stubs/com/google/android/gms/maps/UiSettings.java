// Stand-in for Google Play services' maps: com.google.android.gms.maps.UiSettings (the map's
// controls; the stand-in map draws none, it keeps the setting).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mMyLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }
}
