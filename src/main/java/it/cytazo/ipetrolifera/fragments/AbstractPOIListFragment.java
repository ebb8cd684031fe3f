/*
 * Shows a list of stores sorted by distance from a reference point and opens a store's detail page
 * when a row is tapped. Subclasses supply the stores and the empty-list message. onViewCreated
 * reads the stores, takes the last known location and calls refresh. refresh sorts a copy on a
 * background AsyncTask, then back on the main thread swaps in the sorted list and a new adapter
 * together, so row positions and mStores stay in step. A tap asks the shared WarRoom for the store
 * detail through an Observer that stays registered only while a request is pending. The refresh
 * overloads update the point or the store list, then sort again.
 */
package it.cytazo.ipetrolifera.fragments;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.WarRoom;
import it.cytazo.ipetrolifera.adapters.POIListAdapter;
import it.cytazo.ipetrolifera.net.model.Store;
import it.cytazo.ipetrolifera.net.model.StoreDetail;
import it.cytazo.ipetrolifera.utils.DistanceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

abstract class AbstractPOIListFragment extends PageFragment
{
    /**
     * Once a refresh finishes, this is in the same order as the adapter rows, so a tap position
     * indexes it directly.
     */
    private List<Store> mStores;

    private ListView mList;

    private TextView noPoi;

    /**
     * Reference point for the sort; it is 0,0 when no location was known.
     */
    private double latitude;

    private double longitude;

    /**
     * Set only while a detail request is outstanding; while set, it blocks further requests until
     * the reply arrives.
     */
    private Observer mObserver;

    protected abstract int getEmptyMessageId();
    protected abstract List<Store> getStores();


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.fragment_poi_list, container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        mList = (ListView) view.findViewById( R.id.poi_list );

        noPoi = (TextView) view.findViewById( R.id.poi_list_no_poi );

        // Must be set before refresh, which copies and sorts this list.
        mStores = getStores();


        // Null when no fix is known; refresh(Location) then sorts around 0,0.
        Location location = mActivityCallback.getLastLocation();
        refresh( location );

