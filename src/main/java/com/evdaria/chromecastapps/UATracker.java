/*
 * Sends tracking events through Firebase Analytics from one shared instance, so callers log an
 * event with two strings.
 */
package com.evdaria.chromecastapps;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's tracking events to Firebase Analytics: the category is the event name and the
 * action goes in its "action" parameter.
 */
public class UATracker {
    private static final String TAG = "UATracker";
    private static UATracker instance;
    private final FirebaseAnalytics firebaseAnalytics;

    private UATracker(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Synchronized so two threads can't build two instances. Only the application context is
     * passed on, and later calls ignore their context.
     */
    public static synchronized UATracker getInstance(Context context) {
        if (instance == null) {
            instance = new UATracker(context.getApplicationContext());
        }
        return instance;
    }

    public void trackAction(String category, String action) {
        Bundle params = new Bundle();
        params.putString("action", action);
        firebaseAnalytics.logEvent(category, params);
    }
}
