/*
 * Runs the app from its launcher against the stub server and checks its web info pages, Welcome
 * page, settings and push handling. Tests move between pages through the Api activity's switch
 * methods or simulated taps, then use settle or waitFor to let queued and network work finish.
 * They then check the current page fragment, the URL its web view last loaded, Preferences, or the
 * subscriptions the stub server recorded. Push tests send the broadcast the system would deliver,
 * start the IntentService the receiver asked for by hand, and wait for a dialog or a notification.
 * The private helpers find fragments in nested child managers and imitate carousel taps through
 * the gesture layout over the pager.
 */
package it.cytazo.ipetrolifera;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.codehaus.jackson.JsonNode;
import server.StubServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.cytazo.ipetrolifera.fragments.BuoniIPFragment;
import it.cytazo.ipetrolifera.fragments.HomeFragment;
import it.cytazo.ipetrolifera.fragments.NewItemDetailFragment;
import it.cytazo.ipetrolifera.fragments.POIFragment;
import it.cytazo.ipetrolifera.fragments.POIMapFragment;
import it.cytazo.ipetrolifera.fragments.SettingsFragment;
import it.cytazo.ipetrolifera.fragments.abstracts.AbstractPageWebFragment;
import it.cytazo.ipetrolifera.net.model.Response.GenericImageDatasourceResponse;
import it.cytazo.ipetrolifera.fragments.loyalty.DiscoverMoreFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.DiscoverMoreSelfFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.DiscoverMoreServitoFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.LoginFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.RegisterFragment;
import it.cytazo.ipetrolifera.fragments.loyalty.WelcomeFragment;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.service.GcmIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 8's jobs from the app's start: web info pages, the Welcome page, settings, push registration and messages. */
public class InfoSettingsPushTest extends AppTest {


    @Test
    public void infoPagesFromHomePromotionsAndCallbacks() {
        startApp();
        settle();
        // tapPromotion moves the pager to item + 1, so index 0 here selects pager position 1. The
        // first promotion opens a detail web page.
        tapPromotion(R.id.viewPager_home_fragment, 0); // "Dettaglio"
        assertTrue(api.getCurrentPage() instanceof NewItemDetailFragment);
        // The expected URL is built from the same promotion data the home page shows, so the check
        // does not depend on the server's ids.
        String id = SessionDataManager.getInstance().getServicesPromotionsInHomepage().get(0).getIdForWebView();
        assertEquals(page("dettaglioServ.html?id=" + id), url(api.getCurrentPage()));

        // Back returns to Home. settle lets the carousel lay out again before the next tap.
        api.onBackPressed();
        settle();
        tapPromotion(R.id.viewPager_home_fragment, 1); // "Scopri Di Piu"
        assertTrue(api.getCurrentPage() instanceof DiscoverMoreFragment);
        // Before any login the tab URL carries logged=false. find checks the top-level fragments
        // and then each one's child fragments, so it reaches the tab wherever the pager adds it.
        assertEquals(page("self.html?logged=false"), url(find(DiscoverMoreSelfFragment.class)));
        ((ViewPager) api.findViewById(R.id.pager)).setCurrentItem(1);
        // settle runs the page change and the second tab's load on the main looper before its URL
        // is read.
        settle();
        assertEquals(page("servito.html?logged=false"), url(find(DiscoverMoreServitoFragment.class)));
        // away and back: the same two tabs, none left over beside them
        api.switchToLoginFragment(true);
        settle();
        api.onBackPressed();
        settle();
        assertTrue(api.getCurrentPage() instanceof DiscoverMoreFragment);
        // added counts recursively and only fragments that are still added. Exactly one of each
        // tab after returning means no second copy was added beside the first.
        assertEquals(1, added(api.getSupportFragmentManager(), DiscoverMoreSelfFragment.class));
        assertEquals(1, added(api.getSupportFragmentManager(), DiscoverMoreServitoFragment.class));

        // These two switch methods each open a fixed web page with no query string.
        api.switchToMillemigliaFragment();
        settle();
        assertEquals(page("alitalia.html"), url(api.getCurrentPage()));
        api.switchToSigmaFragment();
        settle();
        assertEquals(page("sigma.html"), url(api.getCurrentPage()));
    }

