/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics, Play Services):
 * GoogleAnalytics. Nothing is sent anywhere; trackers and activity starts/stops are only
 * written to the log. Written from the app's calls only.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    static final String TAG = "GAv4";

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        Log.d(TAG, "dispatch period " + seconds + " s");
    }

    public Tracker newTracker(String trackingId) {
        Log.d(TAG, "new tracker " + trackingId);
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        Log.d(TAG, "activity start " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d(TAG, "activity stop " + activity.getClass().getName());
    }
}
