/*
 * requestOne builds the full-screen and load callbacks, then loads through the AdMob
 * initialization gate. onAdLoaded keeps the ad and attaches the full-screen callback, and
 * onAdShowedFullScreenContent drops it. Both dismissal and a failed show report onAdClosed.
 * isReady only tests whether an ad is held. destroy() detaches the callback from any held ad and
 * marks the instance, so a pending gated load is skipped.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import iart.com.mymediation.AdmobInitialization;

import java.lang.ref.WeakReference;

/**
 * Wraps one AdMob interstitial, with per instance state like the rewarded wrapper. A failed show()
 * is reported to the listener instead of thrown.
 */
public class InterstitialAdmob extends InterstitialBase {

    private static String TAG = "InterstitialAdmob";
    private boolean destroyed = false;
    /**
     * The id is kept here so the constructor can replace it, and the load reads this field.
     */
    private String unit_id;

    private InterstitialAd mInterstitialAd;
    private InterstitialAdLoadCallback interstitialAdLoadCallback;
    private FullScreenContentCallback fullScreenContentCallback;

    public InterstitialAdmob(Activity activity, String unitId, Listener listener) {
        super(activity, unitId, listener);

        this.unit_id = unitId;

        // While a debugger is attached, this fixed unit id replaces the one passed in.
        if (Debug.isDebuggerConnected())
            unit_id = "ca-app-pub-3940256099942544/1033173712";
    }

    @Override
    public void destroy() {
        // The gated runnable checks this flag, so a destroy that comes before initialization
        // completes skips the load.
        destroyed = true;
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(null);
            mInterstitialAd = null;
        }
        interstitialAdLoadCallback = null;
        fullScreenContentCallback = null;

        super.destroy();
    }

    @Override
    public boolean isReady() {
        // Ready exactly while a loaded ad is held. The ad is cleared once shown.
        return mInterstitialAd != null;
    }

    @Override
    public void requestOne() {
        // A new callback is built on every request and attached only in onAdLoaded, so each loaded
        // ad gets the callback of its own request.
        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG, "Ad was dismissed.");
                mListener.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG, "Ad failed to show.");
                // Reported as a close, so callers get the same final event as after a dismissal.
                mListener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "Ad was shown.");
                // The ad is cleared once shown, so isReady turns false and a second show() reports
                // a failure instead of showing the same ad again.
                mInterstitialAd = null;
                mListener.onAdShowed();
            }

            @Override
            public void onAdClicked() {
                mListener.onAdClicked();
            }
        };

        interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(TAG, loadAdError.getMessage());
                // A failed load also drops any ad that the field still held from an earlier
                // request.
                mInterstitialAd = null;
                mListener.onAdFailedToLoad();
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.d(TAG, "onAdLoaded");
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                mListener.onAdLoaded();
            }
        };

        // The weak reference keeps a pending SDK initialization from holding this instance alive.
        final WeakReference<InterstitialAdmob> weakThis = new WeakReference<>(this);

        // The application is passed rather than the activity, and the runnable captures only the
        // weak reference.
        AdmobInitialization.initialize(activity.getApplication(), new Runnable() {
            @Override
            public void run() {
                InterstitialAdmob seff = weakThis.get();
                if (seff != null && !seff.destroyed) {
                    // The load callback is read when the runnable runs; destroy() sets it to null,
                    // and the destroyed check keeps that null from reaching the load.
                    InterstitialAd.load(seff.appContext, seff.unit_id,
                            new AdRequest.Builder().build(), seff.interstitialAdLoadCallback);
                }
            }
        });
    }

    @Override
    public void show() {
        Activity currentActvity = getActivity();

        // Showing needs a held ad and a live activity; if there is no ad, or the activity is
        // finishing or destroyed, show() takes the failure path.
        if (mInterstitialAd != null && currentActvity != null && !currentActvity.isFinishing() && !currentActvity.isDestroyed()) {
            mInterstitialAd.show(currentActvity);
        } else {
            mListener.onAdFailedToLoad();
        }
    }
}
