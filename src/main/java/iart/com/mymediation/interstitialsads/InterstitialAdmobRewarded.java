/*
 * Loads and shows one AdMob rewarded ad and passes its events to the Listener held by the base
 * class. requestOne builds the full-screen and load callbacks, waits for AdmobInitialization to
 * run its Runnable, and then starts the load. A successful load stores the ad and attaches the
 * full-screen callback, and isReady reports whether an ad is held. show hands the ad to a live
 * Activity and forwards any earned reward. The ad is dropped as soon as it is displayed, so each
 * display needs a new requestOne.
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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import iart.com.mymediation.AdmobInitialization;

import java.lang.ref.WeakReference;

public class InterstitialAdmobRewarded extends InterstitialBase {

    private static String TAG = "InterstitialAdmobRewarded";
    /**
     * Set by destroy and read by the initialization Runnable, which skips the load once it is
     * true.
     */
    private boolean destroyed = false;
    private String unit_id;

    /**
     * Non-null only between a successful load and the moment the ad is displayed; isReady and show
     * both test it.
     */
    private RewardedAd mRewardedAd;
    private RewardedAdLoadCallback rewardedAdLoadCallback;
    /**
     * Built in requestOne and attached to the ad on load, so dismissal, show failure and display
     * reach the listener.
     */
    private FullScreenContentCallback fullScreenContentCallback;

    public InterstitialAdmobRewarded(Activity activity, String unitId, Listener listener) {
        super(activity, unitId, listener);

        this.unit_id = unitId;

        // With a debugger attached, the unit id passed in is replaced by a fixed id for every load
        // this instance makes.
        if (Debug.isDebuggerConnected())
            unit_id = "ca-app-pub-3940256099942544/5224354917";

    }

    @Override
    public void destroy() {
        //Necesytamos no permitir la siguiente llamada si la vista del anuncio ya fue destruida
        destroyed = true;
        // Detaching the callback keeps a held ad from calling into this instance, and
        // super.destroy then swaps mListener for one that ignores every event.
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(null);
            mRewardedAd = null;
        }
        if (rewardedAdLoadCallback != null) {
            rewardedAdLoadCallback = null;
        }

        if (fullScreenContentCallback != null) {
            fullScreenContentCallback = null;
        }

        super.destroy();
    }

    @Override
    public boolean isReady(){
        // A failed load or a display sets the ad back to null, so this is false again after
        // either.
        return mRewardedAd != null;
    }


    @Override
    public void requestOne() {
        // Dismissal and show failure both end in onAdClosed, so the caller receives the same
        // closing event either way.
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
                // Clearing the ad once it is on screen makes isReady false, so a second show()
                // takes the failure branch.
                mRewardedAd = null;
                mListener.onAdShowed();
            }
        };

        rewardedAdLoadCallback = new RewardedAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(TAG, loadAdError.getMessage());
                mRewardedAd = null;
                mListener.onAdFailedToLoad();
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                mRewardedAd = rewardedAd;
                // Attaching the callback at load time means the ad already carries it when show()
                // is called.
                mRewardedAd.setFullScreenContentCallback(fullScreenContentCallback);
                Log.d(TAG, "onAdFailedToLoad");
                mListener.onAdLoaded();
            }
        };


        // The Runnable reaches this instance through the weak reference; if the instance is gone
        // or destroyed, no load is started.
        final WeakReference<InterstitialAdmobRewarded> weakThis = new WeakReference<>(this);

        // This reads the activity field, which destroy sets to null, so requestOne has to be
        // called before destroy.
        AdmobInitialization.initialize(activity.getApplication(), new Runnable() {
            @Override
            public void run() {

                InterstitialAdmobRewarded seff = weakThis.get();
                if (seff != null && !seff.destroyed) {
                    RewardedAd.load(seff.appContext, seff.unit_id,
                            new AdRequest.Builder().build(), seff.rewardedAdLoadCallback);
                }

            }
        });

    }

    @Override
    public void show() {
        Activity currentActvity = getActivity();

        // getActivity reads a weak reference, so an Activity that was collected, is finishing or
        // is destroyed takes the else branch, and the listener gets onAdFailedToLoad rather than
        // onAdClosed.
        if (mRewardedAd != null && currentActvity != null && !currentActvity.isFinishing() && !currentActvity.isDestroyed()) {
            mRewardedAd.show(currentActvity, new OnUserEarnedRewardListener() {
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
