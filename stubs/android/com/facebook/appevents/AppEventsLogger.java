package com.facebook.appevents;

import android.app.Application;

/**
 * Stand-in for the Facebook SDK's app-event logger, which can't run here: it only counts the
 * activations that the app reports, and sends nothing.
 */
public class AppEventsLogger {

    private static int activeCount;

    public static void activateApp(Application application) {
        activeCount++;
    }

    public static void deactivateApp(Application application) {
        activeCount--;
    }
}
