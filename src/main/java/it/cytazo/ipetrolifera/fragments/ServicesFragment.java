/*
 * Fills the inherited ItemListFragment list with the service entries of the session's services
 * object. It also supplies the empty-list message, the screen name, the menu section and the
 * action bar title.
 */
package it.cytazo.ipetrolifera.fragments;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Service;

import java.util.List;

public class ServicesFragment extends ItemListFragment {

	public ServicesFragment() {

	}
	
	public static ServicesFragment newInstance() {
		ServicesFragment fragment = new ServicesFragment();
		return fragment;
	}

	@Override
	public String getActionBarTitle() {
		return getString(R.string.title_services);
	}
	
	@Override
	public boolean isHeaderOnActionBarVisible() {
		return true;
	}

	@Override
	protected String getScreenName() {
		return "Services";
	}

	@Override
	public int getMenuIndex() {
		return Constants.SECTION_SERVICES;
	}

	public void onBackStackChanged() {

	}
	
	@Override
	protected List<Service> getServices() {
		// Unlike PromotionsFragment, the list comes from a sub-list of the services object, so
		// getServices() must already return an object when this is called.
		return SessionDataManager.getInstance().getServices().getServiceServices();
	}
	
	@Override
	protected int getNoServicesMessageId() {
		return R.string.no_services;
	}
}
