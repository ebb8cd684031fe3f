/*
 * Shows one web page, the URL in Constants.WEB_VIEW_DIALOG_URL_DEALS, through the shared page-web
 * base class and answers that class's hooks with fixed values. Search, directions, preferences and
 * the reload-position control stay hidden, while the drawer indicator and action bar header are
 * shown and tracking is off. Only the title, the URL and the menu position differ from plain
 * defaults.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.abstracts.AbstractPageWebFragment;

public class DealsFragment extends AbstractPageWebFragment {

    public static final String TAG = DealsFragment.class.getSimpleName();


    public static DealsFragment newInstance() {
        return new DealsFragment();
    }

    @Override
    protected String getLoadUrl() {
        return Constants.WEB_VIEW_DIALOG_URL_DEALS;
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
        // Resolved from resources on every call, so it needs the fragment to be attached.
        return getResources().getString(R.string.loyalty_section_deals);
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
        // No names are given here, to match trackPage returning false.
        return null;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public int getMenuIndex() {
        // The login state is read each time: the result is the position of "SECTION_LOYALTY_DEALS"
        // in the matching sequence plus 5. Position 0 gives 5, and an absent entry (-1) gives 4.
        return SessionDataManager.getInstance().isLogged() ? Constants.SECTION_LOYALTY_LOGGED_IN.indexOf("SECTION_LOYALTY_DEALS") + 5 : Constants.SECTION_LOYALTY_LOGGED_OUT.indexOf("SECTION_LOYALTY_DEALS") + 5;
    }

    /**
     * These four callbacks do nothing, so these events leave the page as it is.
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

}
