// Stand-in for Google Play services' analytics: com.google.android.gms.analytics.GoogleAnalytics.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** configResId names the tracker's XML configuration; the stand-in only logs hits, so it reads none. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
