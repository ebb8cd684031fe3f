/*
 * Shows the gift-card section as a web page by giving AbstractPageWebFragment a fixed URL to load,
 * and answers its hooks to set up the action bar for that page. The reload-position, search,
 * directions and preferences actions are hidden, while the drawer indicator and the action-bar
 * header are shown. The page is not tracked, so the screen and page names are null. The menu
 * position depends on whether the session is logged in, and the lifecycle and connectivity hooks
 * do nothing.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.abstracts.AbstractPageWebFragment;

public class GiftCardFragment extends AbstractPageWebFragment {

    public static final String TAG = GiftCardFragment.class.getSimpleName();

    public static GiftCardFragment newInstance() {
        return new GiftCardFragment();
    }

    @Override
    protected String getLoadUrl() {
        // The URL is a constant, and getReloadView returns false, unlike the personal-data page,
        // which posts session parameters.
        return Constants.WEB_VIEW_DIALOG_URL_GIFT_CARD;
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
        return getResources().getString(R.string.loyalty_section_gift_card);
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
        return null;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public int getMenuIndex() {
        // Looks up the gift-card key in whichever section list matches the current login state and
        // adds 5 to its position; a key at position 1 gives 6, and a missing key gives -1 + 5 = 4.
        return SessionDataManager.getInstance().isLogged() ? Constants.SECTION_LOYALTY_LOGGED_IN.indexOf("SECTION_LOYALTY_GIFT_CARD") + 5 : Constants.SECTION_LOYALTY_LOGGED_OUT.indexOf("SECTION_LOYALTY_GIFT_CARD") + 5;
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
}