        mList.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int pos, long id )
            {
                String poiId = mStores.get( pos ).getId();
                downloadStoresDetail( poiId );
            }
        } );
    }


    /**
     * Does nothing if a request is already pending, so a second tap before the reply is ignored.
     */
    private void downloadStoresDetail( String id )
    {
        if( mObserver == null )
        {
            mObserver = new Observer()
            {
                @Override
                public void update( Observable observable, Object data )
                {
                    // The observer unregisters itself and clears the field first, so the next tap
                    // can start a new request.
                    WarRoom.getInstance().deleteDetailStoreObserver( mObserver );
                    mObserver = null;
                    // the list may have been left (or the device turned) since the tap
                    if( mActivityCallback == null ) return;

                    // Null data from WarRoom is treated as a failed lookup.
                    if( data != null )
                    {
                        mActivityCallback.switchToDetailPOIFragment( (StoreDetail) data );
                    }
                    else
                    {
                        mActivityCallback.showErrorDialog();
                    }

                    mActivityCallback.hideProgressWheel();
                }
            };

            // The wheel is shown and the observer registered before the request starts, so any
            // reply finds the observer in place to hide the wheel.
            mActivityCallback.showProgressWheel();
            WarRoom.getInstance().addDetailStoreObserver( mObserver );
            WarRoom.getInstance().getDetailStore( id );
        }
    }


    @Override
    public boolean isReloadPositionVisible()
    {
        return false;
    }

    @Override
    public boolean isSearchVisible()
    {
        return false;
    }

    @Override
    public boolean isFacebookVisible()
    {
        return false;
    }

    @Override
    public boolean isDirectionsVisible()
    {
        return false;
    }

    @Override
    public boolean isPreferencesVisible()
    {
        return false;
    }

    @Override
    public boolean isDrawerIndicatorEnabled()
    {
        return true;
    }

    @Override
    protected String getPageName()
    {
        return null;
    }

    @Override
    public void onConnectivityAcquired() {}

    @Override
    public void onConnectivityLost() {}

    @Override
    public void onBackStackChanged()
    {
        // Sorts again whenever the back stack changes, for example on returning to this page.
        refresh();
    }

    @Override
    public void onReplace() {}


    /**
     * The sort runs off the main thread. The empty message below is set at once from the list
     * before sorting, which has the same size as the sorted list.
     */
    public void refresh()
    {
        new AsyncTask<Void, Void, POIListAdapter>()
        {
            // A copy is sorted, so the list shown and read on taps does not change under them.
            private List<Store> stores = new ArrayList<Store>( mStores );

            @Override
            protected POIListAdapter doInBackground( Void... params )
            {
                Collections.sort( stores, new Comparator<Store>()
                {
                    // Holds each store's distance for the length of one sort, so a store compared
                    // many times is measured once, as far as the HashMap treats it as the same
                    // key.
                    private final Map<Store, Double> distanceCache = new HashMap<Store, Double>();

                    @Override
                    public int compare( Store store1, Store store2 )
                    {
                        final double d1;
                        final double d2;

                        if( distanceCache.containsKey( store1 ) )
                        {
                            d1 = distanceCache.get( store1 );
                        }
                        else
                        {
                            // Latitude and longitude are stored as strings and parsed here; the
                            // distance is from the store to the current reference point.
                            d1 = DistanceUtils.calculateDistance( Double.parseDouble( store1.getLocation().getLat() ),
                                    Double.parseDouble( store1.getLocation().getLon() ), latitude, longitude );

                            distanceCache.put( store1, d1 );
                        }

                        if( distanceCache.containsKey( store2 ) )
                        {
                            d2 = distanceCache.get( store2 );
                        }
                        else
                        {
                            d2 = DistanceUtils.calculateDistance( Double.parseDouble( store2.getLocation().getLat() ),
                                    Double.parseDouble( store2.getLocation().getLon() ), latitude, longitude );

                            distanceCache.put( store2, d2 );
                        }


                        // Ascending order, nearest stores first; equal distances compare as 0.
                        return d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
                    }
                } );

                stores = prefferedFirstSorting( stores );

                // If the fragment is no longer attached, no adapter is built and onPostExecute
                // leaves the list as it was.
                return getActivity() != null ? new POIListAdapter( getActivity(), stores, latitude, longitude ) : null;
            }

            @Override
            protected void onPostExecute( POIListAdapter adapter )
            {
                if( adapter != null )
                {
                    // Both are replaced together, so taps keep reading the order the list
                    // displays.
                    mStores = stores;
                    mList.setAdapter( adapter );
                }
            }
        }.execute();


        noPoi.setVisibility( mStores.isEmpty() ? View.VISIBLE : View.GONE );
        if( mStores.isEmpty() )
        {
            final int messageId = getEmptyMessageId();
            noPoi.setText( messageId );
        }
    }


    private static List<Store> prefferedFirstSorting( List<Store> stores )
    {
        return stores;
    }


    /**
     * A missing location falls back to 0 for both coordinates; for example, refresh(null) sorts
     * the stores by distance from 0°N 0°E.
     */
    void refresh( Location location )
    {
        final double lat, lon;

        if( location != null )
        {
            lat = location.getLatitude();
        }
        else
        {
            lat = 0;
        }

        if( location != null )
        {
            lon = location.getLongitude();
        }
        else
        {
            lon = 0;
        }

        refresh( lat, lon );
    }


    void refresh( double lat, double lon )
    {
        // Stored before refresh, because the background sort reads these fields.
        latitude = lat;
        longitude = lon;

        refresh();
    }


    /**
     * Replaces the store list, then sorts it around the last stored point.
     */
    void refresh( List<Store> stores )
    {
        this.mStores = stores;
        refresh();
    }
}