    @Test
    public void webPageLinksAreRouted() {
        startApp();
        api.switchToAmazonFragment();
        settle();
        WebView webView = ((AbstractPageWebFragment) api.getCurrentPage()).mWebView;
        android.webkit.WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();

        // A link to another page on the same site returns false, so the web view loads it itself
        // and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, page("other.html")));
        assertNull(Shadows.shadowOf(api).getNextStartedActivity());
        // A page on another host and a PDF download on the app's own host are both handed to the
        // system. Each is consumed (true) and fires an ACTION_VIEW intent whose data is exactly
        // the URL.
        for (String outside : new String[] {"https://www.example.org/offers", page("download/rules.pdf")}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, outside));
            Intent intent = Shadows.shadowOf(api).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(outside, intent.getDataString());
        }
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://buoniip"));
        settle();
        assertTrue(api.getCurrentPage() instanceof BuoniIPFragment);

        api.switchToContactsFragment();
        settle();
        webView = ((AbstractPageWebFragment) api.getCurrentPage()).mWebView;
        assertTrue(Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://closeweb"));
        settle();
        assertTrue(api.getCurrentPage() instanceof HomeFragment);
    }

    @Test
    public void welcomePageFromAHomePromotion() {
        startApp();
        settle();
        // One entry for each Welcome pager item, in order. Item 0 opens a native page, so it is
        // compared by class name. Items 1 and 2 are web pages and are compared by their loaded
        // URL.
        String[] expected = {DiscoverMoreFragment.class.getName(), page("offerteInCorso.html"),
                server.getBaseUrl() + "loyalty.example/customerweb/register?channel=APP"};
        for (int i = 0; i < expected.length; i++) {
            // Each round starts again from Home, because the previous round's tap left the Welcome
            // page.
            api.switchToHomeFragment();
            settle();
            tapPromotion(R.id.viewPager_home_fragment, 2); // "Pagina Benvenuto"
            assertTrue(api.getCurrentPage() instanceof WelcomeFragment);
            // The indicator row has one circle per Welcome page, three in all.
            assertEquals(3, ((ViewGroup) api.findViewById(R.id.linearLayout_container_circle)).getChildCount());
            tapPromotion(R.id.welcom_page_pager, i);
            Fragment shown = api.getCurrentPage();
            assertEquals(expected[i], shown instanceof AbstractPageWebFragment ? url(shown) : shown.getClass().getName());
        }
        // After the loop the register page is current. Back returns to Welcome, whose own login
        // and register buttons are then checked.
        api.onBackPressed();
        settle();
        assertTrue(api.getCurrentPage() instanceof WelcomeFragment);
        api.findViewById(R.id.login_btn).performClick();
        settle();
        assertTrue(api.getCurrentPage() instanceof LoginFragment);
        api.onBackPressed();
        settle();
        api.findViewById(R.id.register_btn).performClick();
        settle();
        assertTrue(api.getCurrentPage() instanceof RegisterFragment);
    }

    @Test
    public void settingsAreStoredAndApplied() {
        startApp();
        // Waits for the start's registration and subscription tasks, so the installation id read
        // next is the one the server will receive.
        backgroundWorkDone();
        String installation = Preferences.getInstance().getInstallationId();
        api.switchToSettingsFragment(false);
        settle();
        ((CheckBox) api.findViewById(R.id.settings_show_traffic)).performClick();
        CheckBox push = (CheckBox) api.findViewById(R.id.settings_enable_notifications);
        // Pushes start enabled.
        assertTrue(push.isChecked());
        push.performClick();
        // Both taps are written to Preferences at once; the page has no separate save step.
        assertTrue(Preferences.getInstance().isTrafficEnabled());
        assertFalse(Preferences.getInstance().arePushNotificationsEnabled(api));

        api.switchToPOIFragment();
        settle();
        assertTrue(api.getCurrentPage() instanceof POIFragment);
        // mapTraffic reaches the map nested in the POI page and reads whether traffic is shown.
        assertTrue(mapTraffic());

        // The next subscription (the app's next start) tells the server the pushes are off.
        api.finish();
        // startApp first destroys the finished activity through finishApp, then starts a fresh one
        // from the launcher.
        startApp();
        backgroundWorkDone();
        // The new subscription has state N and no push token. The token check accepts either a
        // missing field or a JSON null.
        assertEquals("N", server.getSubscriptions().get(installation).get("state").asText());
        JsonNode token = server.getSubscriptions().get(installation).get("pushToken");
        assertTrue(token == null || token.isNull());

        // With the app's notifications off in the system, the box shows the alert and opens the system page.
        Shadows.shadowOf((NotificationManager) api.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        api.switchToSettingsFragment(false);
        settle();
        push = (CheckBox) api.findViewById(R.id.settings_enable_notifications);
        // Pushes were already turned off above. Because the system now blocks notifications, the
        // alert row is shown as well.
        assertFalse(push.isChecked());
        assertEquals(View.VISIBLE, api.findViewById(R.id.settings_notifications_alert).getVisibility());
        // With notifications blocked by the system, the tap opens the app's system detail page
        // (package:it.cytazo.ipetrolifera) instead of changing the setting.
        push.performClick();
        Intent intent = Shadows.shadowOf(api).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:it.cytazo.ipetrolifera", intent.getDataString());
    }

    @Test
    public void pushChoiceSurvivesTheSystemTurningNotificationsOffAndOn() {
        startApp();
        api.switchToSettingsFragment(false);
        settle();
        CheckBox push = (CheckBox) api.findViewById(R.id.settings_enable_notifications);
        assertTrue(push.isChecked());
        NotificationManager notifications = (NotificationManager) api.getSystemService(Context.NOTIFICATION_SERVICE);
        // The user turns the app's notifications off in the system, comes back, then on again.
        Shadows.shadowOf(notifications).setNotificationsEnabled(false);
        // leaveAndReturn takes the activity through pause, stop, restart, start and resume, as a
        // trip to the system settings does.
        leaveAndReturn();
        assertFalse(push.isChecked());
        Shadows.shadowOf(notifications).setNotificationsEnabled(true);
        leaveAndReturn();
        // The stored choice was never turned off: once the system allows notifications again, the
        // box is checked again.
        assertTrue(push.isChecked());
    }

    @Test
    public void tapOnTheHomeCarouselWithNoPromotion() {
        startApp();
        settle();
        // The promotion list is emptied after the start. Leaving Home and coming back then
        // rebuilds the carousel from the empty list.
        SessionDataManager.getInstance().setServicesPromotions(new ArrayList<GenericImageDatasourceResponse.Item>());
        api.switchToSettingsFragment(false);
        settle();
        api.switchToHomeFragment();
        settle();
        // A tap on a carousel with no promotion changes nothing: Home stays current.
        tapCarousel();
        assertTrue(api.getCurrentPage() instanceof HomeFragment);
    }

    @Test
    public void pushRegistrationAtStartAndAfterLoginSentOnlyWhenChanged() {
        startApp();
        // The subscription is sent by a background task at start, so the test waits until the
        // server has recorded one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.getSubscriptions().isEmpty();
            }
        });
        String installation = Preferences.getInstance().getInstallationId();
        JsonNode subscription = server.getSubscriptions().get(installation);
        // The token the server received is the one the app stored. State Y means pushes are on,
        // and there is no customer yet.
        assertEquals(Preferences.getInstance().getNotificationToken(), subscription.get("pushToken").asText());
        assertEquals("Y", subscription.get("state").asText());
        JsonNode customer = subscription.get("customerId");
        assertTrue(customer == null || customer.isNull());

        api.switchToLoginFragment(false);
        settle();
        ((EditText) api.findViewById(R.id.login_id_client_edittext)).setText("20000001");
        ((EditText) api.findViewById(R.id.login_password_edittext)).setText("Mario2024!");
        ((CheckBox) api.findViewById(R.id.login_auto_check_box)).setChecked(true);
        api.findViewById(R.id.login_btn).performClick();
        // After a login with auto-login checked, a new subscription carries the customer id. path
        // gives a missing node rather than null, so the check is false until the field arrives.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                JsonNode sub = server.getSubscriptions().get(Preferences.getInstance().getInstallationId());
                return "20000001".equals(sub.path("customerId").getTextValue());
            }
        });
        // The entry is keyed by installation id, so the new subscription replaced the old one
        // rather than adding a second.
        assertEquals(1, server.getSubscriptions().size());

        // A fresh server has no subscription; the next start's request is unchanged, so it is not sent.
        backgroundWorkDone();
        api.finish();
        server.stop();
        // Restarting the server on the same port keeps the app's configured URL valid and starts
        // with no subscriptions.
        server = StubServer.start(server.getPort());
        startApp();
        backgroundWorkDone();
        assertTrue(server.getSubscriptions().isEmpty());
    }

    /** The push service, which can become unreachable: registering then fails. */
    @Implements(GoogleCloudMessaging.class)
    public static class UnreachablePush {
        /**
         * volatile because the test thread sets it and the AsyncTask thread that calls register
         * reads it.
         */
        static volatile boolean unreachable;
        /**
         * Counts register calls that failed, from any thread.
         */
        static final AtomicInteger failures = new AtomicInteger();

        @Implementation
        protected String register(String... senderIds) throws IOException {
            if (unreachable) {
                failures.incrementAndGet();
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
            return "token-of-this-device";
        }
    }

    @Test
    @Config(shadows = UnreachablePush.class, instrumentedPackages = "com.google.android.gms.gcm")
    public void failedPushRegistrationWaitsBeforeRetrying() throws Exception {
        startApp();
        backgroundWorkDone();
        // With the service reachable, the first registration stores the shadow's fixed token.
        assertEquals("token-of-this-device", Preferences.getInstance().getNotificationToken());
        // The push service is unreachable when the app registers again (as after a login).
        UnreachablePush.unreachable = true;
        try {
            // initNotificationService starts a new registration in the background, which now
            // fails. After half a second exactly one failure has been counted, so the app has not
            // retried within that time.
            api.initNotificationService();
            Thread.sleep(500);
            assertEquals(1, UnreachablePush.failures.get());
        } finally {
            // The flag is static, so it is reset even when the assertion fails.
            UnreachablePush.unreachable = false;
        }
    }

    @Test
    public void pushMessageInFrontAndAsNotification() {
        startApp();
        settle();
        // receivePush returns the service start the receiver asked for. startPushService runs that
        // intent.
        startPushService(receivePush("Nuova offerta"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The IntentService works on its own thread, so the test polls until the app shows
                // the message as a dialog.
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertEquals("Nuova offerta", Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The app in the background: a notification whose tap opens the splash, then the dialog.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "it.cytazo.ipetrolifera", 1, new String[0]);
        // The activity manager now reports the app's process in the background, so the next
        // message is posted as a notification instead.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        Shadows.shadowOf((ActivityManager) api.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        api.finish();
        // No Api activity is left in front to show the message, and finishApp skips the finished
        // activity.
        api = null;
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        startPushService(receivePush("Sconto sul lavaggio"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Shadows.shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
        Notification notification = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        // The notification's content intent holds the intent a tap would launch. It is replayed
        // into the splash, then into Api as startApp does.
        Intent tap = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        api = Robolectric.buildActivity(Api.class, Shadows.shadowOf(splash).getNextStartedActivity()).setup().get();
        settle();
        // The message carried through the tap's intents is shown as a dialog once Api has started.
        assertEquals("Sconto sul lavaggio", Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // With pushes off, the receiver drops the message.
        Preferences.getInstance().setPushNotificationsEnabled(false);
        // With pushes off, the receiver starts no service, so no service start is recorded.
        assertNull(receivePush("Ignorato"));
    }

    /** Sends the push broadcast the system delivers and returns the service start the receiver asked for. */
    private static Intent receivePush(String message) {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing first makes the next started service the one this broadcast causes.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("it.cytazo.ipetrolifera").putExtra("message", message));
        // Delivery happens on the main looper, so idling it runs the receiver before the started
        // service is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Starts the service as the system does; the IntentService handles the intent on its own thread. */
    private static void startPushService(Intent intent) {
        // Checks that the receiver targeted GcmIntentService before starting it.
        assertEquals(GcmIntentService.class.getName(), intent.getComponent().getClassName());
        // create, then startCommand with flags 0 and start id 1, as the system would start the
        // service.
        Robolectric.buildService(GcmIntentService.class, intent).create().startCommand(0, 1);
    }

    private boolean mapTraffic() {
        // The fragment list is copied before it is extended, so the managers' own lists are left
        // unchanged. Children are appended while the index walks forward, which visits every
        // nesting level in breadth-first order.
        java.util.List<Fragment> fragments = new java.util.ArrayList<Fragment>(api.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof POIMapFragment) {
                return ((POIMapFragment) fragments.get(i)).getExtendedMap().isTrafficEnabled();
            }
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        // Fails when no POIMapFragment exists at any level.
        throw new AssertionError("no map shown");
    }

    /** The activity goes to the background (the system settings) and comes back. */
    private void leaveAndReturn() {
        // Reads the controller Robolectric keeps for the activity, as finishApp in AppTest does.
        ActivityController<?> controller = ReflectionHelpers.getField(Shadows.shadowOf(api), "controller");
        controller.pause().stop().restart().start().resume();
        settle();
    }

    /** Waits until the app's AsyncTasks (push registration and subscription) are done. */
    private static void backgroundWorkDone() {
        // The app's AsyncTasks run on this shared pool, so it is idle once nothing is active or
        // queued.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Three rounds: a finished task's result runs on the main looper during settle and can
        // queue another task, which a single pass would miss.
        for (int i = 0; i < 3; i++) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
                }
            });
            settle();
        }
    }

    private String page(String name) {
        // Web pages are served from the stub server under rewards.example/webview/.
        return server.getBaseUrl() + "rewards.example/webview/" + name;
    }

    private static String url(Fragment page) {
        // Reads the last URL the shadow web view was asked to load.
        return Shadows.shadowOf(((AbstractPageWebFragment) page).mWebView).getLastLoadedUrl();
    }

    /**
     * Looks only at the top-level fragments and their direct children, and returns the first match
     * in that order.
     */
    private Fragment find(Class<?> type) {
        for (Fragment fragment : api.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return child;
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** How many fragments of the type are added, in the manager and below it. */
    private static int added(android.support.v4.app.FragmentManager fm, Class<?> type) {
        // Recurses through every child manager. A fragment counts only while it is added.
        int n = 0;
        for (Fragment fragment : fm.getFragments()) {
            n += (type.isInstance(fragment) && fragment.isAdded() ? 1 : 0) + added(fragment.getChildFragmentManager(), type);
        }
        return n;
    }

    /** Swipes the carousel to the item and taps it. */
    private void tapPromotion(int pagerId, int item) {
        ((ViewPager) api.findViewById(pagerId)).setCurrentItem(item + 1, false);
        // The new page is laid out on the next frame, which needs the clock to move.
        for (int i = 0; i < 3; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            // The new page is laid out on the next frame, which needs the clock to move.
            settle();
        }
        // Taps the middle of the gesture layout, so it opens whichever carousel item is now
        // current.
        tapCarousel();
    }

    private void tapCarousel() {
        View gestures = api.findViewById(R.id.viewPager_container_gesture_detector);
        long now = SystemClock.uptimeMillis();
        // Tap coordinates at the centre of the gesture layout.
        float x = gestures.getWidth() / 2f;
        float y = gestures.getHeight() / 2f;
        // The layout tells a tap from a swipe as the touch passes through it to the pager.
        ViewGroup layout = (ViewGroup) gestures;
        // Only onInterceptTouchEvent is called: the layout's own tap detection sees the events,
        // but nothing is dispatched to the pager. A down and an up at the same point 50 ms apart
        // read as a tap.
        layout.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.onInterceptTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the navigation the tap posted.
        settle();
    }
}
