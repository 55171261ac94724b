/*
 * Stand-in for the Facebook SDK (com.facebook.appevents): AppEventsLogger. Only logs that the
 * app was activated; nothing is sent anywhere. Written from the app's calls only.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.i("FacebookAppEvents", "activateApp " + context.getClass().getName());
    }
}
