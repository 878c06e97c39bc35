// Stand-in for the Google Mobile Ads SDK's InterstitialAd (Google Play services is not on these machines).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenPlaceholderAd;

public class InterstitialAd extends FullScreenPlaceholderAd {

    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Context and adRequest are ignored, and the load always fills; the SDK's load can fail.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        fill(new InterstitialAd(adUnitId), loadCallback);
    }

    public void show(Activity activity) {
        showPlaceholder(activity, null);
    }
}
