/*
 * Drives the launched app under Robolectric: the splash screen with the server stopped, the side
 * menu's rows, colours and destinations before and after an automatic login, and the back button
 * from an inner page to home and then to the close prompt. Each test starts the app, lets pending
 * work run with settle or polls a condition with waitFor, and then inspects the activity held in
 * api. Menu taps go through clickMenu, which turns a group and child into a flat list position,
 * checks the row's label, taps it and slides the drawer by advancing the fake clock.
 */
package it.cytazo.ipetrolifera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import it.cytazo.ipetrolifera.fragments.HomeFragment;
import it.cytazo.ipetrolifera.fragments.ServicesFragment;
import it.cytazo.ipetrolifera.fragments.SettingsFragment;
import it.cytazo.ipetrolifera.fragments.abstracts.AbstractPageWebFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.LoginFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.PromoCodeFragment;
import it.cytazo.ipetrolifera.preference.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 4's jobs from the app's start: server down, the side menu logged out and in, back at the root. */
public class AppStartTest extends AppTest {


    /** The web pages of the IP Premia children, in the order of the logged-out menu after "Accedi". */
    private static final String[] PAGES = {"amazon", "areaDivertimento", "viaggi", "cinema", "giftCard",
            "regolamenti", "privacy", "contatti"};

