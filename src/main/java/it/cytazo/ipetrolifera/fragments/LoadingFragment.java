/*
 * A page with only a progress layout that the activity shows in the main container. Every hook it
 * must implement either returns a value that hides the action bar controls or does nothing.
 */
package it.cytazo.ipetrolifera.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.cytazo.ipetrolifera.R;

/**
 * Placeholder page with a progress wheel, shown while the side menu closes before a section
 * switch. It is not tracked, selects no menu entry and keeps the action bar as it is.
 */
public class LoadingFragment extends PageFragment {

    public static LoadingFragment newInstance() {
        return new LoadingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }

    /**
     * The name is returned, but trackPage() returns false, so no screen view is sent.
     */
    @Override
    protected String getScreenName() {
        return "Loading";
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected boolean trackPage() {
        return false;
    }

    /**
     * -1 matches no menu position, so no entry is highlighted while this page is shown.
     */
    @Override
    public int getMenuIndex() {
        return -1;
    }

    @Override
    public boolean isHeaderOnActionBarVisible() {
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
    public boolean isFacebookVisible() {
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

    /**
     * This is the only control flag that is true, so the drawer toggle stays usable.
     */
    @Override
    public boolean isDrawerIndicatorEnabled() {
        return true;
    }

    /**
     * An empty title, not null, so nothing shows in the title while loading.
     */
    @Override
    public String getActionBarTitle() {
        return "";
    }

    /**
     * The page holds no requests or listeners, so replacement, connectivity changes and back stack
     * changes need no work.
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
