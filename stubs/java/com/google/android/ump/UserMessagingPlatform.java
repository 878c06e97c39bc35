// Stand-in for Google's User Messaging Platform UserMessagingPlatform (UMP is part of Google Play services, not on these machines):
// one consent state for the app; no form is ever required, so the form call back comes with no error.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UserMessagingPlatform {

    private static final String TAG = "UserMessagingPlatform";

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null)
            consentInformation = new ConsentInformation();
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        final ConsentForm.OnConsentFormDismissedListener listener) {
        Log.d(TAG, "loadAndShowConsentFormIfRequired: consent status "
                + getConsentInformation(activity).getConsentStatus() + ", no form to show");
        // Whatever the status, even UNKNOWN or REQUIRED, the listener gets null on the main
        // thread; UMP would show a form when consent is REQUIRED.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
