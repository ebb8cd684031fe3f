/*
 * Shows the logged-in loyalty private area as a tabbed pager. newInstance stores the starting tab
 * in the arguments, and onCreateView inflates the layout and keeps the pager and tab strip.
 * onActivityCreated needs those views: it attaches a TabsAdapter, binds the indicator and selects
 * the stored tab. The adapter takes tab titles and count from a string array and builds each child
 * page on demand. For the second tab it picks an AssociateCardFragment or a
 * PrivateAreaServitoFragment, depending on the customer's cards. The remaining overrides tell the
 * host which toolbar items, title and menu entry belong to this page.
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
import it.cytazo.ipetrolifera.fragments.BaseFragment;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.indicator.TabPageIndicator;

public class PrivateAreaFragment extends PageFragment {
	

	private ViewPager mPager;
	private TabPageIndicator mTabIndicator;
	private View mView;
	private TabsAdapter mAdapter;

	/**
	 * Argument key for the starting tab: newInstance writes it and onActivityCreated reads it.
	 */
	private static final String KEY_PAGER_INDEX = ".key_pager_index";
	

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The views are kept in fields because the adapter and indicator are wired later, in
		// onActivityCreated, not here.
		mView = inflater.inflate(R.layout.fragment_private_area, container, false);

		mPager = (ViewPager) mView.findViewById(R.id.pager);
		mTabIndicator = (TabPageIndicator) mView.findViewById(R.id.titles);

		return mView;
	}
	
	/**
	 * Creazione del Pager con indice della pagina da mostrare
	 * @param index indice della pagina iniziale
     * @return il fragment creato
     */
	public static PrivateAreaFragment newInstance (int index) {
		// The index goes into the arguments Bundle, which the framework keeps when it recreates
		// the fragment, instead of into a field.
		PrivateAreaFragment fragment = new PrivateAreaFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_PAGER_INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Creazione del pager
	 */
	@Override
	public void onActivityCreated (@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Giving the adapter the child fragment manager makes the tab pages children of this
		// fragment, so they follow its lifecycle.
		mAdapter = new TabsAdapter(getActivity().getResources(), getChildFragmentManager());
		mPager.setAdapter(mAdapter);
		mTabIndicator.setViewPager(mPager);

		// With no arguments, the first tab, 0, opens.
		int index = 0;
		Bundle args = getArguments();
		if (args != null && index < 2) {
			index = args.getInt(KEY_PAGER_INDEX);
		}
		// The tab is selected through the indicator that was bound to the pager just above.
		mTabIndicator.setCurrentItem(index);
		
	}

	/**
	 * This and the next four overrides turn off the reload, search, Facebook, directions and
	 * preferences items, while the drawer indicator and header stay on.
	 */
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
	public String getActionBarTitle () {
		return getString(R.string.loyalty_section_private_area);
	}

	/**
	 * Page tracking is off for this screen, and both names below are null.
	 */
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
		// indexOf yields -1 when the name is absent, so the result is then 4; otherwise it is that
		// position plus 5.
		return Constants.SECTION_LOYALTY_LOGGED_IN.indexOf("SECTION_LOYALTY_PRIVATE_AREA") + 5;
	}

	@Override
	public void onReplace() {
		// NOP
	}

	@Override
	public void onConnectivityAcquired() {
		// NOP
	}
	@Override
	public void onConnectivityLost() {
		// NOP
	}

	@Override
	public void onBackStackChanged() {
		// NOP
	}
	
	@Override
	public boolean isHeaderOnActionBarVisible() {
		return true;
	}

	/**
	 * Supplies the tab pages: titles and count come from the private_area_sections array, and
	 * pages are built lazily in getItem.
	 */
	private static class TabsAdapter extends FragmentStatePagerAdapter {

		private final String[] sections;

		/**
		 * Each page is created once and cached in these fields, so getItem returns the same
		 * instance whenever the pager asks again.
		 */
		private AssociateCardFragment mAssociateCardFragment;
		private PrivateAreaSelfFragment mSelfFragment;
		private PrivateAreaServitoFragment mServitoFragment;

		private TabsAdapter (Resources resources, FragmentManager fm) {
			super(fm);
			sections = resources.getStringArray(R.array.private_area_sections);
		}
		/**
		 * Every page counts as gone, so a notifyDataSetChanged rebuilds all pages and lets tab 1
		 * switch between its two possible fragments.
		 */
		@Override
		public int getItemPosition(Object object) {
			// Spingo chi mi chiama a refreshare il fragment
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem (int position) {
			Fragment fragment;
			if (position == 0) {
				if (mSelfFragment == null) {
					mSelfFragment = PrivateAreaSelfFragment.newInstance();
				}
				fragment = mSelfFragment;
			} else if (position == 1) {
				// Tab 1 shows card association when the test flag is set or the logged-in customer
				// has an empty card list; otherwise it shows the servito page.
				if (Constants.TEST_FORCE_ASSOCIA_CARTA || 
						SessionDataManager.getInstance().getLoginResponse().getCustomer().getCards().isEmpty()) {
					if (mAssociateCardFragment == null) {
						mAssociateCardFragment = AssociateCardFragment.newInstance();
					}
					fragment = mAssociateCardFragment;
				} else {
					if (mServitoFragment == null) {
						mServitoFragment = PrivateAreaServitoFragment.newInstance();
					}
					fragment = mServitoFragment;
				}
			} else {
				// Positions past 1 have no page, so getCount, the array length, must not go beyond
				// two.
				fragment = null;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle (int position) {
			// The position must be below the array length, or the array access throws.
			return sections[position];
		}

		@Override
		public int getCount () {
			return sections.length;
		}

		/**
		 * The saved state names the child pages, so a recreated pager takes them back instead of
		 * adding new ones next to them.
		 */
		@Override
		public Parcelable saveState () {
			return super.saveState();
		}

	}
}
