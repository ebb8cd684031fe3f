/*
 * Hosts two web pages as swipeable tabs under a title indicator. onCreateView inflates the layout
 * and keeps the pager and the tab indicator. onActivityCreated, which needs both views, then
 * builds a TabsAdapter on the child fragment manager, binds the indicator to the pager and selects
 * the tab whose index newInstance stored in the arguments. The adapter takes tab titles from a
 * string array and creates one DiscoverMoreSelfFragment and one DiscoverMoreServitoFragment on
 * demand. The other overrides give the action bar fixed settings and a menu position that follows
 * the login state.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.fragments.abstracts.AbstractPageWebFragment;
import it.cytazo.ipetrolifera.indicator.TabPageIndicator;

public class DiscoverMoreFragment extends PageFragment {

    /**
     * Argument key under which newInstance stores the starting tab and onActivityCreated reads it
     * back.
     */
    private static final String KEY_INDEX = ".key_index";
    private TabPageIndicator mTabIndicator;
    private ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_discover_more, container, false);
        mPager = (ViewPager) mView.findViewById(R.id.pager);
        mTabIndicator = (TabPageIndicator) mView.findViewById(R.id.titles);
        return mView;
    }

    /**
     * Build through this factory: onActivityCreated reads the index from the arguments, and a
     * fragment made without them has none to read.
     */
    public static DiscoverMoreFragment newInstance(int index) {
        DiscoverMoreFragment fragment = new DiscoverMoreFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new adapter is built every time the activity is created, so its cached tab fragments
        // last only as long as that adapter.
        // The tabs are this fragment's children, so they end with it.
        TabsAdapter mAdapter = new TabsAdapter(getActivity().getResources(), getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mTabIndicator.setViewPager(mPager);
        int index = getArguments().getInt(KEY_INDEX);
        // Only 0 and 1 select a tab, matching the two positions getItem fills. For example, index
        // 1 opens the second tab, while 2 or more leaves the pager on its first page.
        if(index < 2) {
            mTabIndicator.setCurrentItem(index);
        }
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
        // Resolved through getString, so it needs the fragment to be attached.
        return getString(R.string.loyalty_section_discover_more);
    }

    @Override
    public boolean isHeaderOnActionBarVisible() {
        return true;
    }


    @Override
    protected boolean trackPage() {
        return false;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public int getMenuIndex() {
        // Follows the login state at call time: the position of "SECTION_LOYALTY_DISCOVER_MORE" in
        // the logged-in or logged-out sequence, plus 5. For example, position 3 gives 8, and an
        // absent entry gives 4.
        return SessionDataManager.getInstance().isLogged() ? Constants.SECTION_LOYALTY_LOGGED_IN.indexOf("SECTION_LOYALTY_DISCOVER_MORE") + 5 : Constants.SECTION_LOYALTY_LOGGED_OUT.indexOf("SECTION_LOYALTY_DISCOVER_MORE") + 5;
    }

    /**
     * This callback and the three below are empty, so these events change nothing in the tab host.
     */
    @Override
    public void onReplace() {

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

    /**
     * Adapter for tabs
     */
    private static class TabsAdapter extends FragmentStatePagerAdapter {

        /**
         * Tab titles from R.array.discover_more_sections. Their order is the tab order and their
         * count is getCount, so the array length and getItem's branches for positions 0 and 1 have
         * to stay in step.
         */
        private final String[] sections;

        /**
         * Page instances cached for the lifetime of this adapter, one per position.
         */
        private DiscoverMoreSelfFragment mSelfFragment;
        private DiscoverMoreServitoFragment mServitoFragment;

        private TabsAdapter(Resources resources, FragmentManager fm) {
            super(fm);
            sections = resources.getStringArray(R.array.discover_more_sections);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page has changed whenever a data change is
            // reported. The pager then drops the pages and asks getItem again, and it gets back
            // the cached instances.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            AbstractPageWebFragment tWebFragment = null;
            if(position == 0) {
                // Created on the first request. Later requests for the same position, for example
                // after the pager has destroyed the page off screen, return this same object.
                if(mSelfFragment == null) {
                    mSelfFragment = DiscoverMoreSelfFragment.newInstance();
                }
                tWebFragment = mSelfFragment;
            } else if(position == 1) {
                if(mServitoFragment == null) {
                    mServitoFragment = DiscoverMoreServitoFragment.newInstance();
                }
                tWebFragment = mServitoFragment;
            }
            return tWebFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the array by index, so positions follow the same order as getItem.
            return sections[position];
        }

        @Override
        public int getCount() {
            return sections.length;
        }

        @Override
        public Parcelable saveState() {
            // The saved state names the child pages, so a recreated pager takes them back instead
            // of adding new ones next to them.
            return super.saveState();
        }
    }

}
