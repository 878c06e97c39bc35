// Stand-in for the Google Mobile Ads SDK's RewardedAd (Google Play services is not on these machines).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenPlaceholderAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenPlaceholderAd {

    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Context and adRequest are ignored, and the load always fills; the SDK's load can fail.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        fill(new RewardedAd(adUnitId), loadCallback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        showPlaceholder(activity, onUserEarnedRewardListener);
    }
}
