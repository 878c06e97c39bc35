// Stand-in for the Google IMA SDK's ImaSdkFactory (no registry serves the IMA SDK here).
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.util.Log;

public final class ImaSdkFactory {

    private static final String TAG = "ImaSdkFactory";
    private static final ImaSdkFactory instance = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return instance;
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public void initialize(Context context, ImaSdkSettings settings) {
        // Only logs; the settings are ignored and nothing is set up.
        Log.d(TAG, "initialize from " + context.getClass().getSimpleName());
    }
}
