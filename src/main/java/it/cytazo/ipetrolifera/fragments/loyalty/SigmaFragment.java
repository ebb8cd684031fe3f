/*
 * Shows a loyalty web page by giving the web base class a fixed URL from Constants, with reloading
 * turned off. The header and drawer indicator stay visible, while search, directions, preferences
 * and the reload position are hidden. Page tracking is off. Its menu position depends on whether a
 * user is logged in.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.abstracts.AbstractPageWebFragment;

public class SigmaFragment extends AbstractPageWebFragment {
    public static final String TAG = SigmaFragment.class.getSimpleName();

    public static SigmaFragment newInstance() {
        return new SigmaFragment();
    }

    @Override
    protected String getLoadUrl() {
        return Constants.WEB_VIEW_DIALOG_URL_SIGMA;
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
    public boolean isHeaderOnActionBarVisible() {
        return true;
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
        return getResources().getString(R.string.loyalty_section_sigma);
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

    /**
     * Takes the position that indexOf reports for "SECTION_LOYALTY_SIGMA" in the section list
     * matching the login state, shifted by 5; for example, position 2 gives index 7.
     */
    @Override
    public int getMenuIndex() {
        return SessionDataManager.getInstance().isLogged()
                ? Constants.SECTION_LOYALTY_LOGGED_IN.indexOf("SECTION_LOYALTY_SIGMA") + 5
                : Constants.SECTION_LOYALTY_LOGGED_OUT.indexOf("SECTION_LOYALTY_SIGMA") + 5;

    }

    /**
     * Replacement, connectivity and back-stack events need no handling on this page.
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
