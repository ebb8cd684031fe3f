/*
 * Runs the loyalty account's user flows from the app's start against the stub server's customers:
 * login and its field checks, phone verification, auto-login, logout, token expiry, the private
 * area's tabs, the statement and its filters, sending points, promo codes and the account's web
 * pages. Most tests log in through login, which opens the side menu, types the credentials and
 * waits for Home. After that, waitPage polls until the activity's current page has the wanted
 * type, and waitDialog until a dialog fragment of the type is added at any nesting level.
 * failureMessage reads the next failure dialog's text and closes it, so failures can be compared
 * with a string resource or a server code's mapped text. post sends requests to the server
 * directly, standing for another device. PostingWebView records the POST a page makes, since the
 * test web view does not send one.
 */
package it.cytazo.ipetrolifera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import it.cytazo.ipetrolifera.adapters.FilterSpinnerAdapter;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.HomeFragment;
import it.cytazo.ipetrolifera.fragments.IpSelfHomePagerItemFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.ConfirmBarcodeDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.GenericFailureAlertDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.GenericSuccesAlertDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.InfoDialogFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.LoadingDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.ReceiptDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.VerificationMsisdnDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.WebViewInfoSplittedPointsDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.WebViewInfoVoucherDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.YesNoDialog;
import it.cytazo.ipetrolifera.fragments.loyalty.AssociateCardFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.EstrattoContoFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.LoginFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.PersonalDataFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.PrivateAreaFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.PromoCodeFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.RequiredPrizesFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.SendPointsFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.VoucherFragment;
import it.cytazo.ipetrolifera.net.model.Response.GetTransactionsResponse;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.ui.SingleCharsInputView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The loyalty account's jobs (issue 6), each run from the app's start against the server's data set. */
@Config(shadows = LoyaltyTest.PostingWebView.class)
public class LoyaltyTest extends AppTest {

    /** The device's web engine as far as a POST goes: it records what the page was asked to post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so the test reads the last POST through the class. Each call overwrites both
         * values.
         */
        static String postedUrl;
        static String postedData;

