// Stand-in for the Google Mobile Ads SDK's RewardedInterstitialAd (Google Play services is not on these machines).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenPlaceholderAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedInterstitialAd extends FullScreenPlaceholderAd {

    private RewardedInterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Context and adRequest are ignored, and the load always fills, whereas the SDK's load can
     * fail.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback loadCallback) {
        fill(new RewardedInterstitialAd(adUnitId), loadCallback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        showPlaceholder(activity, onUserEarnedRewardListener);
    }
}
