/*
 * Drives the loyalty screens from the app's start, mostly logged in through stored auto-login
 * data, and checks prizes, requested prizes, coupons, barcodes, voucher info, mail, gifts and the
 * voucher credit check against the stub server. Tests reach pages through the side menu's loyalty
 * group, the private area's tabs and its buttons, then wait on Callable conditions for the
 * server's answers before reading views. Some tests change the server's state directly over HTTP,
 * as another device would, or swap the session's cached catalogue feed before the app reads it.
 * The dialog helpers collect showing dialog fragments from the whole fragment tree and describe
 * them by class name and text, which the waits match against.
 */
package it.cytazo.ipetrolifera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import it.cytazo.ipetrolifera.adapters.CouponListAdapter;
import it.cytazo.ipetrolifera.adapters.RequirePricesAdapter;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.datasources.MyCouponDatasource;
import it.cytazo.ipetrolifera.datasources.RequiredPricesDatasource;
import it.cytazo.ipetrolifera.fragments.BuoniIPFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.BarcodeDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.SendGiftDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.WebViewInfoVoucherDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.YesNoDialog;
import it.cytazo.ipetrolifera.fragments.loyalty.AskPricesFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.AssociateCardFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.EstrattoContoFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.PrivateAreaFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.PrivateAreaServitoFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.PrizesAndCatalogueFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.PromoCodeFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.RegulationFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.RequiredPrizesFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.VoucherFragment;
import it.cytazo.ipetrolifera.indicator.TabPageIndicator;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;
import it.cytazo.ipetrolifera.net.model.Response.GetVouchersResponse;
import it.cytazo.ipetrolifera.parser.JsonParserManager;
import it.cytazo.ipetrolifera.preference.Preferences;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Vouchers and prizes, run from the app's start as a customer of the server's data set (logged in
 * with stored auto-login credentials): ask for a prize, requested prizes, my coupons, barcode,
 * voucher info, e-mail, gift, and the fuel-voucher credit of the Buoni IP page.
 */
@Config(qualifiers = "h1200dp")
public class VouchersTest extends AppTest {

    /**
     * Customer id of the account most tests log in as.
     */
    private static final String MARIO = "20000001";

