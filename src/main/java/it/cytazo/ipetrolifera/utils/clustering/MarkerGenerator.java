/*
 * Draws stores on a map as markers, picking one of two drawable icons by store type. setMarkers
 * rebuilds the whole marker set, and getMarkerId gives other views the same icon choice as a
 * resource id.
 */
package it.cytazo.ipetrolifera.utils.clustering;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.net.model.Location;
import it.cytazo.ipetrolifera.net.model.Store;

import java.util.List;

public final class MarkerGenerator {

    private MarkerGenerator() {
        //NOP
    }

    /**
     * Clears the map first, so each call replaces every marker. One MarkerOptions is reused, with
     * icon, data, title and position all set again before each add.
     */
    public static void setMarkers(GoogleMap map, List<Store> stores) {
        map.clear();

        MarkerOptions options = new MarkerOptions();
        BitmapDescriptor standardMarker = getStardardMarker();
        BitmapDescriptor maticMarker = getMaticMarker();
        for (Store store : stores) {
            Location location = store.getLocation();
            // Coordinates are strings parsed with Double.valueOf. A non-numeric value throws
            // NumberFormatException, and the remaining stores get no marker.
            LatLng position = new LatLng(Double.valueOf(location.getLat()), Double.valueOf(location.getLon()));

            if (store.getType() != null && store.getType().equalsIgnoreCase("matic")) {
                map.addMarker(options.icon(maticMarker)
                        .data(store)
                        .title(store.getName())
                        .position(position));
            } else {
                map.addMarker(options.icon(standardMarker)
                        .data(store)
                        .title(store.getName())
                        .position(position));
            }
        }
    }

    public static int getMarkerId(Store store) {
        // Calling equalsIgnoreCase on the literal makes a null type pick marker_1, matching the
        // null check in setMarkers.
        return "matic".equalsIgnoreCase(store.getType()) ? R.drawable.marker_2 : R.drawable.marker_1;
    }

    private static BitmapDescriptor getMaticMarker() {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_2);
    }

    private static BitmapDescriptor getStardardMarker() {
        return BitmapDescriptorFactory.fromResource(R.drawable.marker_1);
    }
}
