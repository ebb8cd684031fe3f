package it.cytazo.ipetrolifera;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.preference.Preferences;

/**
 * Sets up the singletons every screen relies on and gives static access to the application
 * context.
 */
public class ApiApplication extends Application {

    private static Context sContext;

    private Tracker mTracker;

    /**
     * Set first thing in onCreate, before any class whose static fields read it is loaded.
     */
    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        sContext = this;
        super.onCreate();

        Preferences.getInstance().init(this, getTracker());
        NetworkService.getInstance().setCacheDir(getCacheDir().getAbsolutePath());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The tracker is built on first use and then shared.
     */
    public Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);
        }
        return mTracker;
    }
}
