/*
 * Loyalty page that shows the Amazon web content by returning a fixed URL constant from getLoadUrl
 * to AbstractPageWebFragment. The rest of the class sets how the screen looks: reload, search,
 * directions and preferences actions are hidden, and the drawer indicator and action-bar header
 * are shown. Page tracking is off, and the replace, connectivity and back-stack hooks do nothing.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.abstracts.AbstractPageWebFragment;

public class AmazonFragment extends AbstractPageWebFragment {
    public static final String TAG = AmazonFragment.class.getSimpleName();

    public AmazonFragment() {
    }

    public static AmazonFragment newInstance() {
        AmazonFragment fragment = new AmazonFragment();
        return fragment;
    }

    @Override
    protected String getLoadUrl() {
        return Constants.WEB_VIEW_DIALOG_URL_AMAZON;
    }

    @Override
    protected boolean getReloadView() {
        // Returning false here is a setting passed to AbstractPageWebFragment; this class never
        // reads it.
        return false;
    }

    @Override
    public void onReplace() {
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
        return getResources().getString(R.string.loyalty_section_amazon);
    }

    @Override
    protected boolean trackPage() {
        return false;
    }

    @Override
    public int getMenuIndex() {
        // The menu index is the position of this section's name in the loyalty list for the
        // current login state, plus 5. For example, an indexOf result of 2 gives 7. A name missing
        // from the list gives -1, which yields 4.
        return SessionDataManager.getInstance().isLogged() ?
                Constants.SECTION_LOYALTY_LOGGED_IN.indexOf("SECTION_LOYALTY_AMAZON") + 5 :
                Constants.SECTION_LOYALTY_LOGGED_OUT.indexOf("SECTION_LOYALTY_AMAZON") + 5;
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

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