    @Test
    public void startWithServerDownShowsTheFailure() {
        // Stopping the server before launch makes the splash screen's startup call fail.
        server.stop();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("it.cytazo.ipetrolifera", SplashScreenActivity.class.getName());
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // The message appears only after the failed call returns, so the test polls for it and
        // then settles the remaining work before asserting.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.findViewById(R.id.splash_message).getVisibility() == View.VISIBLE;
            }
        });
        settle();
        assertEquals(splash.getString(R.string.bootstrap_failed),
                ((TextView) splash.findViewById(R.id.splash_message)).getText().toString());
        // On failure the splash stays: spinner gone, no next activity started and the activity not
        // finishing.
        assertEquals(View.GONE, splash.findViewById(R.id.progress_bar).getVisibility());
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void sideMenuLoggedOut() {
        startApp();
        settle();
        ExpandableListView list = openMenu();
        assertTrue(((DrawerLayout) api.findViewById(R.id.main_drawer)).isDrawerOpen(GravityCompat.START));
        assertEquals("Home\nIP Premia\nServizi\nPreferiti\nImpostazioni\n", texts(list));
        list.expandGroup(1);
        settle();
        // Labels read on what is behind them: a group row, a child row on the list, the highlight.
        int group = ((TextView) list.getChildAt(1).findViewById(R.id.menu_text)).getCurrentTextColor();
        int child = ((TextView) list.getChildAt(2).findViewById(R.id.menu_text)).getCurrentTextColor();
        int highlight = api.getResources().getColor(R.color.sidebar_selected_item_background);
        // 4.5:1 is the usual minimum contrast for normal-size text; each label is checked against
        // its own row background, the list background and the selection highlight.
        assertTrue(ColorUtils.calculateContrast(group, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor()) > 4.5);
        assertTrue(ColorUtils.calculateContrast(child, ((ColorDrawable) list.getBackground()).getColor()) > 4.5);
        assertTrue(ColorUtils.calculateContrast(group, highlight) > 4.5 && ColorUtils.calculateContrast(child, highlight) > 4.5);
        assertEquals(list.getResources().getStringArray(R.array.ip_premia_logged_out).length, list.getExpandableListAdapter().getChildrenCount(1));
        assertTrue(texts(list).startsWith("Home\nIP Premia\nAccedi\nBuoni acquisto\nArea svago\nVacanze\n"));

        // Child 0 opens the login page; child i + 1 must load PAGES[i], so the array resource and
        // PAGES have to stay in the same order, and each tap must close the drawer.
        clickMenu(1, 0, "Accedi");
        assertTrue(api.getCurrentPage() instanceof LoginFragment);
        for (int i = 0; i < PAGES.length; i++) {
            clickMenu(1, i + 1, list.getResources().getStringArray(R.array.ip_premia_logged_out)[i + 1]);
            assertEquals(webPage(PAGES[i]), loadedUrl());
            assertFalse(((DrawerLayout) api.findViewById(R.id.main_drawer)).isDrawerOpen(GravityCompat.START));
        }
        // Collapsed so the groups below IP Premia sit right after it again before they are tapped.
        list.collapseGroup(1);
        clickMenu(2, -1, "Servizi");
        assertTrue(api.getCurrentPage() instanceof ServicesFragment);
        clickMenu(4, -1, "Impostazioni");
        assertTrue(api.getCurrentPage() instanceof SettingsFragment);
        clickMenu(0, -1, "Home");
        assertTrue(api.getCurrentPage() instanceof HomeFragment);
    }

    @Test
    public void sideMenuLoggedIn() {
        // A stored password with auto-login set makes startup log in, so the menu shows the
        // logged-in children.
        Preferences.getInstance().setAutoLoginSet(true);
        Preferences.getInstance().setLoggedData("20000001", "Mario2024!");
        startApp();
        settle();
        assertTrue(SessionDataManager.getInstance().isLogged());
        ExpandableListView list = openMenu();
        list.expandGroup(1);
        settle();
        String[] children = list.getResources().getStringArray(R.array.ip_premia_logged_in);
        assertTrue(texts(list).startsWith("Home\nIP Premia\nArea personale\nDati personali\nBuoni acquisto\n"));
        // The drawer header shows the logged customer's id.
        assertEquals("20000001", ((TextView) api.findViewById(R.id.menu_header_id_value)).getText().toString());

        // Area personale and Dati personali (children 0 and 1) are the loyalty account's pages (issue 6).
        for (int i = 0; i < PAGES.length; i++) {
            // Offset by 2 because the first two children are the account pages, so PAGES[0] is
            // child 2.
            clickMenu(1, i + 2, children[i + 2]);
            assertEquals(webPage(PAGES[i]), loadedUrl());
        }
        // The last child logs out; the test waits until the session is cleared and the home page
        // is shown.
        clickMenu(1, children.length - 1, "Esci");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !SessionDataManager.getInstance().isLogged() && api.getCurrentPage() instanceof HomeFragment;
            }
        });
    }

    @Test
    public void backAtTheRootAsksToCloseTheApp() {
        startApp();
        settle();
        api.findViewById(R.id.home_fragment_insert_promotional_code).performClick();
        settle();
        assertTrue(api.getCurrentPage() instanceof PromoCodeFragment);
        api.onBackPressed();
        settle();
        assertTrue(api.getCurrentPage() instanceof HomeFragment);
        // Back from an inner page only returns to home, without any dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Back at home asks to close: the negative button keeps the activity alive, a new prompt's
        // positive button finishes it.
        api.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(api.getString(R.string.message_close_app), Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(api.isFinishing());
        api.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(api.isFinishing());
    }

    private String webPage(String name) {
        return server.getBaseUrl() + "rewards.example/webview/" + name + ".html";
    }

    private String loadedUrl() {
        // The current page must be an AbstractPageWebFragment, otherwise the cast throws; the
        // shadow records the last URL given to its web view.
        return Shadows.shadowOf(((AbstractPageWebFragment) api.getCurrentPage()).mWebView).getLastLoadedUrl();
    }

    /** Taps the action bar's menu button and lets the drawer slide open. */
    private ExpandableListView openMenu() {
        api.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        slideDrawer();
        return (ExpandableListView) api.findViewById(R.id.sidebar_expandable_list);
    }

    /** Opens the menu if closed, scrolls to the row, checks its label and taps it. */
    private void clickMenu(int group, int child, String label) {
        if (!((DrawerLayout) api.findViewById(R.id.main_drawer)).isDrawerOpen(GravityCompat.START)) {
            openMenu();
        }
        ExpandableListView list = (ExpandableListView) api.findViewById(R.id.sidebar_expandable_list);
        // A negative child selects the group row itself instead of one of its children.
        int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child));
        list.setSelection(flat);
        settle();
        // getChildAt counts only laid-out rows, so the first visible position is subtracted: flat
        // 7 with first visible 3 is child 4.
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        assertEquals(label, ((TextView) row.findViewById(R.id.menu_text)).getText().toString());
        list.performItemClick(row, flat, 0);
        slideDrawer();
    }

    /** Robolectric draws no frames: the drawer's slide advances as the clock moves and it computes its scroll. */
    private void slideDrawer() {
        DrawerLayout drawer = (DrawerLayout) api.findViewById(R.id.main_drawer);
        // Thirty 20 ms steps give the drawer 600 ms of fake time; idling the main looper each step
        // runs the callbacks the slide posts.
        for (int i = 0; i < 30; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            drawer.computeScroll();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }
}
