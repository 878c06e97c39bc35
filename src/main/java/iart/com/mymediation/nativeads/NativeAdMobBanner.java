/*
 * Shows a Google Mobile Ads banner of LARGE_BANNER size, optionally requested as a collapsible
 * banner anchored at the bottom. The constructor only prepares the listener. The AdView is built,
 * configured and loaded inside the runnable that AdmobInitialization runs, and only if the wrapper
 * is still reachable and not destroyed at that point. The AdView is handed to listener.onAdLoaded
 * right after loadAd is called. Load failures and clicks arrive later through the AdListener.
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;

import iart.com.mymediation.AdmobInitialization;

import java.lang.ref.WeakReference;

public class NativeAdMobBanner extends NativeAd {

    private static String TAG = NativeAdMob.class.getSimpleName();

    public NativeAdMobBanner(Application application, final String placementId, int type,final boolean collapsible, final NativeAd.Listener listener) {
        super(application, placementId,type,listener);

        final WeakReference<NativeAdMobBanner> weakReference = new WeakReference<>(this);

        // While a debugger is attached, the configured unit id is replaced by a fixed one. The
        // runnable reads the field later, so the swap must happen before initialization runs it.
        if (android.os.Debug.isDebuggerConnected()) {
            this.placementId = "ca-app-pub-3940256099942544/2014213617";
        }

        // Only clicks and load failures reach the NativeAd.Listener. The other callbacks just call
        // the superclass or log.
        final AdListener adListener = new AdListener() {

            @Override
            public void onAdClicked() {

                super.onAdClicked();
                listener.onAdClicked();

            }

            @Override
            public void onAdClosed() {

                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.w(TAG,"Failed BannerAdmob: "+adError.getMessage());

                listener.onError();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "Banner ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdSwipeGestureClicked() {
                super.onAdSwipeGestureClicked();
            }
        };

        AdmobInitialization.initialize(application, new Runnable() {
            @Override
            public void run() {
                // Destroyed before initialization completed: no banner is created.
                NativeAdMobBanner mthis = weakReference.get();
                if (mthis == null || mthis.destroyed) return;

                final BaseAdView adView = new AdView(application);

                // The field holds the test unit id while a debugger is attached.
                adView.setAdUnitId(mthis.placementId);
                adView.setAdSize(getAdSize());

                AdRequest ar;

                // With the flag, the request carries AdMobAdapter network extras whose collapsible
                // value is bottom. Without it, a plain request is built.
                if (collapsible) {

                    Bundle extras =
                            new Bundle();
                    extras.putString("collapsible", "bottom");

                    ar =
                            new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build();

                } else {
                    ar = new AdRequest.Builder().build();
                }



                adView.setAdListener(adListener);

                adView.loadAd(ar);

                // The view is reported before any load result, so a caller may attach an AdView
                // whose load still fails; onError can follow later.
                listener.onAdLoaded(adView);

            }
        });

    }

    private boolean isEmpty(String string) {
        if (string==null || string.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * This size is read inside the runnable for every banner this class builds.
     */
    public AdSize getAdSize() {
        return AdSize.LARGE_BANNER;
    }
}
