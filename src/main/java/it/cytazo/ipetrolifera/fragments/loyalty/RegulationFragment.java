/*
 * Shows the loyalty rules web page from a fixed URL constant inside the app's web page fragment
 * base. Unlike the registration and recovery pages it keeps the drawer indicator enabled, and its
 * menu index depends on whether the session is logged in. The other action bar items are hidden,
 * the header is shown, tracking is off, and the lifecycle hooks are empty.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.abstracts.AbstractPageWebFragment;

public class RegulationFragment extends AbstractPageWebFragment {

    public static final String TAG = RegulationFragment.class.getSimpleName();

    public static RegulationFragment newInstance() {
        RegulationFragment fragment = new RegulationFragment();
        return fragment;
    }

    @Override
    protected String getLoadUrl() {
        // Loaded as is, with no channel parameter added.
        return Constants.WEB_VIEW_DIALOG_URL_RULES;
    }

    @Override
    protected boolean getReloadView() {
        return false;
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

        return getResources().getString(R.string.loyalty_section_rulings);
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
        // Takes the index that indexOf reports for the regulation key in the section constant
        // matching the login state, then adds 5. Example: a reported index of 2 gives 7; a missing
        // key gives -1 and so 4.
        return SessionDataManager.getInstance().isLogged() ?
                Constants.SECTION_LOYALTY_LOGGED_IN.indexOf("SECTION_LOYALTY_REGULATION") + 5
                : Constants.SECTION_LOYALTY_LOGGED_OUT.indexOf("SECTION_LOYALTY_REGULATION") + 5;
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
}
