// Stand-in for Google Analytics' CampaignTrackingReceiver (Google Play services is not on these
// machines): logs the install referrer it is given.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    private static final String TAG = "CampaignTrackingReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs the referrer; nothing is stored or reported.
        Log.i(TAG, intent.getAction() + " referrer=" + intent.getStringExtra("referrer"));
    }
}
