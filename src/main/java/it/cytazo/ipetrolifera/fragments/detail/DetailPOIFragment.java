/*
 * Shows the detail screen for one point of sale. Its arguments hold a StoreDetail, and the
 * matching Store is looked up again from the session data whenever it is needed. Once the map
 * ImageView has been laid out, the screen requests a static map centred on the store through a
 * shared image cache, and keeps the marker and rating bar hidden until that image arrives.
 * Touching the rating bar opens a rating dialog, and the result comes back through
 * onRatingChanged. Below the map, a pager shows tabs for services and promotions. A tab is shown
 * only while its TabFragment reports itself enabled, and after each change to the preferred state
 * the tabs are checked again. The options menu toggles the preferred state and opens driving
 * directions.
 */
package it.cytazo.ipetrolifera.fragments.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RatingBar;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.common.TabFragment;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.BaseDialogFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.CannotAddToPreferredDialogFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.RatingDialogFragment;
import it.cytazo.ipetrolifera.indicator.TabPageIndicator;
import it.cytazo.ipetrolifera.net.model.Location;
import it.cytazo.ipetrolifera.net.model.Store;
import it.cytazo.ipetrolifera.net.model.StoreDetail;
import it.cytazo.ipetrolifera.net.model.Stores;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.utils.GoogleMapsUriUtils;
import it.cytazo.ipetrolifera.utils.Utils;
import it.cytazo.ipetrolifera.utils.clustering.MarkerGenerator;
import it.open.androidlab.android_cache.CommonAdapterCache;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DetailPOIFragment extends PageFragment
        implements RatingDialogFragment.RatingListener {

    public static final String TAG = DetailPOIFragment.class.getSimpleName();

    private transient static final long serialVersionUID = 3594679323963967034L;

    /**
     * The StoreDetail is stored under "KEY_STORE_DETAIL", the same key getStoreDetail reads and
     * the tabs adapter passes on to the child tabs.
     */
    public static DetailPOIFragment newInstance(StoreDetail store) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_STORE_DETAIL", store);
        DetailPOIFragment frag = new DetailPOIFragment();
        frag.setArguments(args);
        return frag;
    }

    private RatingBar ratingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the preferred and directions
        // items would never be wired.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_detail_poi, container, false);
        final ImageView mapImageView = (ImageView) view.findViewById(R.id.poi_detail_map);
        final ImageView markerImageView = (ImageView) view.findViewById(R.id.poi_detail_marker);
        ratingBar = (RatingBar) view.findViewById(R.id.poi_detail_rating_bar);
        final Store store = getStore();
        int markerId = MarkerGenerator.getMarkerId(store);
        markerImageView.setImageResource(markerId);
        // Both views stay hidden until the map image fills, so they never float over an empty map.
        markerImageView.setVisibility(View.INVISIBLE);
        ratingBar.setVisibility(View.INVISIBLE);

        ViewTreeObserver vto = mapImageView.getViewTreeObserver();
        //once the map view is laid out, loads a static map sized on it and centered on the store
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself straight away, so the map is requested once,
                        // on the first layout pass, when the view has a real size.
                        mapImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int width = mapImageView.getWidth();
                        int height = mapImageView.getHeight();
                        Location location = store.getLocation();
                        String latitude = location.getLat();
                        String longitude = location.getLon();
                        // The image is requested at half the view's size. For example, a 600x400
                        // view asks for a 300x200 map at zoom 15, centred on the store's latitude
                        // and longitude.
                        String url = new GoogleMapsUriUtils.Builder()
                                .setSize(width / 2, height / 2).setCenter(latitude, longitude)
                                .setSensor(false).setZoom(15).build();
                        //Download image and save in cache
                        CommonAdapterCache adapterCache = CommonAdapterCache.getInstance(getActivity().getCacheDir().getAbsolutePath());
                        Utils.hardLong("URL IMAGE " + url);
                        // The same slot is passed to unreserve in onDestroy.
                        adapterCache.fillImageView(mapImageView, url, Constants.KEY_CACHE_DETAIL_PV, null, new CommonAdapterCache.ImageCacheListener() {
                            @Override
                            public void onImageFillSucceded(ImageView v, Bitmap image) {
                                markerImageView.setVisibility(View.VISIBLE);
                                ratingBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onImageFillFailed(ImageView v, int reason) {
                            }

                            @Override
                            public android.graphics.Bitmap onDecodeBitmapStream(InputStream bis) {
                                return null;
                            }
                        }, null);

                        // The marker is moved up by half its height, so its bottom edge ends up
                        // where its centre was laid out, which puts the marker's point over the
                        // map centre.
                        markerImageView.setY(markerImageView.getY() - (markerImageView.getHeight() / 2));
                    }
                });

        final String storeId = store.getId();
        // The bar starts at the rating stored in Preferences for this store id.
        final int rating = Preferences.getInstance().getRating(storeId);
        ratingBar.setRating(rating);
        // Returning true consumes every touch, so the bar never changes by dragging. A finished
        // touch (ACTION_UP) opens the rating dialog instead, and the new value arrives through
        // onRatingChanged.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Store store = getStore();
                    RatingDialogFragment fragment = RatingDialogFragment.newInstance(store);
                    //noinspection ConstantConditions
                    fragment.show(getActivity().getSupportFragmentManager(), null);
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Class<?>[] classes = new Class<?>[]{DetailPOIServicesFragment.class, DetailPOIPromotionsFragment.class};
        StoreDetail storeDetail = getStoreDetail();
        // The tab classes must implement TabFragment, because the adapter casts each instantiated
        // tab to it to ask whether it is enabled. The child fragment manager keeps the tabs bound
        // to this fragment's lifecycle.
        mAdapter = new TabsAdapter(getActivity(), storeDetail, getChildFragmentManager(), classes);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mViewPager.setAdapter(mAdapter);
        mIndicator = (TabPageIndicator) view.findViewById(R.id.titles);
        mIndicator.setViewPager(mViewPager);
    }

    private TabsAdapter mAdapter;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu inflated by the host must contain menu_preferences and menu_directions, because
        // both are looked up and used without a null check.
        final StoreDetail storeDetail = getStoreDetail();
        final String id = storeDetail.getId();
        final Preferences preferences = Preferences.getInstance();
        final MenuItem menuPreferred = menu.findItem(R.id.menu_preferences);
        final boolean isPreferredStore = preferences.isPreferredStoreId(id);
        menuPreferred.setIcon(isPreferredStore ? R.drawable.ico_preferiti_yellow : R.drawable.selector_ico_preferiti);
        menuPreferred.setVisible(true);
        menuPreferred.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The preferred state is read again at click time rather than taken from the value
                // captured when the menu was built, so repeated clicks toggle correctly.
                boolean isPreferredStore = preferences.isPreferredStoreId(id);
                if (isPreferredStore) {
                    preferences.removePreferredStoreId(storeDetail);
                } else {
                    // Any result code other than the three handled cases leaves the store
                    // unchanged and shows nothing.
                    int canAddPreferredStore = preferences.canAddPreferredStore(storeDetail);
                    switch (canAddPreferredStore) {
                        case Constants.ADD_PREFERRED_STORE_OK:
                            preferences.addPreferredStore(storeDetail);
                            break;
                        case Constants.ADD_PREFERRED_STORE_NO_TOO_MANY_WITH_PRICES_AT_SAME_TIME:
                            BaseDialogFragment dialog = CannotAddToPreferredDialogFragment.newInstance(R.string.cannot_add_more_than_5_poi_with_prices_to_preferred_at_same_time);
                            mActivityCallback.showDialog(dialog);
                            break;
                        case Constants.ADD_PREFERRED_STORE_NO_TOO_MANY_WITH_PRICES_IN_SAME_DAY:
                            dialog = CannotAddToPreferredDialogFragment.newInstance(R.string.cannot_add_more_than_5_poi_with_prices_to_preferred_in_same_day);
                            mActivityCallback.showDialog(dialog);
                            break;
                    }
                }
                // The icon is set from the stored state after the action, so a refused add leaves
                // the empty icon in place.
                isPreferredStore = preferences.isPreferredStoreId(id);
                menuPreferred.setIcon(isPreferredStore ? R.drawable.ico_preferiti_yellow : R.drawable.selector_ico_preferiti);
                //Let the adapter know that there are new data
                mAdapter.notifyDataSetChanged();
                mIndicator.notifyDataSetChanged();
                return false;
            }
        });
        MenuItem menuDirections = menu.findItem(R.id.menu_directions);
        menuDirections.setVisible(true);
        menuDirections.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                android.location.Location actualLocation = mActivityCallback.getLastLocation();
                Store store = getStore();
                if (actualLocation != null && store != null) {
                    final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse((new StringBuilder().
                                    append("http://maps.google.com/maps?saddr=").append(actualLocation.getLatitude()).append(",").
                                            append(actualLocation.getLongitude()).append("&daddr=").
                                            append(store.getLocation().getLat()).append(",").append(store.getLocation().getLon())).toString()
                            )
                    );
                    startActivity(intent);
                }
                //Track direction request
                mActivityCallback.trackDirectionsRequest(store);
                return true;
            }
        });
    }

    @Override
    public boolean isReloadPositionVisible() {
        return false;
    }

    @Override
    public boolean isSearchVisible() {
        return false;
    }

    @Override
    public boolean isFacebookVisible() {
        return false;
    }

    @Override
    public boolean isDirectionsVisible() {
        return true;
    }

    @Override
    public boolean isPreferencesVisible() {
        return true;
    }

    @Override
    public boolean isDrawerIndicatorEnabled() {
        return false;
    }

    @Override
    public String getActionBarTitle() {
        Store store = getStore();
        return store.getName();
    }

    /**
     * Resolves the full Store from the session's Stores by the id of the StoreDetail in the
     * arguments.
     */
    private Store getStore() {
        Stores stores = SessionDataManager.getInstance().getStores();
        StoreDetail storeDetail = getStoreDetail();
        String storeId = storeDetail.getId();
        return stores.getStore(storeId);
    }

    /**
     * Called back from the rating dialog; the bar is updated only when the rating belongs to the
     * store shown here and the view exists.
     */
    @Override
    public void onRatingChanged(String storeId, int rating) {
        StoreDetail storeDetail = getStoreDetail();
        if (ratingBar != null && storeId.equals(storeDetail.getId())) {
            ratingBar.setRating(rating);
        }
    }

    private StoreDetail getStoreDetail() {
        return (StoreDetail) getArguments().getSerializable("KEY_STORE_DETAIL");
    }

    /**
     * Keeps every tab in tabs and, at the same index, its enabled flag in states. Pager positions
     * count only the enabled tabs and are mapped back to indexes in tabs. Only a weak reference to
     * the Context is held.
     */
    private static class TabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> tabs = new ArrayList<Fragment>();
        private final List<AtomicBoolean> states = new ArrayList<AtomicBoolean>();
        private final WeakReference<Context> mWeakContext;

        private TabsAdapter(Context context, StoreDetail storeDetail, FragmentManager fm, Class<?>[] classes) {
            super(fm);
            mWeakContext = new WeakReference<Context>(context);
            Bundle args = new Bundle();
            args.putSerializable("KEY_STORE_DETAIL", storeDetail);
            for (Class<?> clazz : classes) {
                addScreen(clazz, args);
            }
            notifyDataSetChanged();
        }

        /**
         * When the Context has already been collected the tab is skipped, which leaves both lists
         * one entry shorter but still aligned.
         */
        private void addScreen(Class<?> clazz, Bundle args) {
            Context context = mWeakContext.get();
            if (context != null) {
                String className = clazz.getName();
                Fragment fragment = Fragment.instantiate(context, className, args);
                tabs.add(fragment);
                //noinspection ConstantConditions
                boolean enabled = ((TabFragment) fragment).isEnabled();
                states.add(new AtomicBoolean(enabled));
            }
        }

        @Override
        public int getCount() {
            // The pager sees only enabled tabs. For example, with services disabled and promotions
            // enabled, the count is 1.
            int n = 0;
            for (AtomicBoolean state : states) {
                if (state.get()) {
                    n++;
                }
            }
            return n;
        }

        /**
         * Receives an index into tabs, not a pager position, because instantiateItem translates
         * the position before calling the superclass, which then calls getItem with that index.
         */
        @Override
        public Fragment getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild every page on each data
            // change, so tabs that were switched on or off show up correctly.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            // Refreshes each enabled flag from its tab before the pager is notified, so getCount
            // and the position mapping use current values.
            for (int i = 0; i < tabs.size(); i++) {
                Fragment fragment = tabs.get(i);
                boolean enabled = ((TabFragment) fragment).isEnabled();
                states.get(i).set(enabled);
            }
            super.notifyDataSetChanged();
        }

        private List<Fragment> getEnabledScreens() {
            List<Fragment> enabledScreens = new ArrayList<Fragment>();
            for (int n = 0; n < tabs.size(); n++) {
                if (states.get(n).get()) {
                    enabledScreens.add(tabs.get(n));
                }
            }
            return enabledScreens;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Translates a pager position into an index in tabs. In the example above, position 0
            // resolves to the promotions tab at index 1, so the superclass instantiates item 1.
            Fragment fragment = getEnabledScreens().get(position);
            int internalPosition = tabs.indexOf(fragment);
            return super.instantiateItem(container, internalPosition);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence string;
            // Uses the same enabled-only mapping as instantiateItem, so each title matches the
            // page shown at that position.
            Fragment fragment = getEnabledScreens().get(position);
            Context context = mWeakContext.get();
            if (fragment instanceof TabFragment && context != null) {
                int titleId = ((TabFragment) fragment).getTitleId();
                string = context.getString(titleId);
            } else {
                string = super.getPageTitle(position);
            }
            return string;
        }
    }

    @Override
    protected boolean trackPage() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "Point of sale detail";
    }

    @Override
    public int getMenuIndex() {
        return -1;
    }

    @Override
    protected String getPageName() {
        //As string identify a single Store detail screen we should discriminate it using the storeId
        return getStoreDetail().getId();
    }

    @Override
    public void onConnectivityAcquired() {

    }

    @Override
    public void onConnectivityLost() {

    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    public void onReplace() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // Releases the cache slot reserved for the map image, then clears bitmaps that no longer
        // have a reservation.
        CommonAdapterCache instance = CommonAdapterCache.getInstance(getActivity().getCacheDir().getAbsolutePath());
        instance.unreserve(Constants.KEY_CACHE_DETAIL_PV);
        instance.clearUnreservedBitmapCache();
        super.onDestroy();
    }

    @Override
    public boolean isHeaderOnActionBarVisible() {
        return false;
    }

}