        /**
         * Replaces WebView.postUrl: it records the URL and the body, decoded with the platform
         * charset, and loads nothing.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = new String(data);
        }
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersAnswer() {
        startApp();
        openLogin();
        // The id is checked first: with an empty id, the id error shows whatever the password.
        typeLogin("", "x", false);
        assertEquals(string(R.string.error_id_label), loginError());
        typeLogin("20000001", "", false);
        assertEquals(string(R.string.error_password_label), loginError());
        // With no active network the login fails with the connection message before any request.
        // The saved network is restored afterwards.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        typeLogin("20000001", "Mario2024!", false);
        assertEquals(string(R.string.error_connection_label), loginError());
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        // A wrong password reaches the server. Its message arrives asynchronously, so the test
        // polls for it.
        typeLogin("20000001", "Wrong2024!", false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "I dati inseriti non sono corretti, riprova.".equals(loginError());
            }
        });
        // With auto-login checked, the session, the header's name, id and card number, and the
        // stored customer id are all set.
        typeLogin("20000001", "Mario2024!", true);
        waitPage(HomeFragment.class);
        assertTrue(SessionDataManager.getInstance().isLogged());
        assertEquals("Mario Rossi", text(R.id.action_bar_logged_name_tv));
        assertEquals("20000001", text(R.id.menu_header_id_value));
        assertEquals("0470100000011", text(R.id.menu_header_card_number_value));
        assertTrue(Preferences.getInstance().isAutoLoginSet());
        assertEquals("20000001", Preferences.getInstance().getCustomerId());
        // The app's storage keeps the digest login sends, not the password.
        assertFalse(storedPreferences().containsValue("Mario2024!"));
    }

    @Test
    public void leavingTheLoginWhileItRunsDropsItsAnswer() throws Exception {
        startApp();
        openLogin();
        ((EditText) api.findViewById(R.id.login_id_client_edittext)).setText("20000001");
        ((EditText) api.findViewById(R.id.login_password_edittext)).setText("Mario2024!");
        // Starts the login request, which answers on a network thread.
        api.findViewById(R.id.login_btn).performClick();
        // The server answers while the main thread is busy; the login page is closed before the
        // answer runs.
        Thread.sleep(1500);
        // popBackStackImmediate closes the login page at once, before the queued answer runs.
        assertTrue(api.getSupportFragmentManager().popBackStackImmediate());
        assertFalse(api.getCurrentPage() instanceof LoginFragment);
        // settle runs the late answer; it must not log the customer in.
        settle();
        assertFalse(SessionDataManager.getInstance().isLogged());
    }

    @Test
    public void unverifiedPhoneIsCheckedWithTheServersCode() {
        startApp();
        openLogin();
        // This customer's phone is not yet verified, so login opens the verification dialog and
        // stays logged out.
        typeLogin("20000002", "Laura2024!", false);
        VerificationMsisdnDialog dialog = waitDialog(VerificationMsisdnDialog.class);
        assertFalse(SessionDataManager.getInstance().isLogged());
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.msisdn_edittext)).setText("3401234567");
        view.findViewById(R.id.pin_send_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // pinFor is the stub server's record of the code it sent for this customer; it is
                // null until the request arrives.
                return server.pinFor("20000002") != null;
            }
        });
        String pin = server.pinFor("20000002");
        assertTrue(pin.matches("[0-9]{4}"));
        View confirm = view.findViewById(R.id.pin_dialog_confirm_btn);
        // Three digits leave the confirm button disabled.
        type(view.findViewById(R.id.pin_edittext), pin.substring(0, 3));
        assertFalse(confirm.isEnabled());
        // A full four-digit code that is wrong: 0000, or 1111 when the real code is 0000. The
        // server rejects it with code 1108.
        type(view.findViewById(R.id.pin_edittext), pin.equals("0000") ? "1111" : "0000");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertEquals(CodeMessageMappingText("1108"), failureMessage());
        // Typing the real code and confirming completes the login and opens Home.
        type(view.findViewById(R.id.pin_edittext), pin);
        confirm.performClick();
        waitPage(HomeFragment.class);
        assertTrue(SessionDataManager.getInstance().isLogged());
        assertEquals("Laura Bianchi", text(R.id.action_bar_logged_name_tv));
    }

    @Test
    public void autoLoginAtStartWithStoredCredentials() {
        // Auto-login and credentials are stored before the start, so the start logs in by itself.
        Preferences.getInstance().setAutoLoginSet(true);
        Preferences.getInstance().setLoggedData("20000001", "Mario2024!");
        startApp();
        settle();
        assertTrue(api.getCurrentPage() instanceof HomeFragment);
        assertTrue(SessionDataManager.getInstance().isLogged());
        assertEquals("Mario Rossi", text(R.id.action_bar_logged_name_tv));
        api.finish();
        // SessionDataManager lives across restarts within a test, so the logged flag is reset by
        // hand.
        SessionDataManager.getInstance().setLogged(false);
        // With a changed password the start's login fails: Home shows its logged-out content and
        // the session stays logged out.
        Preferences.getInstance().setLoggedData("20000001", "Changed2024!");
        startApp();
        settle();
        assertTrue(api.getCurrentPage() instanceof HomeFragment);
        assertFalse(SessionDataManager.getInstance().isLogged());
        assertTrue(pageText(api).contains("GIOCA IL CODICE PROMOZIONALE"));

        // A password an earlier version stored in plain text still logs in, and is then kept as its digest.
        api.finish();
        // Writes the key straight into the app's preferences file.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString(".key_password", "Mario2024!").commit();
        startApp();
        settle();
        assertTrue(SessionDataManager.getInstance().isLogged());
        // The plain-text value is gone after this login.
        assertFalse(storedPreferences().containsValue("Mario2024!"));

        // A customer whose phone is still to be checked: start shows Home, not logged in.
        api.finish();
        // The unverified customer's stored login does not complete at start.
        SessionDataManager.getInstance().setLogged(false);
        Preferences.getInstance().setLoggedData("20000002", "Laura2024!");
        startApp();
        settle();
        assertTrue(api.getCurrentPage() instanceof HomeFragment);
        assertFalse(SessionDataManager.getInstance().isLogged());
    }

    @Test
    public void logoutDropsTheTokenOnTheServer() throws Exception {
        startApp();
        login("20000001", "Mario2024!", false);
        // Keeps the token so it can be tried against the server after logout.
        String token = SessionDataManager.getInstance().getToken();
        menuChild("SECTION_LOYALTY_LOGOUT");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !SessionDataManager.getInstance().isLogged();
            }
        });
        waitPage(HomeFragment.class);
        // After logout the session has no token and the page no longer shows the customer's name.
        assertNull(SessionDataManager.getInstance().getToken());
        assertFalse(pageText(api).contains("Mario Rossi"));
        // The old token sent directly to the server gets code 1104, the same code the server gives
        // an expired token below.
        assertTrue(post("getSelfGoal", "{\"customerId\":\"20000001\",\"token\":\"" + token + "\"}").contains("\"1104\""));
    }

    @Test
    public void expiredTokenLogsInAgainOnlyWithAutoLogin() {
        startApp();
        login("20000001", "Mario2024!", false);
        openPrivateArea();
        // expireTokens makes the server reject the current token.
        server.expireTokens();
        // Without auto-login, the request fails with the 1104 message, the session is dropped and
        // Home is shown.
        api.findViewById(R.id.btn_estratto_conto).performClick();
        assertEquals(CodeMessageMappingText("1104"), failureMessage());
        assertFalse(SessionDataManager.getInstance().isLogged());
        waitPage(HomeFragment.class);

        // With auto-login checked, the same expiry is followed by a silent new login, and the
        // statement loads its self rows C9 P6.
        login("20000001", "Mario2024!", true);
        openPrivateArea();
        server.expireTokens();
        api.findViewById(R.id.btn_estratto_conto).performClick();
        waitPage(EstrattoContoFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return statementCodes().equals("C9 P6");
            }
        });
        assertTrue(SessionDataManager.getInstance().isLogged());
    }

    @Test
    public void expiredTokenOnHomeLogsOutAndTakesTheWheelDown() {
        startApp();
        login("20000001", "Mario2024!", false);
        server.expireTokens();
        // Returning to Home makes a request with the expired token. The app logs out, and the
        // loading dialog is not left behind.
        api.switchToHomeFragment();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !SessionDataManager.getInstance().isLogged();
            }
        });
        waitPage(HomeFragment.class);
        assertNull(find(api.getSupportFragmentManager(), LoadingDialog.class));
        assertFalse(pageText(api).contains("Mario Rossi"));
    }

    @Test
    public void homeGoalAndPrivateAreaSelfTab() {
        startApp();
        login("20000001", "Mario2024!", false);
        IpSelfHomePagerItemFragment tank = find(api.getSupportFragmentManager(), IpSelfHomePagerItemFragment.class);
        // The self card on Home shows this customer's current value 20 against a target of 50. The
        // point total 1550 also appears on the page.
        assertEquals("20", ((TextView) tank.getView().findViewById(R.id.card_value_current)).getText().toString());
        assertEquals("50", ((TextView) tank.getView().findViewById(R.id.card_value_tot)).getText().toString());
        assertTrue(pageText(api).contains("1550"));
        tank.getView().performClick();
        waitPage(PrivateAreaFragment.class);
        // The goals pager opens on the first goal of this month that is not reached yet.
        assertEquals(1, ((ViewPager) api.findViewById(R.id.reserved_area_ip_self_pager)).getCurrentItem());
        // Each goal's current value and target in order: 20 of 50, 50 of 50, 20 of 100, 0 of 50.
        assertTrue(pageText(api).contains("Obiettivo del mese n. 1\n20\n / \n50\n50\n / \n50\n20\n / \n100\n0\n / \n50\n"));
        // The cards are rebuilt as each goal's prizes arrive: only the shown cards' pagers are ticked.
        ViewPager cards = (ViewPager) api.findViewById(R.id.reserved_area_ip_self_pager);
        // mViewPagerList is the adapter's list of card pagers it ticks. It must match the pager's
        // child count, and each entry must be attached to the window.
        List<View> ticked = ReflectionHelpers.getField(cards.getAdapter(), "mViewPagerList");
        assertEquals(cards.getChildCount(), ticked.size());
        for (View pager : ticked) {
            assertTrue(pager.isAttachedToWindow());
        }
        api.findViewById(R.id.clickable_area).performClick();
        WebViewInfoVoucherDialog info = waitDialog(WebViewInfoVoucherDialog.class);
        // The info dialog loads the voucher page with the catalog and prize codes of the shown
        // goal.
        assertEquals(Constants.IPPREMIA_URL + "webview/voucher.html?catalogCode=SELF1&prizeCode=7022&position=home&type=self",
                Shadows.shadowOf(info.mInfoWebView).getLastLoadedUrl());
        info.dismiss();
        settle();
        api.findViewById(R.id.btn_my_coupon).performClick();
        waitPage(VoucherFragment.class);
        // waitRows waits until the coupon list has at least one row.
        waitRows(R.id.coupons_list, 1);
        api.onBackPressed();
        waitPage(PrivateAreaFragment.class);
        api.findViewById(R.id.btn_estratto_conto).performClick();
        waitPage(EstrattoContoFragment.class);
        api.onBackPressed();
        waitPage(PrivateAreaFragment.class);
        // Back on the private area, its tabs are the same pages again, not new ones beside them.
        assertEquals(1, count(api.getSupportFragmentManager(), it.cytazo.ipetrolifera.fragments.loyalty.PrivateAreaSelfFragment.class));
        // The promo code button still works after the two round trips.
        api.findViewById(R.id.btn_promo_code).performClick();
        waitPage(PromoCodeFragment.class);
    }

    @Test
    public void servitoTabAndAssociatingACard() {
        startApp();
        // This customer has no card yet, so the servito tab shows the card association page.
        login("20000003", "Paolo2024!", false);
        api.switchToPrivateAreaFragment(1);
        waitPage(PrivateAreaFragment.class);
        AssociateCardFragment associate = find(api.getSupportFragmentManager(), AssociateCardFragment.class);
        View page = associate.getView();
        // Eight digits are refused locally with the length message. Nine digits reach the server,
        // which answers 953 for this number.
        type(page.findViewById(R.id.card_code), "12345678");
        page.findViewById(R.id.btn_associate_number).performClick();
        assertEquals(string(R.string.associate_card_length_message), failureMessage());
        type(page.findViewById(R.id.card_code), "100000011");
        page.findViewById(R.id.btn_associate_number).performClick();
        assertEquals(CodeMessageMappingText("953"), failureMessage());
        page.findViewById(R.id.btn_associate_barcode).performClick();
        // The barcode button starts the scanner's SCAN action for a result. The result is fed back
        // as if scanned.
        Intent scan = Shadows.shadowOf(api).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        Shadows.shadowOf(api).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "470100000044"));
        ConfirmBarcodeDialog confirm = waitDialog(ConfirmBarcodeDialog.class);
        confirm.getView().findViewById(R.id.dialog_confirm_btn).performClick();
        settle();
        // The scanned twelve digits 470100000044 fill the field as their last nine, 100000044.
        assertEquals("100000044", ((SingleCharsInputView) page.findViewById(R.id.card_code)).getText());
        page.findViewById(R.id.btn_associate_number).performClick();
        // Associating the scanned card loads its 100 points. The menu header then shows the card
        // number with a leading 0 before the scanned digits.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return api.findViewById(R.id.points_aggregated_values) != null && "100".equals(text(R.id.points_aggregated_values));
            }
        });
        assertEquals("0470100000044", text(R.id.menu_header_card_number_value));
    }

    @Test
    public void statementFiltersAndOpensItsRows() {
        startApp();
        login("20000001", "Mario2024!", false);
        api.switchToPrivateAreaFragment(1);
        waitPage(PrivateAreaFragment.class);
        // The servito tab shows the total of 1550.
        assertEquals("1550", text(R.id.points_aggregated_values));
        // The button is looked up inside the servito tab's own view, as the self tab may hold a
        // view with the same id.
        find(api.getSupportFragmentManager(), it.cytazo.ipetrolifera.fragments.loyalty.PrivateAreaServitoFragment.class).getView().findViewById(R.id.btn_estratto_conto).performClick();
        waitPage(EstrattoContoFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return statementCodes().length() > 0;
            }
        });
        // The unfiltered servito statement has four rows.
        assertEquals("C6 P1 YA YR", statementCodes());
        FilterSpinnerAdapter filter = (FilterSpinnerAdapter) ((RecyclerView) api.findViewById(R.id.filter_spinner)).getAdapter();
        // Filter 1 keeps C6 and YA, filter 3 keeps YR and sets the header to ALTRE OPERAZIONI, and
        // filter 2 keeps P1.
        filter.select(1);
        assertEquals("C6 YA", statementCodes());
        filter.select(3);
        assertEquals("YR", statementCodes());
        assertEquals("ALTRE OPERAZIONI", text(R.id.tv_selected_item));
        filter.select(2);
        assertEquals("P1", statementCodes());
        ((ListView) api.findViewById(R.id.voucher_list)).performItemClick(null, 0, 0);
        // On the servito statement, the P1 row opens the required prizes page with one row.
        waitPage(RequiredPrizesFragment.class);
        waitRows(R.id.required_prices_list, 1);
        assertEquals(1, ((ListView) api.findViewById(R.id.required_prices_list)).getAdapter().getCount());
    }

    @Test
    public void statementFilterRule() {
        startApp();
        login("20000001", "Mario2024!", false);
        // Opens the self statement directly, without going through the private area.
        api.switchToEstrattoContoFragment("SELF");
        waitPage(EstrattoContoFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return statementCodes().length() > 0;
            }
        });
        assertEquals("C9 P6", statementCodes());
        FilterSpinnerAdapter filter = (FilterSpinnerAdapter) ((RecyclerView) api.findViewById(R.id.filter_spinner)).getAdapter();
        // Filter 2 keeps P6 here. On the self statement that row opens the voucher list, not
        // required prizes.
        filter.select(2);
        assertEquals("P6", statementCodes());
        ((ListView) api.findViewById(R.id.voucher_list)).performItemClick(null, 0, 0);
        waitPage(VoucherFragment.class);
        waitRows(R.id.coupons_list, 1);
        assertEquals(1, ((ListView) api.findViewById(R.id.coupons_list)).getAdapter().getCount());
    }

    @Test
    public void statementOfflineShowsTheErrorAndKeepsTheFiltersClosed() {
        startApp();
        login("20000001", "Mario2024!", false);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no network, the statement fails at once with the failure dialog.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        api.switchToEstrattoContoFragment("SELF");
        waitPage(EstrattoContoFragment.class);
        waitDialog(GenericFailureAlertDialog.class).dismiss();
        settle();
        // Once the dialog is closed, no loading dialog is left.
        assertNull(find(api.getSupportFragmentManager(), it.cytazo.ipetrolifera.fragments.dialogs.LoadingDialog.class));
        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        // With no transactions loaded, a tap on the filter header leaves the filter list closed.
        View header = api.findViewById(R.id.tv_selected_item);
        // A touch down and up on the header at (5, 5), sent through dispatchTouchEvent as a real
        // tap would be.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0);
            header.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
        // The filter list is still hidden after the tap.
        assertEquals(View.GONE, api.findViewById(R.id.filter_spinner).getVisibility());
    }

    /** The operation codes the statement lists, in order. */
    private String statementCodes() {
        // settle first, so the list shows the latest filter.
        settle();
        ListView list = (ListView) api.findViewById(R.id.voucher_list);
        StringBuilder codes = new StringBuilder();
        // Yields an empty string while the list has no adapter or is hidden. Codes are joined by
        // single spaces, as in "C6 P1 YA YR".
        for (int i = 0; list.getAdapter() != null && list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            codes.append(i > 0 ? " " : "").append(((GetTransactionsResponse.Transaction) list.getAdapter().getItem(i)).getOperationCode());
        }
        return codes.toString();
    }

