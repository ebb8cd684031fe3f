/*
 * Drives the side navigation menu, an ExpandableListView backed by SidebarAdapter, and turns
 * clicks into fragment switches requested through the host's ActivityCallback. A click on a group
 * with no children is a top-level section; its switch waits until the menu has closed, and a
 * loading fragment is shown meanwhile. A click on a child entry is resolved by child position
 * alone, through one of two label lists chosen by whether the session is logged in. The logout
 * entry sends a network logout and then clears the local session whatever the result. The
 * adapter's refresh receiver is registered in onResume and unregistered in onPause.
 */
package it.cytazo.ipetrolifera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.adapters.SidebarAdapter;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.helper.AuthHelper;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.LogoutRequest;
import it.cytazo.ipetrolifera.net.model.Response.LogoutResponse;

public class SidebarFragment extends BaseFragment {

	/**
	 * Created in onActivityCreated. onResume and onPause use it without a null check, while
	 * setSelectedIndex tolerates null.
	 */
	private SidebarAdapter mSidebarAdapter;

	public SidebarFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sidebar, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both views are found through the activity, not the root view from onCreateView, so their
		// ids must be in the activity's hierarchy by this point.
		ExpandableListView expandablelistView = (ExpandableListView) getActivity().findViewById(R.id.sidebar_expandable_list);
		View header = getActivity().findViewById(R.id.header);
		mSidebarAdapter = new SidebarAdapter(getActivity(), header);

