/*
 * Loads and shows one AdMob rewarded interstitial ad and passes its events to the Listener held by
 * the base class. requestOne builds the full-screen callback and the load callback, then waits for
 * AdmobInitialization to run its Runnable before calling RewardedInterstitialAd.load. On success
 * the ad is stored with the full-screen callback attached, and isReady reports whether one is
 * held. show needs that ad and a live Activity and forwards an earned reward to the listener.
 * Because the ad is cleared once displayed, every display needs its own requestOne. destroy sets a
 * flag, so a load that has not started yet is skipped.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.os.Debug;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import iart.com.mymediation.AdmobInitialization;

import java.lang.ref.WeakReference;

public class InterstitialAdmobRewardedInterstitial extends InterstitialBase {

    /**
     * The tag is the same string the rewarded class uses, so log lines from both classes appear
     * under one tag.
     */
    private static String TAG = "InterstitialAdmobRewarded";
    /**
     * Written by destroy and checked inside the initialization Runnable, so a destroyed instance
     * starts no load.
     */
    private boolean destroyed = false;
    private String unit_id;

    /**
     * Holds the ad from onAdLoaded until it is shown or fails to load; both paths set it to null.
     */
    private RewardedInterstitialAd mRewardedIntersitialAd;
    private RewardedInterstitialAdLoadCallback rewardedAdLoadCallback;
    /**
     * Kept as a field so onAdLoaded can attach the same callback to whichever ad arrives.
     */
    private FullScreenContentCallback fullScreenContentCallback;

    public InterstitialAdmobRewardedInterstitial(Activity activity, String unitId, Listener listener) {
        super(activity, unitId, listener);

        this.unit_id = unitId;

        // When a debugger is attached, the unit id given to the constructor is replaced by a fixed
        // id.
        if (Debug.isDebuggerConnected())
            unit_id = "ca-app-pub-3940256099942544/5354046379";

    }

    @Override
    public void destroy() {
        //Necesytamos no permitir la siguiente llamada si la vista del anuncio ya fue destruida
        destroyed = true;
        // The callback is removed before the ad is dropped, so a held ad cannot report events to
        // this instance after destroy.
        if (mRewardedIntersitialAd != null) {
            mRewardedIntersitialAd.setFullScreenContentCallback(null);
            mRewardedIntersitialAd = null;
        }
        if (rewardedAdLoadCallback != null) {
            rewardedAdLoadCallback = null;
        }

        if (fullScreenContentCallback != null) {
            fullScreenContentCallback = null;
        }

        // The base destroy clears the Activity reference and installs a listener whose methods do
        // nothing, so later callbacks are silent.
        super.destroy();
    }

    @Override
    public boolean isReady() {
        // True from a successful load until the ad is displayed.
        return mRewardedIntersitialAd != null;
    }


    @Override
    public void requestOne() {
        // A show failure is reported as onAdClosed, the same as a dismissal, so callers wait for
        // only one end event.
        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                Log.d(TAG, "Ad was dismissed.");
                mListener.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Log.d(TAG, "Ad failed to show.");
                mListener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "Ad was shown.");
                super.onAdShowedFullScreenContent();
                // Nulling the ad at display time means a repeated show() goes to the failure
                // branch instead of reusing the ad.
                mRewardedIntersitialAd = null;
                mListener.onAdShowed();
            }
        };

        rewardedAdLoadCallback = new RewardedInterstitialAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(TAG, loadAdError.getMessage());
                mRewardedIntersitialAd = null;
                mListener.onAdFailedToLoad();
            }

            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                mRewardedIntersitialAd = rewardedAd;
                // The full-screen callback is attached as soon as the ad arrives, before show()
                // can be called.
                mRewardedIntersitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                Log.d(TAG, "onAdFailedToLoad");
                mListener.onAdLoaded();
            }
        };


        // If the instance has been collected or destroyed when initialization finishes, the
        // Runnable does nothing.
        final WeakReference<InterstitialAdmobRewardedInterstitial> weakThis = new WeakReference<>(this);

        // The activity field is cleared by destroy, so this call requires requestOne to run before
        // destroy.
        AdmobInitialization.initialize(activity.getApplication(), new Runnable() {
            @Override
            public void run() {

                InterstitialAdmobRewardedInterstitial seff = weakThis.get();
                if (seff != null && !seff.destroyed) {
                    RewardedInterstitialAd.load(seff.appContext, seff.unit_id,
                            new AdRequest.Builder().build(), seff.rewardedAdLoadCallback);
                }

            }
        });

    }

    @Override
    public void show() {
        Activity currentActvity = getActivity();

        // The Activity comes from a weak reference and must still be alive. If it or the ad is
        // missing, the listener is told onAdFailedToLoad instead of being shown anything.
        if (mRewardedIntersitialAd != null && currentActvity != null && !currentActvity.isFinishing() && !currentActvity.isDestroyed()) {
            mRewardedIntersitialAd.show(currentActvity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    if (mListener != null)
                        mListener.onRewardedEarned();
                }
            });

        } else {
            //TODO es posible que el activity sea incorrecto, realizar algun tipo de log warning
            mListener.onAdFailedToLoad();
        }
    }

}
