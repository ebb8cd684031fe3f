/*
 * Hosts the points-of-sale screen: a two-tab pager (map at position 0, list at 1) and a sliding
 * drawer holding a grid of service filters. onActivityCreated looks up the views, attaches the
 * listeners, then builds the tab adapter and the filter grid, in that order. Between onStart and
 * onStop, address changes reach the fragment as a listener, and back-stack changes re-center both
 * tabs on the last location through TabsAdapter. The update button either restores the full
 * session store list or runs a network search on the selected service codes, then pushes the
 * result to both tabs. When the device goes offline, the map tab is disabled and the pager moves
 * to the list.
 */
package it.cytazo.ipetrolifera.fragments;

import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.adapters.SearchPOIAdapter;
import it.cytazo.ipetrolifera.common.AddressListener;
import it.cytazo.ipetrolifera.indicator.TabPageIndicator;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Store;
import it.cytazo.ipetrolifera.net.model.Stores;
import it.cytazo.ipetrolifera.ui.APISlidingDrawer;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class POIFragment extends PageFragment implements AddressListener {
    private ViewPager mPager;
    private TabPageIndicator mTabIndicator;
    private TabsAdapter mAdapter;
    private SearchPOIAdapter mServicesAdapter;
    private GridView mServicesGrid;
    private ImageButton mUpdate;
    private APISlidingDrawer mSlidingDrawer;
    private ImageView mHandleSlidingDrawer;
    private View mContentView;

    public POIFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept because init looks up every child view from it later, in
        // onActivityCreated.
        mContentView = inflater.inflate(R.layout.fragment_poi, container, false);

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init must run first, because initListener and the adapter setup below dereference the
        // views it finds.
        init();
        initListener();

        mAdapter = new TabsAdapter(getActivity().getResources(), getActivity().getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        mTabIndicator.setViewPager(mPager);

        mServicesAdapter = new SearchPOIAdapter(getActivity(), new SearchPOIAdapter.ServicesGridListener() {
            @Override
            public void onServiceStatusChange() {
                // Any change to a filter in the grid re-enables the update button so the user can
                // apply the new selection.
                mUpdate.setEnabled(true);
            }
        });

        mServicesGrid.setAdapter(mServicesAdapter);
    }

    private void init() {
        mPager = (ViewPager) mContentView.findViewById(R.id.pager);
        mTabIndicator = (TabPageIndicator) mContentView.findViewById(R.id.titles);
        mServicesGrid = (GridView) mContentView.findViewById(R.id.grid);
        mUpdate = (ImageButton) mContentView.findViewById(R.id.update_btn);
        mSlidingDrawer = (APISlidingDrawer) mContentView.findViewById(R.id.home_sliding_drawer);
        mHandleSlidingDrawer = (ImageView) mContentView.findViewById(R.id.handle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with removal in onStop, so address updates only arrive while
        // the fragment is started.
        mActivityCallback.addAddressListener(this);
    }

    @Override
    public void onStop() {
        mActivityCallback.removeAddressListener(this);
        super.onStop();
    }

    private void initListener() {
        mSlidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrollStarted() {

            }

            @Override
            public void onScrollEnded() {
                // Once a drag ends, the drawer is clickable only when it is closed.
                mSlidingDrawer.setClickable(!mSlidingDrawer.isOpened());
            }
        });

        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> servicesCodes = mServicesAdapter.getEnabledServicesCodes();
                // Passing a zero-length array makes toArray allocate one sized to the list, so an
                // empty selection gives a length-0 array.
                String[] services = servicesCodes.toArray(new String[0]);

                // Tracking happens before the branch, so clearing every filter is tracked too,
                // with an empty list.
                mActivityCallback.trackFiltering(servicesCodes);

                // With no service selected there is nothing to filter on: the full session list is
                // shown without a network call, and the handle gets the inactive icon.
                if (services != null && services.length == 0) {
                    Stores allStores = SessionDataManager.getInstance().getStores();
                    mAdapter.refresh(allStores.getStores());
                    mSlidingDrawer.animateClose();
                    mHandleSlidingDrawer.setImageResource(R.drawable.ico_impostazioni);
                    return;
                }

                // Each of the four callbacks below hides the wheel again, so it does not stay up
                // whether the search succeeds or fails.
                mActivityCallback.showProgressWheel();
                NetworkService.getInstance().search(new NetworkServiceListener(mHandler) {
                    @Override
                    public void searchPerformed(final Stores stores) {
                        mActivityCallback.hideProgressWheel();
                        // The tab refresh is posted through mHandler so the views are touched on
                        // that handler's thread; the active icon marks that a filter is in effect.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.refresh(stores.getStores());

                                mSlidingDrawer.animateClose();
                                mHandleSlidingDrawer.setImageResource(R.drawable.ico_impostazioni_attiva);
                            }
                        });
                    }

                    @Override
                    public void searchFailed(int statusCode) {
                        mActivityCallback.hideProgressWheel();
                        // Failures are only logged. The drawer stays open and the tabs keep their
                        // previous stores.
                        Utils.hardLong("searchFailed " + statusCode);
                    }

                    @Override
                    public void searchFailed(Throwable throwable) {
                        mActivityCallback.hideProgressWheel();
                        Utils.hardLong("searchFailed " + throwable);
                    }

                    @Override
                    public void searchFailedNetworkNotAvailable() {
                        mActivityCallback.hideProgressWheel();
                        Utils.hardLong("searchFailedNetworkNotAvailable");
                    }
                }, services);
            }
        });
    }

    private void refresh() {
        // Used on back-stack changes; with no known location yet, nothing is refreshed.
        Location location = mActivityCallback.getLastLocation();
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();

            refresh(lat, lng);
        }
    }

    @Override
    public void onAddressChanged(Address address) {
        double lat = address.getLatitude();
        double lng = address.getLongitude();

        refresh(lat, lng);
    }

    private void refresh(double lat, double lng) {
        // Connectivity is re-read on every refresh so the map tab's enabled state follows the
        // current network.
        setConnected(mActivityCallback.isConnected());
        mAdapter.refresh(lat, lng);
    }

    @Override
    public boolean isReloadPositionVisible() {
        return true;
    }

    @Override
    public boolean isSearchVisible() {
        return true;
    }

    @Override
    public boolean isFacebookVisible() {
        return false;
    }

    @Override
    public boolean isDirectionsVisible() {
        return false;
    }

    @Override
    public boolean isPreferencesVisible() {
        return false;
    }

    @Override
    public boolean isDrawerIndicatorEnabled() {
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_poi);
    }

    /**
     * Returns true only when the drawer was open, which consumes the back press to close it; with
     * the drawer closed, false lets normal back handling proceed.
     */
    @Override
    public boolean onBackPressed() {
        boolean opened = mSlidingDrawer.isOpened();
        if (opened) {
            mSlidingDrawer.animateClose();
        }

        return opened;
    }

    @Override
    protected boolean trackPage() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "Points of sale";
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public int getMenuIndex() {
        // -1 is the value handed to setMenuIndex in PageFragment.onStart when this screen starts.
        return -1;
    }

    @Override
    public void onConnectivityAcquired() {
        setConnected(true);
    }

    @Override
    public void onConnectivityLost() {
        setConnected(false);
    }

    private void setConnected(boolean connected) {
        if (!connected) {
            // Offline, the pager is forced onto the list tab at index 1, since the map tab is
            // disabled below.
            mPager.setCurrentItem(1);
        }

        // The indicator's first child is taken as the tab strip, and that strip's first child as
        // the map tab; this depends on the indicator laying out its views that way.
        ViewGroup mTabs = (ViewGroup) mTabIndicator.getChildAt(0);
        mTabs.getChildAt(0).setEnabled(connected);
    }

    @Override
    public void onBackStackChanged() {
        refresh();
    }

    @Override
    public void onReplace() {
        // mAdapter is null until onActivityCreated, and the map fragment stays null until the
        // pager has asked for page 0, so either may be missing here.
        if (null != mAdapter) {
            if (null != mAdapter.mPOIMapFragment) {
                mAdapter.mPOIMapFragment.onReplace();
            }
        }
    }

    @Override
    public boolean isHeaderOnActionBarVisible() {
        return false;
    }

    /**
     * Caches the two tab fragments so the refresh methods can reach them directly; the fragment
     * manager is the activity's, passed in by POIFragment.
     */
    private static class TabsAdapter extends FragmentStatePagerAdapter {
        private final String[] sections;

        private AbstractPOIListFragment mPOIListFragment;
        private POIMapFragment mPOIMapFragment;

        private TabsAdapter(Resources resources, FragmentManager fm) {
            super(fm);

            sections = resources.getStringArray(R.array.poi_sections);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed whenever the pager's data set changes, so
            // pages are requested again from getItem, which hands back the cached instances.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 yields null, so the poi_sections array must not have
            // more than two entries, because getCount follows its length.
            Fragment fragment = null;
            if (position == 0) {
                if (mPOIMapFragment == null) {
                    mPOIMapFragment = POIMapFragment.newInstance();
                }
                fragment = mPOIMapFragment;
            } else if (position == 1) {
                if (mPOIListFragment == null) {
                    mPOIListFragment = AllPOIListFragment.newInstance();
                }
                fragment = mPOIListFragment;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return sections[position];
        }

        @Override
        public int getCount() {
            return sections.length;
        }

        @Override
        public Parcelable saveState() {
            // Returning null drops the saved page states, so after a restore the pages come from
            // getItem rather than from saved fragment state.
            return null;
        }

        void refresh(double lat, double lng) {
            if (mPOIListFragment != null) {
                // Only tabs already created are refreshed. A map tab created later reads the last
                // location and the session stores itself, in onViewCreated.
                mPOIListFragment.refresh(lat, lng);
            }

            if (mPOIMapFragment != null) {
                mPOIMapFragment.refresh(lat, lng);
            }
        }

        void refresh(List<Store> stores) {
            // The map gets its own ArrayList holding the same Store objects, so neither tab's list
            // operations touch the list the other tab holds.
            List<Store> storesDuplicate = new ArrayList<Store>();
            storesDuplicate.addAll(stores);

            if (mPOIListFragment != null) {
                mPOIListFragment.refresh(stores);
            }

            if (mPOIMapFragment != null) {
                mPOIMapFragment.refresh(storesDuplicate);
            }
        }
    }
}
