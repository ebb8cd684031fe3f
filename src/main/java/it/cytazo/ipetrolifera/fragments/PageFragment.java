/*
 * Base class for top-level screens. Subclasses declare what the action bar and menu show and how
 * the page is tracked, and onStart reports all of this to the activity callback each time the
 * fragment starts. Back handling does not consume the press unless a subclass overrides it.
 */
package it.cytazo.ipetrolifera.fragments;

import android.support.v4.app.FragmentManager;

import it.cytazo.ipetrolifera.common.NetworkStatusListener;

public abstract class PageFragment extends BaseFragment implements NetworkStatusListener, FragmentManager.OnBackStackChangedListener {
    protected PageFragment() {
    }

    protected abstract String getScreenName();

    protected abstract String getPageName();

    protected abstract boolean trackPage();

    public abstract int getMenuIndex();

    public abstract boolean isHeaderOnActionBarVisible();

    public abstract boolean isReloadPositionVisible();

    public abstract boolean isSearchVisible();

    public abstract boolean isFacebookVisible();

    public abstract boolean isDirectionsVisible();

    public abstract boolean isPreferencesVisible();

    public abstract boolean isDrawerIndicatorEnabled();

    public abstract String getActionBarTitle();

    public abstract void onReplace();

    /**
     * Returning true tells the caller that the fragment handled back; the default false leaves it
     * to normal handling.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onStart() {
        // Tracking and action bar setup run before super.onStart, each time the fragment becomes
        // started.
        if (trackPage()) {
            String screenName = getScreenName();
            String pageTitle = getPageName();
            mActivityCallback.trackPage(screenName, pageTitle);
        }
        mActivityCallback.setMenuIndex(getMenuIndex());
        mActivityCallback.showOrHideActionBarHeader(isHeaderOnActionBarVisible());

        super.onStart();
    }
}
