package it.cytazo.ipetrolifera.utils.clustering;

import android.content.res.Resources;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import it.cytazo.ipetrolifera.R;

import java.util.List;

/**
 * Draws every cluster of stations with the station marker icon.
 */
public class ImplClusterOptionsProvider implements ClusterOptionsProvider {

    /**
     * The resources are not read: the icon is given to the map by resource id.
     */
    public ImplClusterOptionsProvider(Resources resources) {
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        return new ClusterOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_1));
    }
}
