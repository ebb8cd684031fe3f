package it.cytazo.ipetrolifera;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import it.cytazo.ipetrolifera.preference.Preferences;
import server.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: a fresh server from stubs/ for every test (on one port, which the
 * ipetrolifera.server setting names), the app's singletons and stored preferences cleared, and helpers that start the
 * app from its launcher and wait for its background work, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;
    private static int port;

    protected Api api;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            port = server.getPort();
        } else {
            server.stop();
            server = StubServer.start(port);
        }
        // Set for every test: a test run in a sandbox of its own has a server of its own.
        System.setProperty("ipetrolifera.server", "http://127.0.0.1:" + port + "/");
        clear(SessionDataManager.class, "_instance");
        clear(WarRoom.class, "_instance");
        // Preferences keeps the store it was first given: each test starts from an empty one.
        clear(Preferences.class, "instance");
        ApiApplication application = (ApiApplication) RuntimeEnvironment.getApplication();
        Preferences.getInstance().init(application, application.getTracker());
    }

    /**
     * Closes the app as the device does once it is finished: under Robolectric finish() alone leaves
     * the activity running, with its pages' handlers and its loading wheel's timer, which would go on
     * posting to the main looper in the tests that follow.
     */
    @After
    public void finishApp() {
        if (api != null && !api.isDestroyed()) {
            ((ActivityController<?>) ReflectionHelpers.getField(Shadows.shadowOf(api), "controller")).pause().stop().destroy();
        }
    }

    private static void clear(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Starts the launcher as the device does and returns the main activity once it shows a page. */
    protected Api startApp() {
        finishApp();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("it.cytazo.ipetrolifera", SplashScreenActivity.class.getName());
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        ActivityController<Api> controller = Robolectric.buildActivity(Api.class, next).setup();
        api = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return api.getCurrentPage() != null && !(api.getCurrentPage() instanceof it.cytazo.ipetrolifera.fragments.LoadingFragment);
            }
        });
        return api;
    }

    /** Runs the main looper, letting the network threads work, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                runDueTasks();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Runs the main looper's due tasks, a bounded number: a page that animates for as long as it is
     * shown (the private area's prize slideshow) keeps the looper busy, as on a device.
     */
    protected static void runDueTasks() {
        for (int i = 0; i < 2000 && !Shadows.shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Lets pending work finish: the main looper runs until nothing has been posted for a while
     * (or for a bounded time on an animated page). */
    protected static void settle() {
        for (int quiet = 0, round = 0; quiet < 10 && round < 300; round++) {
            quiet = Shadows.shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            runDueTasks();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every text the view tree shows, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String pageText(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
