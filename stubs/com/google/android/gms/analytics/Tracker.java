// Stand-in for Google Play services' analytics: com.google.android.gms.analytics.Tracker. There is no
// analytics server: each hit is written to the log and nothing is kept.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        Log.i("GAv4", "Hit: " + hit);
    }
}