    /**
     * Asks for the 800-point prize with 1200 points: the confirmation dialog, the success dialog
     * and a balance of 1200 - 800 = 400 follow. The ask button is disabled afterwards, and the
     * requested tab gains a fourth row whose code is shown as a link.
     */
    @Test
    public void askForPrizeDebitsPointsAndMakesVoucher() {
        startAs(MARIO, "Mario2024!");
        openPrizes();
        assertEquals("1200", balance());
        // No prize in the list costs 1000 points, so prizeRow finds nothing.
        assertNull(prizeRow("1000"));
        prizeRow("800").performClick();
        settle();
        api.findViewById(R.id.ask_prices_btn).performClick();
        settle();
        assertTrue(dialogText().contains(api.getString(R.string.dialog_redemption)));
        // The confirm button of the YesNoDialog sends the request; the success text arrives in a
        // later dialog.
        dialog(YesNoDialog.class).getDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        waitForDialogText(api.getString(R.string.ask_prize_ok_text));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "400".equals(balance());
            }
        });
        assertFalse(api.findViewById(R.id.ask_prices_btn).isEnabled());

        // the requested tab lists the new voucher: the cinema prize, a link by its type "u"
        tab(1);
        // Four rows: the three this account already has, as other tests expect through
        // requestedList(3), plus the new voucher.
        ListView list = requestedList(4);
        assertTrue(texts(list).contains("Clicca qui"));
    }

    /**
     * Prizes the balance cannot reach are drawn at 0.3 alpha, and choosing one leaves the ask
     * button disabled. Choosing an affordable prize enables it, and choosing it again disables it.
     * Points are then spent from outside the app, so the server refuses a 500-point prize that the
     * app still lets the user ask for.
     */
    @Test
    public void onlyAffordablePrizeCanBeChosenAndServerRefusesTooFewPoints() throws Exception {
        startAs(MARIO, "Mario2024!");
        openPrizes();
        View ask = api.findViewById(R.id.ask_prices_btn);
        assertEquals(1f, prizeRow("800").getAlpha(), 0f);
        assertEquals(0.3f, prizeRow("1500").getAlpha(), 0f);
        prizeRow("1500").performClick();
        settle();
        assertFalse(ask.isEnabled());
        prizeRow("500").performClick();
        settle();
        assertTrue(ask.isEnabled());
        prizeRow("500").performClick();
        settle();
        assertFalse(ask.isEnabled());

        // meanwhile the customer spends 800 points elsewhere: 400 are left for a prize of 500
        otherDeviceRedeems("5002");
        prizeRow("500").performClick();
        settle();
        ask.performClick();
        settle();
        dialog(YesNoDialog.class).getDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        // The refusal is the server's text, shown in a dialog.
        waitForDialogText("I tuoi punti premio non sono sufficienti");
    }

    /**
     * The brand list shows TUTTI and four brands; choosing CINEMA leaves only the 800-point prize
     * and shows a brand indicator whose close button brings all four prizes back. Dragging the
     * points bar's upper thumb to the middle limits the range to 0 - 1500 and drops 3000; closing
     * that indicator restores the list and hides it.
     */
    @Test
    public void brandAndPointsFiltersNarrowThePrizes() {
        startAs(MARIO, "Mario2024!");
        openPrizes();
        api.findViewById(R.id.prices_to_ask_filter).performClick();
        // The selected-item label opens the brand list, a RecyclerView whose rows are searched by
        // label text.
        api.findViewById(R.id.tv_selected_item).performClick();
        settle();
        RecyclerView spinner = (RecyclerView) api.findViewById(R.id.filter_spinner);
        assertEquals("TUTTI\nAMAZON\nCINEMA\nGIFT CARD\nVIAGGI\n", texts(spinner));
        // The label view itself is clicked, not its row.
        for (int i = 0; i < spinner.getChildCount(); i++) {
            TextView label = (TextView) spinner.getChildAt(i).findViewById(R.id.item_spinner_label);
            if ("CINEMA".equals(label.getText().toString())) {
                label.performClick();
            }
        }
        settle();
        assertEquals("[800]", prizePoints());
        View brand = api.findViewById(R.id.prices_filter_indicator_brand);
        assertEquals(View.VISIBLE, brand.getVisibility());
        brand.findViewById(R.id.part_prices_filter_indicator_close).performClick();
        settle();
        assertEquals("[500, 800, 1500, 3000]", prizePoints());
        // all brands and the whole points range: the filter icon is the empty one
        assertEquals(R.drawable.filtro, Shadows.shadowOf(((ImageView) api.findViewById(R.id.prices_to_ask_filter)).getDrawable()).getCreatedFromResId());

        // drag the upper thumb of the points bar to its middle: 0 - 1500
        View bar = api.findViewById(R.id.filter_seekbar);
        // The bar must have been laid out, or every touch position below would collapse to 0.
        assertTrue(bar.getWidth() > 0);
        // The down lands on the last pixel before the right padding, at the full-range end; the up
        // at half the width drags the thumb there.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - bar.getPaddingRight() - 1);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
        settle();
        assertEquals("[500, 800, 1500]", prizePoints());
        View points = api.findViewById(R.id.prices_filter_indicator_points);
        assertEquals("0 - 1500", ((TextView) points.findViewById(R.id.part_prices_filter_indicator_text)).getText().toString());
        points.findViewById(R.id.part_prices_filter_indicator_close).performClick();
        settle();
        assertEquals("[500, 800, 1500, 3000]", prizePoints());
        assertEquals(View.GONE, points.getVisibility());
    }

    /**
     * Opens the prizes page and leaves it while its balance request is still pending on a
     * background thread, then checks that back lands on the private area.
     */
    @Test
    public void leavingThePrizesBeforeTheBalanceArrives() throws Exception {
        startAs(MARIO, "Mario2024!");
        openPrivateArea(1);
        fragment(PrivateAreaServitoFragment.class).getView().findViewById(R.id.btn_premi).performClick();
        // the prizes page opens and asks for the balance, which comes while the main thread is
        // busy and runs after the page is left
        while (fragments(api.getSupportFragmentManager(), AskPricesFragment.class).isEmpty()) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Real time for the balance answer to arrive in the background while no main-thread task
        // runs.
        Thread.sleep(1500);
        api.onBackPressed();
        settle();
        assertTrue(api.getCurrentPage() instanceof PrivateAreaFragment);
    }

    /**
     * An account with no card reaches the prizes page from the card-association screen; tapping
     * the second tab leaves the pager on its first.
     */
    @Test
    public void withNoCardThePrizeTabsAreLocked() {
        startAs("20000003", "Paolo2024!");
        openPrivateArea(1);
        fragment(AssociateCardFragment.class).getView().findViewById(R.id.btn_premi).performClick();
        waitForPage(PrizesAndCatalogueFragment.class);
        settle();
        tab(1);
        settle();
        assertEquals(0, ((ViewPager) api.getCurrentPage().getView().findViewById(R.id.pager)).getCurrentItem());
    }

    /**
     * The three requested vouchers show distinct states: the owned one with a barcode and an
     * enabled gift button, the given one with a ribbon and a disabled gift button, the expired one
     * dimmed to 0.5 with mail disabled. A statement row for a received prize then opens the
     * requested-prizes page showing only that voucher.
     */
    @Test
    public void requestedPrizesListVouchersAndAStatementRowOpensOne() {
        startAs(MARIO, "Mario2024!");
        openPrizes();
        tab(1);
        ListView list = requestedList(3);
        // 8012345000029 (type b): barcode; ...036 given: ribbon, no actions; ...043 expired: dimmed
        View owned = list.getChildAt(0), given = list.getChildAt(1), expired = list.getChildAt(2);
        // All three rows must have their images before their states are read.
        for (int i = 0; i < 3; i++) {
            assertTrue(((ImageView) list.getChildAt(i).findViewById(R.id.coupon_img)).getDrawable() != null);
        }
        assertEquals(View.VISIBLE, owned.findViewById(R.id.coupon_barcode_img).getVisibility());
        assertTrue(owned.findViewById(R.id.gift_btn_collapsed).isEnabled());
        assertEquals(View.VISIBLE, given.findViewById(R.id.coupon_gift_ribbon).getVisibility());
        assertFalse(given.findViewById(R.id.gift_btn_collapsed).isEnabled());
        assertEquals(0.5f, expired.findViewById(R.id.coupon_container).getAlpha(), 0f);
        assertFalse(expired.findViewById(R.id.mail_btn).isEnabled());

        api.onBackPressed();
        waitForPage(PrivateAreaFragment.class);
        settle();
        fragment(PrivateAreaServitoFragment.class).getView().findViewById(R.id.btn_estratto_conto).performClick();
        waitForPage(EstrattoContoFragment.class);
        final ListView statement = (ListView) api.findViewById(R.id.voucher_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(statement).contains("Premio ricevuto");
            }
        });
        // Only the visible rows are scanned; a row's adapter position is its child index plus the
        // first visible position, so child 2 in a list scrolled by 3 is position 5.
        for (int i = 0; i < statement.getChildCount(); i++) {
            if (texts(statement.getChildAt(i)).contains("Premio ricevuto")) {
                int position = statement.getFirstVisiblePosition() + i;
                statement.performItemClick(statement.getChildAt(i), position, statement.getItemIdAtPosition(position));
            }
        }
        waitForPage(RequiredPrizesFragment.class);
        list = requestedList(1);
        assertEquals("8012345000029", ((RequiredPricesDatasource.RequiredPrice) list.getAdapter().getItem(0)).getVoucher().getVoucherCode());
    }

    /**
     * Alters the server's catalogue feed before the app sees it: an empty value for prize 5001,
     * and a null and an unreadable sales price for 5003 and 5004. The page still loads; the
     * 500-point prize drops out of the full list of 500, 800, 1500 and 3000, and the prizes with
     * bad sales prices stay.
     */
    @Test
    public void prizesWithAnUnreadableValueOrSalesStillLoad() throws Exception {
        startAs(MARIO, "Mario2024!");
        // Read straight from the stub server with the app's own parser, so the edits below reach
        // the app only through openPrizesFrom.
        GenericImageDatasourceResponse feed = feed(Constants.LOYALTY_SERV_COUPON_URL);
        field(feed, "5001", "value").setValue("");
        field(feed, "5003", "sales").setValue(null);
        field(feed, "5004", "sales").setValue("n.d.");
        openPrizesFrom(feed);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prizeRow("3000") != null;
            }
        });
        // the prize with no cost is left out; a missing sales price drops no prize
        assertEquals("[800, 1500, 3000]", prizePoints());
    }

    @Test
    public void withNoPrizeCatalogueTheGoalsAndEveryVoucherStillShow() {
        startAs(MARIO, "Mario2024!");
        // the self catalogue comes without an item list: the goal pages load and the wheel comes down
        cacheFeed(Constants.LOYALTY_SELF_COUPON_URL, new GenericImageDatasourceResponse());
        openPrivateArea(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // dialogText names each showing dialog by class, so the loading dialog's absence
                // can be read from the text.
                return !dialogText().contains("LoadingDialog");
            }
        });
        // a promo code that wins a prize shows its success, with no catalogue image
        api.switchToPromoCodeFragment();
        waitForPage(PromoCodeFragment.class);
        ((EditText) api.findViewById(R.id.code_edittext)).setText("100000003");
        api.findViewById(R.id.promo_code_send_btn).performClick();
        waitForDialogText("Complimenti! Hai raggiunto l'obiettivo e vinto un premio.");

        // the Servito catalogue is empty: each requested voucher is still listed
        GenericImageDatasourceResponse empty = new GenericImageDatasourceResponse();
        empty.setItems(new ArrayList<GenericImageDatasourceResponse.Item>());
        openPrizesFrom(empty);
        tab(1);
        ListView list = requestedList(3);
        assertEquals("8012345000029", ((RequiredPricesDatasource.RequiredPrice) list.getAdapter().getItem(0)).getVoucher().getVoucherCode());
    }

    /**
     * Sets up the server over HTTP: both customers log in, the second links a card, and the first
     * gives it 500 points. The second customer's requested tab starts empty, then lists a prize
     * redeemed from elsewhere once the tab is opened again. After a visit to the statement and
     * back, exactly one fragment of each tab is added.
     */
    @Test
    public void requestedPrizesFollowEachReloadAndThePageComesBackWithItsTabs() throws Exception {
        // Paolo's new card gets 500 prize points from Mario's card; he has asked for no prize yet
        String paolo = rest("login", "20000003", null, "\"customerPassword\":\"" + sha512("Paolo2024!") + "\"").replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        String mario = rest("login", MARIO, null, "\"customerPassword\":\"" + sha512("Mario2024!") + "\"").replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        rest("associateCard", "20000003", paolo, "\"cardNumber\":\"0470100000044\"");
        rest("cardToCard", MARIO, mario, "\"campaignCode\":\"105\",\"cardNumberDon\":\"0470100000011\",\"cardNumberRec\":\"0470100000044\",\"advantageType\":\"PNT_STN\",\"advantageAmount\":500");
        startAs("20000003", "Paolo2024!");
        openPrizes();
        tab(1);
        settle();
        View empty = api.findViewById(R.id.tv_no_operations);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // he asks for a prize from another device: the tab lists it when opened again
        rest("makeRedemption", "20000003", paolo, "\"cardNumber\":\"0470100000044\",\"campaignCode\":\"105\",\"catalogCode\":\"SERV1\",\"prizeCode\":\"5001\"");
        tab(0);
        settle();
        tab(1);
        requestedList(1);
        assertEquals(View.GONE, empty.getVisibility());

        // to the statement and back: the page shows its own two tabs again, no others beside them
        api.switchToEstrattoContoFragment("SERV");
        waitForPage(EstrattoContoFragment.class);
        api.onBackPressed();
        waitForPage(PrizesAndCatalogueFragment.class);
        settle();
        // fragments also searches child managers, so a duplicate added tab anywhere in the tree
        // would count 2.
        assertEquals(1, fragments(api.getSupportFragmentManager(), AskPricesFragment.class).size());
        assertEquals(1, fragments(api.getSupportFragmentManager(), RequiredPrizesFragment.class).size());
    }

    /**
     * The self coupon list holds one coupon, shown with a barcode image, no code text and its
     * image loaded.
     */
    @Test
    public void myCouponsShowTheSelfVoucherAsBarcode() {
        ListView list = openMyCoupons();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.coupon_barcode_img).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.coupon_code_tv).getVisibility());
        assertTrue(((ImageView) row.findViewById(R.id.coupon_img)).getDrawable() != null);
    }

    /**
     * Binds adapter rows directly, outside any page. Entries with no voucher still give rows,
     * whose info button is disabled. A link voucher's row reused for a plain code shows that code,
     * and tapping it starts no activity.
     */
    @Test
    public void rowsWithoutVoucherBindAndARecycledLinkRowOpensNothing() {
        startApp();
        ListView parent = new ListView(api);
        // entries whose voucher is missing: the rows show an empty code and no info
        View coupon = new CouponListAdapter(api, Arrays.asList(new MyCouponDatasource.MyCoupon()), api, null, null).getView(0, null, parent);
        assertFalse(coupon.findViewById(R.id.info_btn).isEnabled());
        View prize = new RequirePricesAdapter(api, Arrays.asList(new RequiredPricesDatasource.RequiredPrice()), api, null, null).getView(0, null, parent);
        assertFalse(prize.findViewById(R.id.info_btn).isEnabled());

        // the row of a link voucher, reused for a plain code: tapping the code opens nothing
        RequirePricesAdapter prizes = new RequirePricesAdapter(api, Arrays.asList(requiredPrice("u", "https://example.org/cinema"),
                requiredPrice("c", "CINEMA-1234")), api, null, null);
        // Row 0's view is passed back as convertView for item 1, the way a list recycles rows.
        View row = prizes.getView(1, prizes.getView(0, null, parent), parent);
        assertEquals("CINEMA-1234", ((TextView) row.findViewById(R.id.coupon_code_tv)).getText().toString());
        // Drops the intents started so far, so only one started by the tap could be seen.
        Shadows.shadowOf(api).clearNextStartedActivities();
        row.findViewById(R.id.coupon_code_tv).performClick();
        assertNull(Shadows.shadowOf(api).getNextStartedActivity());
    }

    /**
     * The self coupon's barcode dialog image is decoded with ZXing and must be EAN-13 of the code
     * the dialog also shows as text; a requested voucher's barcode decodes as Code 128.
     */
    @Test
    public void barcodeIsEan13ForTypeAAndCode128Otherwise() throws Exception {
        ListView coupons = openMyCoupons();
        coupons.getChildAt(0).findViewById(R.id.coupon_barcode_img).performClick();
        settle();
        Result self = decode(dialog(BarcodeDialog.class));
        assertEquals(BarcodeFormat.EAN_13, self.getBarcodeFormat());
        assertEquals("8012345000012", self.getText());
        assertTrue(dialogText().contains("8012345000012"));
        dialog(BarcodeDialog.class).getDialog().findViewById(R.id.icon_close).performClick();
        settle();

        // Back to the private area and its second tab, to reach the requested list.
        api.onBackPressed();
        waitForPage(PrivateAreaFragment.class);
        tab(1);
        settle();
        fragment(PrivateAreaServitoFragment.class).getView().findViewById(R.id.btn_premi).performClick();
        waitForPage(PrizesAndCatalogueFragment.class);
        tab(1);
        requestedList(3).getChildAt(0).findViewById(R.id.coupon_barcode_img).performClick();
        settle();
        Result prize = decode(dialog(BarcodeDialog.class));
        assertEquals(BarcodeFormat.CODE_128, prize.getBarcodeFormat());
        assertEquals("8012345000029", prize.getText());
    }

    /**
     * The info button's dialog loads the voucher info page with catalogue, prize, position and
     * type parameters; the web client handling the closepopup address closes the dialog.
     */
    @Test
    public void voucherInfoLoadsThePrizePageAndClosepopupClosesIt() {
        ListView coupons = openMyCoupons();
        coupons.getChildAt(0).findViewById(R.id.info_btn).performClick();
        settle();
        WebViewInfoVoucherDialog info = dialog(WebViewInfoVoucherDialog.class);
        assertEquals(Constants.WEB_VIEW_DIALOG_URL_VOUCHER + "?catalogCode=SELF1&prizeCode=7022&position=voucher&type=self",
                Shadows.shadowOf(info.mInfoWebView).getLastLoadedUrl());
        // A true result means the client handles the address itself instead of loading it.
        assertTrue(Shadows.shadowOf(info.mInfoWebView).getWebViewClient().shouldOverrideUrlLoading(info.mInfoWebView, "http://closepopup.html"));
        settle();
        assertFalse(dialogText().contains("WebViewInfoVoucherDialog"));
    }

    /**
     * Mailing the coupon sends exactly one message, whose operation and voucher code the stub
     * server records.
     */
    @Test
    public void emailVoucherToMyself() {
        ListView coupons = openMyCoupons();
        coupons.getChildAt(0).findViewById(R.id.mail_btn).performClick();
        waitForDialogText(api.getString(R.string.success_send_voucher_message));
        List<JsonNode> mails = server.getMails();
        assertEquals(1, mails.size());
        assertEquals("sendVoucher", mails.get(0).get("operation").asText());
        assertEquals("8012345000012", mails.get(0).get("voucherCode").asText());
    }

    /**
     * The gift form's OK stays disabled until both a name and a well-formed e-mail are entered,
     * and an address without the @ disables it again. Offline, the send fails with the connection
     * error, the loading dialog goes and no mail is recorded. Online again, a new form sends the
     * gift: the row gets the ribbon and the server records the mail.
     */
    @Test
    public void giftVoucherFormCheckFailureAndServer() {
        startAs(MARIO, "Mario2024!");
        openPrizes();
        tab(1);
        SendGiftDialog gift = openGift();
        View ok = gift.getDialog().findViewById(R.id.dialog_confirm_btn);
        EditText name = (EditText) gift.getDialog().findViewById(R.id.dialog_form_name);
        EditText email = (EditText) gift.getDialog().findViewById(R.id.dialog_form_email);
        assertFalse(ok.isEnabled());
        email.setText("anna@example.org");
        assertFalse(ok.isEnabled());
        name.setText("Anna");
        assertTrue(ok.isEnabled());
        email.setText("anna.example.org");
        assertFalse(ok.isEnabled());
        email.setText("anna@example.org");

        // the phone goes offline: the failure shows its error and takes the wheel down
        ConnectivityManager connectivity = (ConnectivityManager) api.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored later in the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        ok.performClick();
        waitForDialogText(api.getString(R.string.error_connection_label));
        assertFalse(dialogText().contains("LoadingDialog"));
        assertTrue(server.getMails().isEmpty());

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online);
        // A fresh dialog is opened and filled again for the online attempt.
        gift = openGift();
        ((EditText) gift.getDialog().findViewById(R.id.dialog_form_name)).setText("Anna");
        ((EditText) gift.getDialog().findViewById(R.id.dialog_form_email)).setText("anna@example.org");
        gift.getDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        waitForDialogText(api.getString(R.string.success_give_voucher_message));
        View row = requestedList(3).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.coupon_gift_ribbon).getVisibility());
        // The first mail is the only one, since the offline attempt sent none.
        JsonNode mail = server.getMails().get(0);
        assertEquals("giveVoucher", mail.get("operation").asText());
        assertEquals("8012345000029", mail.get("voucherCode").asText());
        assertEquals("anna@example.org", mail.get("to").asText());
    }

    /**
     * The regulation page's web client turns the buoniip address into the voucher check page. A
     * valid code shows a credit dialog with title, expiry and value; a wrong or empty code shows
     * the network-failed alert and no loading dialog. Last, a check is left pending across a
     * recreate while the connection drops, and no thread may crash.
     */
    @Test
    public void buoniIPCreditFromAWebPageLink() throws Exception {
        startApp();
        // The child index is the regulation section's position in the logged-out loyalty section
        // list.
        openMenuChild(Constants.SECTION_LOYALTY_LOGGED_OUT.indexOf("SECTION_LOYALTY_REGULATION"));
        waitForPage(RegulationFragment.class);
        settle();
        WebView web = (WebView) api.findViewById(R.id.web_view);
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://buoniip"));
        waitForPage(BuoniIPFragment.class);
        settle();
        EditText code = (EditText) api.findViewById(R.id.editText_buoni_ip);
        View check = api.findViewById(R.id.textView_buoni_ip);

        code.setText("7000982000009705109");
        check.performClick();
        waitForDialogText("[BuoniIPDialogFragment]\nBuono IP\n31/12/2030\n50,00\n");

        for (String wrong : new String[] {"7000982000009709999", ""}) {
            // Forgets earlier alerts so the wait sees only this round's.
            ShadowAlertDialog.reset();
            code.setText(wrong);
            check.performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null;
                }
            });
            assertEquals(api.getString(R.string.network_failed), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertFalse(dialogText().contains("LoadingDialog"));
        }

        // the device turns while a check is pending, then the connection drops: the failure, on the
        // network thread, finds the page gone
        int port = server.getPort();
        server.stop();
        // Holding the freed port lets the app's next request connect but get no answer until the
        // socket is closed.
        ServerSocket held = new ServerSocket(port);
        // accept gives up after 15 s if the request never arrives.
        held.setSoTimeout(15000);
        final List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions on any thread, the network thread included, are collected instead of
        // ending the run; the original handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            code.setText("7000982000009705109");
            check.performClick();
            // Blocks until the pending check has connected.
            Socket request = held.accept();
            api.recreate();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return api.isDestroyed();
                }
            });
            // Closing the accepted socket drops the connection after the old activity is
            // destroyed.
            request.close();
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
            held.close();
            // A new stub server on the same port, so server again refers to a running one.
            server = StubServer.start(port);
            // the turned activity, still showing the wheel, is closed
            ((ActivityController<?>) ReflectionHelpers.getField(Shadows.shadowOf(api), "controller")).pause().stop().destroy();
        }
        // An empty list prints as [].
        assertEquals("[]", crashes.toString());
    }

    // ---- helpers ----

    private void startAs(String id, String password) {
        // Auto-login data is stored before the app starts, so the app logs in while it starts;
        // isLogged confirms it did.
        Preferences.getInstance().setAutoLoginSet(true);
        Preferences.getInstance().setLoggedData(id, password);
        startApp();
        settle();
        assertTrue(SessionDataManager.getInstance().isLogged());
    }

    /** Taps a child of the side menu's IP Premia group. */
    private void openMenuChild(int child) {
        ExpandableListView menu = (ExpandableListView) api.findViewById(R.id.sidebar_expandable_list);
        // Group 1 is expanded so its children get flat positions; the child's view is found by
        // subtracting the first visible position, so flat position 4 with first visible 0 is child
        // view 4.
        menu.expandGroup(1);
        settle();
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, child));
        menu.performItemClick(menu.getChildAt(flat - menu.getFirstVisiblePosition()), flat, 0);
    }

    /** Side menu, private area, then the tab (0 Self, 1 Servito). */
    private void openPrivateArea(int tab) {
        // Child 0 of the group opens the private area.
        openMenuChild(0);
        waitForPage(PrivateAreaFragment.class);
        settle();
        tab(tab);
        settle();
    }

    /** Servito tab, prizes button, and waits for the balance and the prizes. */
    private void openPrizes() {
        // Waits for a non-empty balance and the 3000-point row, so both server answers have landed
        // before the tests read the page.
        openPrivateArea(1);
        fragment(PrivateAreaServitoFragment.class).getView().findViewById(R.id.btn_premi).performClick();
        waitForPage(PrizesAndCatalogueFragment.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !"".equals(balance()) && prizeRow("3000") != null;
            }
        });
        settle();
    }

    /** Opens the prizes page while the session holds this feed as the Servito prize catalogue. */
    private void openPrizesFrom(GenericImageDatasourceResponse feed) {
        openPrivateArea(1);
        // The feed is cached after the private area opens and before the prizes button is tapped.
        cacheFeed(Constants.LOYALTY_SERV_COUPON_URL, feed);
        fragment(PrivateAreaServitoFragment.class).getView().findViewById(R.id.btn_premi).performClick();
        waitForPage(PrizesAndCatalogueFragment.class);
        settle();
    }

    /** The server's feed at this address, as the app reads it. */
    private static GenericImageDatasourceResponse feed(String url) throws Exception {
        // The ?format=json suffix matches the key cacheFeed stores under.
        return JsonParserManager.getInstance().deserialize(new URL(url + "?format=json").openStream(), GenericImageDatasourceResponse.class);
    }

    /** The session keeps the feed as if the app had just fetched it from this address. */
    private static void cacheFeed(String url, GenericImageDatasourceResponse feed) {
        // The session gets a map holding only this feed, under the same address plus ?format=json
        // that feed reads.
        Map<String, GenericImageDatasourceResponse> datasource = new HashMap<String, GenericImageDatasourceResponse>();
        datasource.put(url + "?format=json", feed);
        SessionDataManager.getInstance().setDatasource(datasource);
    }

    /** The field with this alias of the feed's item for this prize. */
    private static GenericImageDatasourceResponse.Item.ExtraField field(GenericImageDatasourceResponse feed, String prizeCode, String alias) {
        // Items are matched by their prizeCode extra field; the first match wins, and a missing
        // prize fails the test.
        for (GenericImageDatasourceResponse.Item item : feed.getItems()) {
            if (prizeCode.equals(item.getHashMapExtraFields().get("prizeCode").getValue())) {
                return item.getHashMapExtraFields().get(alias);
            }
        }
        throw new AssertionError("no prize " + prizeCode);
    }

    private ListView openMyCoupons() {
        // Logs in, opens the first tab and the coupons page, and waits for at least one row.
        startAs(MARIO, "Mario2024!");
        openPrivateArea(0);
        api.findViewById(R.id.btn_my_coupon).performClick();
        waitForPage(VoucherFragment.class);
        final ListView list = (ListView) api.findViewById(R.id.coupons_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        settle();
        return list;
    }

    /** The gift dialog of the first requested prize. */
    private SendGiftDialog openGift() {
        // Waits for the three requested rows; the first is the owned voucher, whose gift button is
        // enabled.
        requestedList(3).getChildAt(0).findViewById(R.id.gift_btn_collapsed).performClick();
        settle();
        return dialog(SendGiftDialog.class);
    }

    /** The requested-prizes list once it shows the given number of rows with their images. */
    private ListView requestedList(final int rows) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list is looked up on every poll, so a list not shown yet just keeps the wait
                // going.
                ListView list = (ListView) api.findViewById(R.id.required_prices_list);
                if (list == null || list.getChildCount() != rows) {
                    return false;
                }
                for (int i = 0; i < rows; i++) {
                    if (((ImageView) list.getChildAt(i).findViewById(R.id.coupon_img)).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        return (ListView) api.findViewById(R.id.required_prices_list);
    }

    private void tab(int index) {
        // The indicator's first child holds one view per tab, so index 0 is the first tab; the tap
        // goes through the indicator's own click handling.
        TabPageIndicator tabs = (TabPageIndicator) api.getCurrentPage().getView().findViewById(R.id.titles);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
    }

    private String balance() {
        return ((TextView) api.findViewById(R.id.balance_tv)).getText().toString();
    }

    /**
     * Only laid-out rows are searched; the match is on the trimmed points text, so 800 finds a row
     * showing 800 with spaces around it. Rows without that text view are skipped.
     */
    private View prizeRow(String points) {
        ListView list = (ListView) api.findViewById(R.id.prices_to_ask_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.coupon_code_tv);
            if (tv != null && points.equals(tv.getText().toString().trim())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * List.toString gives the [500, 800] form the tests compare with.
     */
    private String prizePoints() {
        List<String> points = new ArrayList<String>();
        ListView list = (ListView) api.findViewById(R.id.prices_to_ask_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.coupon_code_tv);
            if (tv != null) {
                points.add(tv.getText().toString().trim());
            }
        }
        return points.toString();
    }

    /**
     * The touch is at the view's vertical middle, and the event is recycled after dispatch.
     */
    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The customer redeems a prize from another device, with the same session. */
    private void otherDeviceRedeems(String prizeCode) throws Exception {
        // Uses the app's current session token, so the server treats the call as the same login.
        String json = "{\"customerId\":\"" + MARIO + "\",\"token\":\"" + SessionDataManager.getInstance().getToken()
                + "\",\"cardNumber\":\"0470100000011\",\"campaignCode\":\"105\",\"catalogCode\":\"SERV1\",\"prizeCode\":\"" + prizeCode + "\"}";
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "loyalty.example/rest/makeRedemption").openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        // With \A as delimiter, next returns the whole answer; the test fails unless it holds the
        // quoted code 000.
        assertTrue(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"000\""));
    }

    /** A call to the loyalty server as another device makes it; the answer's text. */
    private static String rest(String op, String customerId, String token, String fields) throws Exception {
        // The token is left out when null, as for login, which has none yet.
        String json = "{\"customerId\":\"" + customerId + "\"" + (token == null ? "" : ",\"token\":\"" + token + "\"") + "," + fields + "}";
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "loyalty.example/rest/" + op).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes("UTF-8"));
        String answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The answer is the assertion message, shown when it lacks the quoted 000.
        assertTrue(answer, answer.contains("\"000\""));
        return answer;
    }

    private static String sha512(String password) throws Exception {
        // SHA-512 gives 64 bytes; BigInteger drops leading zero digits, so %0128X pads back to 128
        // uppercase hex digits, and a digest starting 0x00 0x1F prints as 001F followed by the
        // rest.
        return String.format("%0128X", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("SHA-512").digest(password.getBytes("UTF-8"))));
    }

    private static RequiredPricesDatasource.RequiredPrice requiredPrice(String type, String code) {
        // A voucher with only its type and code set, enough for the adapter row checks.
        GetVouchersResponse.Voucher voucher = new GetVouchersResponse.Voucher();
        voucher.setVoucherType(type);
        voucher.setVoucherCode(code);
        RequiredPricesDatasource.RequiredPrice prize = new RequiredPricesDatasource.RequiredPrice();
        prize.setVoucher(voucher);
        return prize;
    }

    private static Result decode(BarcodeDialog dialog) throws Exception {
        // The dialog's barcode drawable must be a BitmapDrawable; its pixels are read row by row
        // with a stride equal to the width.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog.getDialog().findViewById(R.id.dialog_barcode_img)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing tries each format it knows and throws NotFoundException if none decodes.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
    }

    private void waitForPage(final Class<?> page) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.isInstance(api.getCurrentPage());
            }
        });
    }

    /**
     * First added fragment of the class anywhere in the fragment tree, parents before their
     * children; none fails the test.
     */
    private <T extends Fragment> T fragment(Class<T> cls) {
        for (Fragment f : fragments(api.getSupportFragmentManager(), cls)) {
            return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The added fragments of the class, in the manager and in its fragments' child managers. */
    private static List<Fragment> fragments(FragmentManager fm, Class<?> cls) {
        List<Fragment> found = new ArrayList<Fragment>();
        // Child managers are searched for every fragment, added or not.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.isAdded()) {
                found.add(f);
            }
            found.addAll(fragments(f.getChildFragmentManager(), cls));
        }
        return found;
    }

    /**
     * Dialog fragments whose dialog exists and is showing now.
     */
    private List<DialogFragment> showingDialogs() {
        List<DialogFragment> dialogs = new ArrayList<DialogFragment>();
        for (Fragment f : fragments(api.getSupportFragmentManager(), DialogFragment.class)) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                dialogs.add((DialogFragment) f);
            }
        }
        return dialogs;
    }

    private void waitForDialogText(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialogText().contains(text);
            }
        });
    }

    /**
     * First showing dialog of the class; none fails the test.
     */
    private <T extends DialogFragment> T dialog(Class<T> cls) {
        for (DialogFragment d : showingDialogs()) {
            if (cls.isInstance(d)) {
                return cls.cast(d);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " showing");
    }

    /** Each showing dialog fragment's class name in brackets, then its texts. */
    private String dialogText() {
        // Empty when no dialog shows, so contains checks fail and waits go on.
        StringBuilder out = new StringBuilder();
        for (DialogFragment d : showingDialogs()) {
            out.append("[").append(d.getClass().getSimpleName()).append("]\n").append(texts(d.getDialog().getWindow().getDecorView()));
        }
        return out.toString();
    }
}