		expandablelistView.setAdapter(mSidebarAdapter);
		expandablelistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
				// Only childless groups act as sections; groups with children just expand or
				// collapse.
				if (parent.getExpandableListAdapter().getChildrenCount(groupPosition) <= 0) {
					mActivityCallback.openSideMenu(false);
					// Tapping the section already selected only closes the menu.
					if (groupPosition != mSidebarAdapter.getSelectedIndex()) {
						mActivityCallback.switchToLoadingFragment();
						// Switch section only once the side menu has finished closing
						mActivityCallback.setOnMenuClosedListener(new ActivityCallback.OnMenuClosedListener() {

							@Override
							public void onMenuClosed() {
								// Group positions are matched to the SECTION_* constants, so the
								// adapter's group order must match them. For example, a tap at
								// position Constants.SECTION_SERVICES opens services, and
								// positions with no case trigger no switch.
								switch (groupPosition) {
								case Constants.SECTION_POI:
									mActivityCallback.switchToPOIFragment();
									break;
								case Constants.SECTION_HOME:
									mActivityCallback.switchToHomeFragment();
									break;
								case Constants.SECTION_BUONI_IP:
									mActivityCallback.switchToBuoniIPFragment(false);
									break;
								case Constants.SECTION_SERVICES:
									mActivityCallback.switchToServicesFragment();
									break;
								case Constants.SECTION_PREFERRED:
									mActivityCallback.switchToPOIListPreferredFragment();
									break;
								case Constants.SECTION_SETTINGS:
									mActivityCallback.switchToSettingsFragment(false);
									break;
								}
							}
						});
					}
				}
				// Returning false leaves the list's default expand/collapse handling in place.
				return false;
			}
		});
		expandablelistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Children close the menu and switch at once, with no loading fragment or wait for
				// the menu to close.
				mActivityCallback.openSideMenu(false);

				// The login state picks the label list, so the same child position can mean
				// different entries in each state.
				if(SessionDataManager.getInstance().isLogged()) {

					// Labels are matched as strings; a label without a case does nothing.
					String label = Constants.SECTION_LOYALTY_LOGGED_IN.get(childPosition);

					switch(label) {
						case "SECTION_LOYALTY_PRIVATE_AREA":
							mActivityCallback.switchToPrivateAreaFragment(0);
							break;
						case "SECTION_LOYALTY_AREA_DIVERTIMENTO":
							mActivityCallback.switchToAreaDivertimentoFragment();
							break;
						case "SECTION_LOYALTY_PERSONAL_DATA":
							mActivityCallback.switchToPersonalDataFragment();
							break;
						case "SECTION_LOYALTY_DISCOVER_MORE":
							mActivityCallback.switchToDiscoverMoreFragment(0);
							break;
						case "SECTION_LOYALTY_AMAZON":
							mActivityCallback.switchToAmazonFragment();
							break;
						case "SECTION_LOYALTY_MILLEMIGLIA":
							mActivityCallback.switchToMillemigliaFragment();
							break;
						case "SECTION_LOYALTY_SIGMA":
							mActivityCallback.switchToSigmaFragment();
							break;
						case "SECTION_LOYALTY_MOVIES":
							// The MOVIES label opens the Elite fragment, and below, HOLIDAYS opens
							// the Culture fragment.
							mActivityCallback.switchToEliteFragment();
							break;
						case "SECTION_LOYALTY_DEALS":
							mActivityCallback.switchToDealsFragment();
							break;
						case "SECTION_LOYALTY_HOLIDAYS":
							mActivityCallback.switchToCultureFragment();
							break;
						case "SECTION_LOYALTY_GIFT_CARD":
							mActivityCallback.switchToGiftCardFragment();
							break;
						case "SECTION_LOYALTY_LOGOUT":
							logout();
							break;
						case "SECTION_LOYALTY_CONTACTS":
							mActivityCallback.switchToContactsFragment();
							break;
						case "SECTION_LOYALTY_PRIVACY":
							mActivityCallback.switchToPrivacyFragment();
							break;
						case "SECTION_LOYALTY_REGULATION":
							mActivityCallback.switchToRegulationFragment();
							break;
					}
				}
				else {
					// Only this list offers login, and only the logged-in list offers the private
					// area, personal data and logout.
					String label = Constants.SECTION_LOYALTY_LOGGED_OUT.get(childPosition);

					switch(label) {
						case "SECTION_LOYALTY_LOGIN":
							mActivityCallback.switchToLoginFragment(false);
							break;
						case "SECTION_LOYALTY_DISCOVER_MORE":
							mActivityCallback.switchToDiscoverMoreFragment(0);
							break;
						case "SECTION_LOYALTY_AMAZON":
							mActivityCallback.switchToAmazonFragment();
							break;
						case "SECTION_LOYALTY_MILLEMIGLIA":
							mActivityCallback.switchToMillemigliaFragment();
							break;
						case "SECTION_LOYALTY_SIGMA":
							mActivityCallback.switchToSigmaFragment();
							break;
						case "SECTION_LOYALTY_MOVIES":
							mActivityCallback.switchToEliteFragment();
							break;
						case "SECTION_LOYALTY_DEALS":
							mActivityCallback.switchToDealsFragment();
							break;
						case "SECTION_LOYALTY_HOLIDAYS":
							mActivityCallback.switchToCultureFragment();
							break;
						case "SECTION_LOYALTY_GIFT_CARD":
							mActivityCallback.switchToGiftCardFragment();
							break;
						case "SECTION_LOYALTY_CONTACTS":
							mActivityCallback.switchToContactsFragment();
							break;
						case "SECTION_LOYALTY_PRIVACY":
							mActivityCallback.switchToPrivacyFragment();
							break;
						case "SECTION_LOYALTY_REGULATION":
							mActivityCallback.switchToRegulationFragment();
							break;
						case "SECTION_LOYALTY_AREA_DIVERTIMENTO":
							mActivityCallback.switchToAreaDivertimentoFragment();
							break;
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mSidebarAdapter.registerRefreshReceiver();
	}
	
	private void logout() {
		// The wheel stays visible until the posted runnable in logoutPerformed hides it.
		mActivityCallback.showProgressWheel();
		LogoutRequest logoutReq = new LogoutRequest();
		// The customer id and the token come from the current session.
		logoutReq.setCustomerId(SessionDataManager.getInstance().getCustomerId());
		logoutReq.setToken(SessionDataManager.getInstance().getToken());
		// Every failure still logs the user out locally
		NetworkService.getInstance().logout(logoutReq, new NetworkServiceListener(mHandler) {

			@Override
			public void logoutPerformed(LogoutResponse logoutResponse) {
				// The wheel is hidden and the session cleared through AuthHelper only while the
				// fragment is still added. The work is posted to mHandler rather than run inside
				// this callback.
				if(isAdded()) {
					mHandler.post(
							new Runnable(){

								@Override
								public void run() {
									mActivityCallback.hideProgressWheel();
									AuthHelper.logout(mActivityCallback);
								}
							}
					);

				}
			}

			@Override
			public void logoutFailed(Throwable throwable) {
				// logoutPerformed never reads its response argument, so every failure path passes
				// null.
				logoutPerformed(null);
			}

			@Override
			public void logoutTokenExpired() {
				logoutPerformed(null);
			}

			@Override
			public void logoutFailed(String error){
				logoutPerformed(null);
			}

			@Override
			public void logoutFailed(int httpStatus) {
				logoutPerformed(null);
			}

			@Override
			public void logoutFailedNetworkNotAvailable() {
				logoutPerformed(null);
			}

		});
	}

	/**
	 * Ignored until onActivityCreated has built the adapter.
	 */
	public void setSelectedIndex(int index) {
		if (mSidebarAdapter != null) {
			mSidebarAdapter.setSelectedIndex(index);
		}
	}

	@Override
	public void onPause() {
		// Unregistered before super.onPause, the mirror of registering after super.onResume, so
		// the receiver is active only while the fragment is resumed.
		mSidebarAdapter.unregisterRefreshReceiver();
		super.onPause();
	}
}
