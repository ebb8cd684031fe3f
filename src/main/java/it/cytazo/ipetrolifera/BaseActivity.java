package it.cytazo.ipetrolifera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.cytazo.ipetrolifera.common.TrackingManager;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.fragments.SidebarFragment;

/**
 * Base of the main activity: fragment transactions on the main container, access to the current
 * page and the side menu, and page tracking.
 */
public abstract class BaseActivity extends FragmentActivity implements TrackingManager {

    /**
     * True from onCreate until the activity stops; network callbacks touch the UI only while it is
     * set.
     */
    protected boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onStop() {
        active = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        active = false;
        super.onDestroy();
    }

    /**
     * A state restored after the process was killed has lost the session data loaded at startup,
     * so the app starts again from the splash screen.
     */
    protected void restoreOrRestart(Bundle savedInstanceState) {
        if (savedInstanceState != null && SessionDataManager.getInstance().getStores() == null) {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
        }
    }

    /**
     * The current page is told it is being replaced before the new fragment takes its container.
     */
    protected void performReplaceTransaction(Fragment fragment, int containerId, boolean addToBackStack) {
        PageFragment currentPage = getCurrentPage();
        if (currentPage != null) {
            currentPage.onReplace();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    protected void performAddTransaction(Fragment fragment, int containerId) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    protected void flushBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * @return the page in the main container, or null when there is none or it is not a page
     */
    protected PageFragment getCurrentPage() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        return fragment instanceof PageFragment ? (PageFragment) fragment : null;
    }

    protected SidebarFragment getSidebar() {
        return (SidebarFragment) getSupportFragmentManager().findFragmentById(R.id.main_side_menu);
    }

    protected Tracker getTracker() {
        return ((ApiApplication) getApplication()).getTracker();
    }

    /**
     * Sends a screen view. The page name, when given, is appended to the screen name, so detail
     * pages are told apart.
     */
    @Override
    public void trackPage(String screenName, String pageName) {
        Tracker tracker = getTracker();
        tracker.setScreenName(pageName == null ? screenName : screenName + " - " + pageName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
