// Stand-in part, not an SDK class (Google Play services is not on these machines): what the
// placeholder app open, interstitial, rewarded and rewarded interstitial ads share. A load is
// filled on the main looper; show() reports shown (and the reward, when a reward listener is
// given), then dismissed; an ad shows once.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenPlaceholderAd {

    private static final String TAG = "FullScreenPlaceholderAd";

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected FullScreenPlaceholderAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Every load here is filled by one main-looper post and no request is sent, so
     * onAdFailedToLoad is never called; the SDK's load can fail.
     */
    protected static <AdT extends FullScreenPlaceholderAd> void fill(final AdT ad, final AdLoadCallback<AdT> loadCallback) {
        Log.d(TAG, "load " + ad.getClass().getSimpleName() + " " + ad.getAdUnitId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(ad);
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    protected void showPlaceholder(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (shown) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (fullScreenContentCallback != null)
                        fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                                new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                }
            });
            return;
        }
        shown = true;
        Log.d(TAG, "show placeholder ad " + adUnitId + " over " + activity.getClass().getSimpleName());
        // Nothing is drawn over the activity: shown, impression and reward come in one posted task
        // and dismissal in the next, where the SDK waits for the user to close the ad.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdShowedFullScreenContent();
                    fullScreenContentCallback.onAdImpression();
                }
                if (rewardListener != null)
                    rewardListener.onUserEarnedReward(new RewardItem() {
                        @Override
                        public int getAmount() {
                            return 1;
                        }

                        @Override
                        public String getType() {
                            return "reward";
                        }
                    });
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                if (fullScreenContentCallback != null)
                    fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
