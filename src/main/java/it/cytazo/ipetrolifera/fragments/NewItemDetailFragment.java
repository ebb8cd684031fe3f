/*
 * Shows the web page for one service or promotion, with the page itself loaded by the
 * AbstractPageWebFragment base from the URL and page name given here. newInstance places the
 * Service in the fragment arguments, and the overrides read it back through mService. getMenuIndex
 * sorts the item into services or promotions by its type, and getScreenName switches on that
 * result, so the menu entry and the tracked screen name always agree. Apart from the header, every
 * action bar option is hidden, and the drawer indicator is disabled.
 */
package it.cytazo.ipetrolifera.fragments;

import android.os.Bundle;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.abstracts.AbstractPageWebFragment;
import it.cytazo.ipetrolifera.net.model.Service;

public class NewItemDetailFragment extends AbstractPageWebFragment {
    public static final String TAG = NewItemDetailFragment.class.getSimpleName();

    public static NewItemDetailFragment newInstance(Service service) {
        NewItemDetailFragment fragment = new NewItemDetailFragment();

        // Supply the service as an argument.
        Bundle args = new Bundle();
        // The key must stay in step with the code that reads the arguments back into mService.
        args.putSerializable("KEY_SERVICE", service);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getLoadUrl() {
        // The web view id goes in as a query parameter without encoding; an id of 42 yields the
        // detail URL followed by "?id=42".
        return Constants.WEB_VIEW_DETAIL_SERVICES_PROMOTIONS_URL + "?id=" + mService.getIdForWebView();
    }

    @Override
    protected boolean getReloadView() {
        return false;
    }

    @Override
    protected String getScreenName() {
        // getMenuIndex returns only one of the two section constants, so one case always matches
        // and null is never returned.
        String screenName = null;
        int menuIndex = getMenuIndex();
        switch(menuIndex) {
            case Constants.SECTION_SERVICES:
                screenName = "Service detail";
                break;
            case Constants.SECTION_PROMOTIONS:
                screenName = "Promotion detail";
                break;
        }
        return screenName;
    }

    @Override
    public void onReplace() {
        // Nothing to do.
    }

    @Override
    public int getMenuIndex() {
        // The match is exact and case-sensitive, so a null type or a type such as "servizio" falls
        // through to promotions.
        String type = mService.getType();
        // 2 = services menu entry, 3 = promotions menu entry
        return "SERVIZIO".equals(type) ? Constants.SECTION_SERVICES : Constants.SECTION_PROMOTIONS;
    }

    @Override
    protected String getPageName() {
        // Because trackPage returns true, the service code is the page name that
        // PageFragment.onStart sends with each tracked view.
        return mService.getCode();
    }

    @Override
    public void onBackStackChanged() {
        // Nothing to do.
    }

    @Override
    public void onConnectivityLost() {
        // Nothing to do.
    }

    @Override
    public void onConnectivityAcquired() {
        // Nothing to do.
    }

    @Override
    public boolean isHeaderOnActionBarVisible() {
        return true;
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
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return mService.getName();
    }

    @Override
    protected boolean trackPage() {
        return true;
    }
}