    /**
     * The list may not exist yet while its page is built, so a missing view or adapter counts as
     * not ready.
     */
    private void waitRows(final int listId, final int rows) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) api.findViewById(listId);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= rows;
            }
        });
        settle();
    }

    @Test
    public void sendPointsToAnotherCard() throws Exception {
        startApp();
        login("20000001", "Mario2024!", false);
        api.switchToPrivateAreaFragment(1);
        waitPage(PrivateAreaFragment.class);
        // The arrow splits the total into prize and fuel points, each with its info page.
        assertEquals("1550", text(R.id.points_aggregated_values));
        // The plus button opens the split view: 1200 prize points and 350 fuel points, which add
        // up to the total of 1550.
        api.findViewById(R.id.plus_btn).performClick();
        assertEquals(View.GONE, api.findViewById(R.id.served_closed_frame).getVisibility());
        assertEquals("1200\n350\n", texts(api.findViewById(R.id.points_prize_values)) + texts(api.findViewById(R.id.points_fuel_values)));
        api.findViewById(R.id.btn_info_point_prize).performClick();
        WebViewInfoSplittedPointsDialog info = waitDialog(WebViewInfoSplittedPointsDialog.class);
        // The prize points info dialog loads punti.html with type=punti-premio.
        assertEquals(server.getBaseUrl() + "rewards.example/webview/punti.html?type=punti-premio", Shadows.shadowOf(info.mInfoWebView).getLastLoadedUrl());
        info.dismiss();
        settle();
        // The minus button hides the split again.
        api.findViewById(R.id.minus_btn).performClick();
        assertEquals(View.GONE, api.findViewById(R.id.points_splitted_container).getVisibility());
        api.findViewById(R.id.gift_btn_collapsed).performClick();
        waitPage(SendPointsFragment.class);
        // The send page shows what can be sent: 350 fuel points and 1200 bonus points.
        assertEquals("di 350", text(R.id.send_points_fuel_remaining));
        assertEquals("di 1200", text(R.id.send_points_bonus_remaining));
        View fuel = api.findViewById(R.id.send_points_fuel_btn);
        ((EditText) api.findViewById(R.id.send_points_fuel_edittext)).setText("100");
        // An amount alone does not enable sending. An eight-digit card keeps it disabled, and nine
        // digits enable it.
        assertFalse(fuel.isEnabled());
        type(api.findViewById(R.id.card_code), "10000009");
        assertFalse(fuel.isEnabled());
        type(api.findViewById(R.id.card_code), "100000099");
        assertTrue(fuel.isEnabled());
        fuel.performClick();
        // The server refuses card 100000099 with code 359.
        assertEquals(CodeMessageMappingText("359"), failureMessage());
        type(api.findViewById(R.id.card_code), "100000022");
        ((EditText) api.findViewById(R.id.send_points_fuel_edittext)).setText("351");
        // 351 is more than the 350 fuel points available, so the button turns off.
        assertFalse(fuel.isEnabled());
        ((EditText) api.findViewById(R.id.send_points_fuel_edittext)).setText("100");
        // Sending 100 to card 100000022 succeeds. The fuel remainder drops from 350 to 250 and the
        // bonus points stay at 1200.
        fuel.performClick();
        GenericSuccesAlertDialog done = waitDialog(GenericSuccesAlertDialog.class);
        assertTrue(texts(done.getView()).contains("Punti inviati correttamente"));
        done.dismiss();
        settle();
        assertEquals("di 250", text(R.id.send_points_fuel_remaining));
        assertEquals("di 1200", text(R.id.send_points_bonus_remaining));
        // Another device of the customer spends points meanwhile: the server refuses what is no longer there.
        String session = "\"customerId\":\"20000001\",\"token\":\"" + SessionDataManager.getInstance().getToken() + "\"";
        // The same token sends 200 fuel points (PNT_QLF) straight to the server, leaving 50 there
        // while the page still shows 250.
        post("cardToCard", "{" + session + ",\"campaignCode\":\"105\",\"cardNumberDon\":\"0470100000011\",\"cardNumberRec\":\"0470100000022\",\"advantageType\":\"PNT_QLF\",\"advantageAmount\":200}");
        ((EditText) api.findViewById(R.id.send_points_fuel_edittext)).setText("200");
        // Trying to send 200 more is refused by the server with code 355.
        fuel.performClick();
        assertEquals(CodeMessageMappingText("355"), failureMessage());
    }

    @Test
    public void promoCodeLoggedIn() {
        startApp();
        login("20000001", "Mario2024!", false);
        api.findViewById(R.id.home_fragment_insert_promotional_code).performClick();
        waitPage(PromoCodeFragment.class);
        // The help and info buttons each open a dialog, which is closed again.
        api.findViewById(R.id.promo_code_help_btn).performClick();
        waitDialog(ReceiptDialog.class).dismiss();
        api.findViewById(R.id.promo_code_info).performClick();
        waitDialog(InfoDialogFragment.class).dismiss();
        settle();
        ((EditText) api.findViewById(R.id.code_edittext)).setText("1234");
        api.findViewById(R.id.promo_code_send_btn).performClick();
        // A four-digit code fails the app's own check, which uses a string resource rather than a
        // server code.
        assertEquals(string(R.string.kBadCode), failureMessage());
        ((EditText) api.findViewById(R.id.code_edittext)).setText("100000003");
        // A nine-digit code is accepted. The recap shows the station, the prize value, the code
        // and a dd/mm/yyyy date.
        api.findViewById(R.id.promo_code_send_btn).performClick();
        GenericSuccesAlertDialog done = waitDialog(GenericSuccesAlertDialog.class);
        assertTrue(texts(done.getView()).contains("Complimenti! Hai raggiunto l'obiettivo e vinto un premio."));
        done.dismiss();
        settle();
        assertEquals("IP Matic Tiburtina1002\nVia Tiburtina 500, 00159 Roma", text(R.id.promo_code_address));
        assertEquals("40,00\u20AC", text(R.id.promo_code_value));
        assertEquals("100000003", text(R.id.code_inserted_recap));
        assertTrue(text(R.id.promo_code_date).matches("[0-9]{2}/[0-9]{2}/[0-9]{4}"));
        // Two more taps on the send button: the second ends in the failure mapped from server code
        // 1112.
        api.findViewById(R.id.promo_code_send_btn).performClick();
        settle();
        api.findViewById(R.id.promo_code_send_btn).performClick();
        assertEquals(CodeMessageMappingText("1112"), failureMessage());
        api.onBackPressed();
        waitPage(HomeFragment.class);
        // The played code adds a P6 row ahead of the self statement's earlier C9 P6.
        api.switchToEstrattoContoFragment("SELF");
        waitPage(EstrattoContoFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return statementCodes().startsWith("P6 C9");
            }
        });
    }

    @Test
    public void promoCodeLoggedOut() {
        startApp();
        settle();
        api.findViewById(R.id.home_fragment_insert_promotional_code).performClick();
        waitPage(PromoCodeFragment.class);
        ((EditText) api.findViewById(R.id.msisdn_id_edittext)).setText("33312");
        ((EditText) api.findViewById(R.id.code_edittext)).setText("100000001");
        // A five-digit phone number fails the phone check before the code is checked. A five-digit
        // code then fails the code check.
        api.findViewById(R.id.promo_code_send_btn).performClick();
        assertEquals(string(R.string.kBadPhone), failureMessage());
        ((EditText) api.findViewById(R.id.msisdn_id_edittext)).setText("3331234567");
        ((EditText) api.findViewById(R.id.code_edittext)).setText("10000");
        api.findViewById(R.id.promo_code_send_btn).performClick();
        assertEquals(string(R.string.kBadCode), failureMessage());
        ((EditText) api.findViewById(R.id.code_edittext)).setText("100000001");
        // With valid fields, a yes/no dialog showing the number must be confirmed before the code
        // is sent.
        api.findViewById(R.id.promo_code_send_btn).performClick();
        YesNoDialog confirm = waitDialog(YesNoDialog.class);
        assertTrue(texts(confirm.getView()).contains("3331234567"));
        // Confirming sends the code. The recap then shows this code's station and a value of 30,00
        // €.
        confirm.getView().findViewById(R.id.dialog_confirm_btn).performClick();
        GenericSuccesAlertDialog done = waitDialog(GenericSuccesAlertDialog.class);
        assertTrue(texts(done.getView()).contains("Complimenti! Hai raggiunto l'obiettivo e vinto un premio."));
        done.dismiss();
        settle();
        assertEquals("IP Termini1001\nVia Marsala 29, 00185 Roma", text(R.id.promo_code_address));
        assertEquals("30,00\u20AC", text(R.id.promo_code_value));
        assertEquals("100000001", text(R.id.code_inserted_recap));
    }

    @Test
    public void webPagesOfTheAccount() {
        startApp();
        openLogin();
        api.findViewById(R.id.register_btn).performClick();
        settle();
        WebView web = (WebView) api.findViewById(R.id.web_view);
        // The register, recover-credentials and ask-mail pages each load their fixed URL with
        // ?channel=APP.
        assertEquals(Constants.WEB_VIEW_REGISTER_URL + "?channel=APP", Shadows.shadowOf(web).getLastLoadedUrl());
        // closeweb closes the register page and returns to Home.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://closeweb");
        waitPage(HomeFragment.class);
        openLogin();
        api.findViewById(R.id.recover_credentials_btn).performClick();
        settle();
        assertEquals(Constants.WEB_VIEW_RECOVER_CREDENTIALS_URL + "?channel=APP", Shadows.shadowOf((WebView) api.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Back from the recover-credentials and ask-mail pages returns to the login page.
        api.onBackPressed();
        waitPage(LoginFragment.class);
        api.findViewById(R.id.ask_mail_btn).performClick();
        settle();
        assertEquals(Constants.WEB_VIEW_ASK_MAIL_URL + "?channel=APP", Shadows.shadowOf((WebView) api.findViewById(R.id.web_view)).getLastLoadedUrl());
        api.onBackPressed();
        waitPage(LoginFragment.class);
        typeLogin("20000001", "Mario2024!", false);
        waitPage(HomeFragment.class);
        // The personal data page is opened by a POST rather than a GET. PostingWebView records its
        // URL and its form body with owner, sessionId and channel.
        menuChild("SECTION_LOYALTY_PERSONAL_DATA");
        waitPage(PersonalDataFragment.class);
        assertEquals(Constants.WEB_VIEW_PERSONAL_DATA_URL, PostingWebView.postedUrl);
        assertEquals("owner=20000001&sessionId=" + SessionDataManager.getInstance().getToken() + "&channel=APP", PostingWebView.postedData);
    }

    /**
     * The same preferences file the auto-login test writes into.
     */
    private static java.util.Map<String, ?> storedPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).getAll();
    }

    /**
     * The app's own text for a server result code, so tests compare the exact message the app
     * shows.
     */
    private static String CodeMessageMappingText(String code) {
        return it.cytazo.ipetrolifera.utils.clustering.CodeMessageMapping.getMessage(code);
    }

    // ---- helpers ----

    /** Types into a row of single-character cells as the keyboard does: clears it key by key, then types. */
    private static void type(View cells, String keys) {
        // The cells' first child is the EditText that takes the typing.
        EditText keyboard = (EditText) ((ViewGroup) cells).getChildAt(0);
        // Deleting one character at a time from the end, and appending one at a time below, makes
        // each edit arrive as a separate key.
        while (keyboard.length() > 0) {
            keyboard.getText().delete(keyboard.length() - 1, keyboard.length());
        }
        for (char key : keys.toCharArray()) {
            keyboard.append(String.valueOf(key));
        }
    }

    private String string(int id) {
        return api.getString(id);
    }

    private String text(int id) {
        return ((TextView) api.findViewById(id)).getText().toString();
    }

    /** Taps a child of the side menu's loyalty group, as the user does after opening the menu. */
    private void menuChild(String section) {
        final ExpandableListView list = (ExpandableListView) api.findViewById(R.id.sidebar_expandable_list);
        // The loyalty group's children differ by login state, so the section's index comes from
        // the list that matches the session.
        List<String> labels = SessionDataManager.getInstance().isLogged() ? Constants.SECTION_LOYALTY_LOGGED_IN : Constants.SECTION_LOYALTY_LOGGED_OUT;
        // The packed position of that child in group 1.
        final long child = ExpandableListView.getPackedPositionForChild(1, labels.indexOf(section));
        api.openSideMenu(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Expands group 1 on every poll. Until the group is expanded and laid out, the
                // child's flat position is -1.
                list.expandGroup(1);
                return list.getFlatListPosition(child) >= 0;
            }
        });
        list.performItemClick(null, list.getFlatListPosition(child), 0);
        settle();
    }

    private void openLogin() {
        // settle first, so the menu has finished loading before it is opened.
        settle();
        menuChild("SECTION_LOYALTY_LOGIN");
        waitPage(LoginFragment.class);
    }

    private void typeLogin(String id, String password, boolean auto) {
        ((EditText) api.findViewById(R.id.login_id_client_edittext)).setText(id);
        ((EditText) api.findViewById(R.id.login_password_edittext)).setText(password);
        ((CheckBox) api.findViewById(R.id.login_auto_check_box)).setChecked(auto);
        api.findViewById(R.id.login_btn).performClick();
        // settle runs the click's immediate work. A server answer may still be pending, so callers
        // wait for it themselves.
        settle();
    }

    private String loginError() {
        // Null when the error container is hidden, so polls compare against a visible message
        // only.
        return api.findViewById(R.id.login_error_message_container).getVisibility() == View.VISIBLE ? text(R.id.login_error_message) : null;
    }

    private void login(String id, String password, boolean auto) {
        openLogin();
        typeLogin(id, password, auto);
        waitPage(HomeFragment.class);
        // Fails at once if the login did not take.
        assertTrue(SessionDataManager.getInstance().isLogged());
    }

    private void openPrivateArea() {
        menuChild("SECTION_LOYALTY_PRIVATE_AREA");
        waitPage(PrivateAreaFragment.class);
    }

    private void waitPage(final Class<?> page) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the activity's current page until it has the given type. The settle after
                // it lets the page finish loading.
                return page.isInstance(api.getCurrentPage());
            }
        });
        settle();
    }

    /** How many fragments of the type are added, in the manager and below it. */
    private static int count(FragmentManager fm, Class<?> type) {
        // Counts recursively through every child manager. A fragment counts only while it is
        // added.
        int n = 0;
        for (Fragment fragment : fm.getFragments()) {
            n += (type.isInstance(fragment) && fragment.isAdded() ? 1 : 0) + count(fragment.getChildFragmentManager(), type);
        }
        return n;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment fragment : fm.getFragments()) {
            // The manager's list can hold null entries, which are skipped.
            if (fragment == null) {
                continue;
            }
            // Depth-first, and only added fragments match, so a removed dialog is not returned.
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private <T extends DialogFragment> T waitDialog(final Class<T> type) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(api.getSupportFragmentManager(), type) != null;
            }
        });
        // The dialog is looked up again after settle.
        settle();
        return find(api.getSupportFragmentManager(), type);
    }

    /** The message of the failure dialog that shows next; the dialog is closed. */
    private String failureMessage() {
        // Waits for the next failure dialog and reads its message before closing it, so the next
        // call sees a new dialog.
        GenericFailureAlertDialog dialog = waitDialog(GenericFailureAlertDialog.class);
        String message = ((TextView) dialog.getView().findViewById(R.id.failure_operation_text_message)).getText().toString();
        dialog.dismiss();
        settle();
        return message;
    }

    private static String post(String op, String json) throws Exception {
        // Posts JSON straight to the stub server's REST path, as another device would, without the
        // app.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl() + "loyalty.example/rest/" + op).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // The \A delimiter makes the whole response a single token. An empty body returns "".
        java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
