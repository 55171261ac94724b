/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics, Play Services): Tracker.
 * Keeps the app name, version and screen name it is given and logs every hit together with
 * them; nothing is sent anywhere. Written from the app's calls only.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private String mAppName;
    private String mAppVersion;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(GoogleAnalytics.TAG, "hit " + hit + " screen=" + mScreenName
                + " app=" + mAppName + " " + mAppVersion + " tracker=" + mTrackingId);
    }
}
