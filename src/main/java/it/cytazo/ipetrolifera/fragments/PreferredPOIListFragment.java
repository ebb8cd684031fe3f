/*
 * Feeds the stores marked as preferred, read from the Preferences singleton, into the list
 * behaviour inherited from AbstractPOIListFragment. It also supplies the message shown when that
 * list is empty, the tracked screen name, the menu section and the action bar title.
 */
package it.cytazo.ipetrolifera.fragments;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Store;
import it.cytazo.ipetrolifera.preference.Preferences;

import java.util.List;

public class PreferredPOIListFragment extends AbstractPOIListFragment{

	public PreferredPOIListFragment() {
	}

	public static PreferredPOIListFragment newInstance() {
		PreferredPOIListFragment fragment = new PreferredPOIListFragment();
		return fragment;
	}

	@Override
	protected List<Store> getStores() {
		// Fetched from Preferences on every call rather than kept in this fragment.
		return Preferences.getInstance().getPreferredStores();
	}

	@Override
	protected int getEmptyMessageId() {
		return R.string.no_preferred_poi;
	}
	
	@Override
	protected boolean trackPage() {
		return true;
	}

	@Override
	protected String getScreenName() {
		return "Favorites";
	}

	@Override
	public int getMenuIndex() {
		return Constants.SECTION_PREFERRED;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.title_preferred);
	}
	
	@Override
	public boolean isHeaderOnActionBarVisible() {
		return true;
	}
}
