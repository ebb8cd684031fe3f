/*
 * Hosts two tabbed pages in a ViewPager with a tab indicator above it. onCreateView inflates the
 * layout and binds the pager and indicator. onActivityCreated builds the adapter, links the
 * indicator to the pager, and enables the indicator only when the user has cards. The remaining
 * overrides tell the host page to hide the reload, search, social, directions and preferences
 * items and the drawer indicator, show the header, and skip page tracking. Tab titles and the page
 * count come from a string array resource.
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
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.indicator.TabPageIndicator;
import it.cytazo.ipetrolifera.utils.Utils;

public class PrizesAndCatalogueFragment extends PageFragment {

    private View mView;
    private ViewPager mPager;
    private TabPageIndicator mTabIndicator;
    private TabsAdapter mAdapter;

    public PrizesAndCatalogueFragment() {
        // required public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_prices_and_catalogue, container, false);

        mPager = (ViewPager) mView.findViewById(R.id.pager);
        mTabIndicator = (TabPageIndicator) mView.findViewById(R.id.titles);

        return mView;
    }

    public static PrizesAndCatalogueFragment newInstance() {
        return new PrizesAndCatalogueFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Page fragments go into this fragment's child manager, so they end with this page.
        mAdapter = new TabsAdapter(getActivity().getResources(), getChildFragmentManager());

        mPager.setAdapter(mAdapter);
        mTabIndicator.setViewPager(mPager);

        // The indicator is enabled only when Utils.isCardsEmpty() returns false.
        mTabIndicator.setEnabled(!Utils.isCardsEmpty());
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
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.loyalty_section_prices_catalogue);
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
        return 0;
    }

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

    @Override
    public boolean isHeaderOnActionBarVisible() {
        return true;
    }

    /**
     * Tabs Adapter
     */
    private static class TabsAdapter extends FragmentStatePagerAdapter {

        /**
         * Titles indexed by position; its length is the page count reported to the pager.
         */
        private final String sections[];

        /**
         * Page instances are cached so that repeated getItem calls for a position return the same
         * fragment.
         */
        private AskPricesFragment mAskPricesFragment;
        private RequiredPrizesFragment mRequiredPrizesFragment;

        private TabsAdapter(Resources resources, FragmentManager fm) {
            super(fm);
            sections = resources.getStringArray(R.array.prices_catalogue_sections);
        }

        /**
         * POSITION_NONE makes each notifyDataSetChanged drop and re-add every page; getItem then
         * returns the cached instances rather than new ones.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Only positions 0 and 1 yield a page, creating it on first request; any other position
         * returns null, so the pager relies on the section array holding two entries.
         */
        @Override
        public Fragment getItem(int position) {

            PageFragment fragment = null;
            switch (position){
                case 0:
                    if(mAskPricesFragment==null){
                        mAskPricesFragment = AskPricesFragment.newInstance();
                    }
                    fragment = mAskPricesFragment;
                    break;
                case 1:
                    if(mRequiredPrizesFragment==null){
                        mRequiredPrizesFragment = RequiredPrizesFragment.newInstance();
                    }
                    fragment = mRequiredPrizesFragment;
                    break;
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

        /**
         * The saved state names the child pages, so a recreated pager takes them back instead of
         * adding new ones next to them.
         */
        @Override
        public Parcelable saveState() {
            return super.saveState();
        }
    }
}
