/*
 * Fills the inherited ItemListFragment list with the promotions held by the session-wide
 * SessionDataManager. It also supplies the message for an empty list, the screen name, the menu
 * section and the title.
 */
package it.cytazo.ipetrolifera.fragments;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Service;

import java.util.List;

public class PromotionsFragment extends ItemListFragment {

	@Override
	protected String getScreenName() {
		return "Promotions";
	}

	@Override
	public int getMenuIndex() {
		return Constants.SECTION_PROMOTIONS;
	}

	public static PromotionsFragment newInstance() {
		return new PromotionsFragment();
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.title_promotions);
	}
	
	@Override
	public boolean isHeaderOnActionBarVisible() {
		return true;
	}
	
	@Override
	protected List<Service> getServices() {
		// The list is whatever promotions the session currently stores when the base class asks.
		return SessionDataManager.getInstance().getPromotionServices();
	}
	
	@Override
	protected int getNoServicesMessageId() {
		return R.string.no_promotions;
	}

	public void onBackStackChanged() {

	}
}
