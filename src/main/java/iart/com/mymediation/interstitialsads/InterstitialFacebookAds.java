/*
 * Loads and shows one Audience Network interstitial and translates its listener events onto the
 * base Listener. The SDK ad object is created in the constructor. requestOne builds the event
 * listener and, once FANInitialization runs its Runnable, loads the ad with that listener
 * attached. isReady asks the SDK whether the ad is loaded, and show displays it directly.
 */
package iart.com.mymediation.interstitialsads;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import iart.com.mymediation.FANInitialization;

public class InterstitialFacebookAds extends InterstitialBase {

    private static String TAG = "LoadInterstitialAd";

    private InterstitialAd mInterstitialAd;

    private  InterstitialAdListener mInterstitialAdListener;

    public InterstitialFacebookAds(Activity activity, String unitId, Listener listener) {
        super(activity, unitId, listener);

        // Created up front, so isReady and show work on this object even before requestOne.
        mInterstitialAd = new InterstitialAd(activity, unitId);
    }

    @Override
    public void destroy() {
        // The base destroy installs a listener that does nothing before the SDK ad is destroyed,
        // so late events are ignored.
        super.destroy();

        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAdListener = null;
            mInterstitialAd = null;
        }
    }

    @Override
    public boolean isReady(){
        // Reads mInterstitialAd directly, so it depends on destroy not having cleared it.
        return mInterstitialAd.isAdLoaded();
    }


    @Override
    public void requestOne() {
        mInterstitialAdListener =  new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                mListener.onAdShowed();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                mListener.onAdClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Every SDK error is mapped to onAdFailedToLoad.
                mListener.onAdFailedToLoad();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                mListener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                mListener.onAdClicked();
            }

            // Impressions are not forwarded, because the base Listener has no matching event.
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        FANInitialization.initialize(activity.getApplication(), new Runnable() {
            @Override
            public void run() {
                // Copied to a local, so the null check and the load use the same object.
                InterstitialAd interstitialAd =  mInterstitialAd;
                // Destroyed before initialization completed: there is nothing to load.
                if (interstitialAd == null) return;
                InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig()
                .withAdListener(mInterstitialAdListener)
                        .build();

                interstitialAd.loadAd(loadAdConfig);
            }
        });

    }



    @Override
    public void show() {
        // No readiness check is done here; the SDK object is shown as it is.
        mInterstitialAd.show();
    }

}
