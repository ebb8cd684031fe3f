/*
 * Map tab that draws stores as clustered markers through the Android Maps Extensions wrapper
 * around Google Maps. onAttach keeps the activity callback and a handler, onCreate builds the
 * clustering settings, and onViewCreated takes the map, installs the marker click, info window and
 * info window click handlers, then centers on the last location and draws the session stores. The
 * parent calls refresh to move the camera or replace the markers; both methods use mMap, which is
 * set only between onViewCreated and onDestroyView. Tapping a store's info window fetches its
 * detail through WarRoom with a one-shot observer, then asks the activity to open the detail
 * screen.
 */
package it.cytazo.ipetrolifera.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.WarRoom;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.net.model.Store;
import it.cytazo.ipetrolifera.net.model.StoreDetail;
import it.cytazo.ipetrolifera.net.model.Stores;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.utils.BoundsUtils;
import it.cytazo.ipetrolifera.utils.clustering.ImplClusterOptionsProvider;
import it.cytazo.ipetrolifera.utils.clustering.MarkerGenerator;
import it.open.androidlab.android_cache.Utils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class POIMapFragment extends SupportMapFragment {
    /**
     * Indexed by clusterSize in updateClustering, so valid indexes are 0 to 4 and a higher index
     * gives a smaller size; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final double[] CLUSTER_SIZES = new double[] { 180, 160, 144, 120, 96 };

    private ClusteringSettings mSettings;
    private GoogleMap mMap;
    private Handler mHandler;
    private ActivityCallback mActivityCallback;
    private Observer mObserver;

    public static POIMapFragment newInstance() {
        POIMapFragment fragment = new POIMapFragment();

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement ActivityCallback, or this cast throws at attach time.
        mActivityCallback = (ActivityCallback) activity;
        mHandler = new Handler();
    }

    @Override
    public void onDetach() {
        // The downloadStoresDetail observer checks mActivityCallback for null, because a reply can
        // arrive after detach.
        mHandler = null;
        mActivityCallback = null;

        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImplClusterOptionsProvider provider = new ImplClusterOptionsProvider(getResources());
        mSettings = new ClusteringSettings()
                .clusterOptionsProvider(provider)
                .addMarkersDynamically(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMap = getExtendedMap();

        mMap.setMyLocationEnabled(true);
        // The blue location dot is shown, but the map's own recenter button is hidden.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // The traffic preference is read only when the view is created, so a change takes effect
        // the next time this view is built.
        mMap.setTrafficEnabled(Preferences.getInstance().isTrafficEnabled());
        mMap.setClustering(mSettings);

        // Imposta il click listener per il marker.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LatLng markerPosition = marker.getPosition();

                CameraPosition cameraPosition = mMap.getCameraPosition();

                // The defaults are 300 ms for re-centering on a single marker and 700 ms for
                // zooming onto a cluster.
                int durationMS = 300;
                CameraUpdate cameraPos = null;
                if (marker.isCluster()) {
                    // Center and zoom on the cluster
                    if (marker.getMarkers() != null && !marker.getMarkers().isEmpty()) {
                        List<Marker> markerList = marker.getMarkers();
                        Marker[] markers = markerList.toArray(new Marker[0]);
                        LatLngBounds l = BoundsUtils.createBounds(markers);
                        // The padding dimension keeps markers on the edge of the bounds away from
                        // the screen border.
                        cameraPos = CameraUpdateFactory.newLatLngBounds(l, getResources().getDimensionPixelSize(R.dimen.map_clustering_zoom_padding));

                        durationMS = 700;
                    }
                } else {
                    float zoom = cameraPosition.zoom;
                    Utils.hardLong(zoom + "");

                    // Below zoom 17 the camera is shifted north so the info window fits on screen
                    double offset;
                    if (zoom < 17) {
                        offset = getActivity().getResources().getInteger(R.integer.offset_info_window);
                        // The resource integer is read as thousandths of a degree of latitude; a
                        // value of 5, for example, moves the camera 0.005 degrees north of the
                        // marker.
                        offset = offset / 1000;
                    } else {
                        offset = 0;
                    }

                    LatLng realPos = new LatLng(markerPosition.latitude + offset, markerPosition.longitude);
                    marker.showInfoWindow();
                    // The current zoom is kept, so a marker tap only re-centers the camera.
                    cameraPos = CameraUpdateFactory.newLatLngZoom(realPos, zoom);
                }

                if (cameraPos != null) {
                    mMap.animateCamera(cameraPos, durationMS, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }

                return true; // true to consume, false to let the standard behavior continue
            }
        });

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // getInfoWindow always returns a view, so the default frame and getInfoContents
                // are not used. A marker without a Store, such as a cluster, gets the bare layout.
                View infoWindowView = getActivity().getLayoutInflater().inflate(R.layout.info_window, null, false);
                Store store = (Store) marker.getData();

                if (store != null) {
                    List<Store> preferredStores = Preferences.getInstance().getPreferredStores();
                    // a store removed from the preferred ones since its last window shows grey
                    store.setPreferred(false);
                    for (int i = 0; i < preferredStores.size(); i++) {
                        // Stores are matched to preferred stores by id.
                        if (store.getId().equals(preferredStores.get(i).getId())) {
                            store.setPreferred(true);
                            break;
                        }
                    }

                    ImageView imageTypeStation = (ImageView) infoWindowView.findViewById(R.id.info_window_image_logo_pv);
                    // The comparison ignores case, so "MATIC" also gets the matic logo; every
                    // other type gets the default logo.
                    if (store.getType().equalsIgnoreCase("matic")) {
                        imageTypeStation.setImageResource(R.drawable.matic_logo);
                    } else {
                        imageTypeStation.setImageResource(R.drawable.ip_logo);
                    }

                    ImageView preferiteStar = (ImageView) infoWindowView.findViewById(R.id.info_window_preferred_icon);
                    preferiteStar.setImageResource(store.isPreferred() ? R.drawable.ico_preferiti_yellow : R.drawable.ico_preferiti_grey);

                    TextView nome = (TextView) infoWindowView.findViewById(R.id.info_window_baloon_title);
                    nome.setText(store.getName());

                    TextView indirizzo = (TextView) infoWindowView.findViewById(R.id.info_window_marker_address);
                    indirizzo.setText(store.getStreet());

                    TextView citta = (TextView) infoWindowView.findViewById(R.id.info_window_marker_city);
                    // A zip code "12345" and a city "Town" show as "12345 - Town".
                    citta.setText(store.getZipCode() + " - " + store.getCity());
                }

                return infoWindowView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker clickedMarker) {
                // A tap on a cluster's window zooms to the bounds of its markers with no padding;
                // a tap on a single store's window requests its detail.
                if (clickedMarker.isCluster()) {
                    List<Marker> markersInCluster = clickedMarker.getMarkers();
                    LatLngBounds.Builder builder = LatLngBounds.builder();
                    for (Marker m : markersInCluster) {
                        builder.include(m.getPosition());
                    }
                    LatLngBounds bounds = builder.build();
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                } else {
                    Store store = (Store) clickedMarker.getData();
                    downloadStoresDetail(store.getId());
                }
            }
        });

        // The camera starts at the last location at zoom 14; the markers then come from whatever
        // stores the session already holds, if any.
        Location location = mActivityCallback.getLastLocation();
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();

            refresh(lat, lng);
        }

        Stores stores = SessionDataManager.getInstance().getStores();
        if (stores != null) {
            List<Store> preLoadedStores = stores.getStores();
            refresh(preLoadedStores);
        }
    }

    @Override
    public void onDestroyView() {
        // mMap is cleared here, so refresh and updateClustering must not be called after the view
        // is destroyed.
        mMap = null;
        super.onDestroyView();
    }

    public void refresh(List<Store> stores) {
        // Drawing the stores as markers is delegated entirely to MarkerGenerator.
        MarkerGenerator.setMarkers(mMap, stores);
    }

    void refresh(double lat, double lng) {
        // The zoom is fixed at 14 whatever the current camera zoom is.
        CameraUpdate cameraPos = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14.0f);

        mMap.moveCamera(cameraPos);
    }

    void updateClustering(int clusterSize, boolean clustering) {
        // Fresh settings are built each time instead of reusing mSettings; turning clustering off
        // disables it, and the cluster size is ignored.
        ClusteringSettings settings = new ClusteringSettings();
        settings.addMarkersDynamically(true);
        if (clustering) {
            settings.clusterOptionsProvider(new ImplClusterOptionsProvider(getResources()));
            double size = CLUSTER_SIZES[clusterSize];
            settings.clusterSize(size);
        } else {
            settings.enabled(false);
        }
        mMap.setClustering(settings);
    }

    private void downloadStoresDetail(String id) {
        // Only one detail request runs at a time: while mObserver is set, further taps are
        // ignored.
        if (null == mObserver) {
            mObserver = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // The observer unregisters itself and clears the field first, so it handles a
                    // single reply and the next tap can start a new request.
                    WarRoom.getInstance().deleteDetailStoreObserver(mObserver);
                    mObserver = null;
                    // the screen may have been left (or the device turned) since the tap
                    if (mActivityCallback == null) return;
                    // A null reply is treated as a failed download and shows the error dialog.
                    if (null != data) {
                        mActivityCallback.switchToDetailPOIFragment((StoreDetail) data);
                    } else {
                        mActivityCallback.showErrorDialog();
                    }
                    mActivityCallback.hideProgressWheel();
                }
            };

            mActivityCallback.showProgressWheel();
            // The observer is registered before the request is issued, so a reply that comes back
            // at once is not missed.
            WarRoom.getInstance().addDetailStoreObserver(mObserver);
            WarRoom.getInstance().getDetailStore(id);
        }
    }

    public void onReplace() {
        // The my-location layer is switched off on the handler's thread when the parent reports
        // the screen is being replaced.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMap.setMyLocationEnabled(false);
            }
        });
    }
}
