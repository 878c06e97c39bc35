// Stand-in for the AdMob Mediation Test Suite (Google Play services is not on these machines): there
// are no mediation adapters to inspect, so a launch is only logged.
package com.google.android.ads.mediationtestsuite;

import android.content.Context;
import android.util.Log;

public final class MediationTestSuite {

    private static final String TAG = "MediationTestSuite";

    private MediationTestSuite() {
    }

    public static void launch(Context context) {
        Log.i(TAG, "launch from " + context.getClass().getSimpleName());
    }
}
