package iart.com.mymediation.interstitialsads;

import android.app.Activity;
import android.os.Debug;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import iart.com.mymediation.AdmobInitialization;

import java.lang.ref.WeakReference;

/**
 * Wraps one app open ad. The loaded ad and the listener are static, so a newer instance replaces
 * what an older one loaded, and show callbacks go to the listener of the instance most recently
 * constructed or requested.
 */
public class InterstitialAdmobAppOpen extends InterstitialBase {


    private static String TAG = "InterstitialAdmobAppOpen";
    private String unit_id;

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private boolean destroyed = false;
    private boolean is_ready = false;
    static public AppOpenAd appOpenAd;
    static public boolean loaded;

    static public Listener mStaticListener;

    public InterstitialAdmobAppOpen(Activity activity, String unitId, Listener listener) {
        super(activity, unitId, listener);
        mStaticListener = listener;
        this.unit_id = unitId;

        // While a debugger is attached, this fixed unit id replaces the one passed in. The base
        // class still keeps the passed id in unitId.
        if (Debug.isDebuggerConnected())
            unit_id = "ca-app-pub-3940256099942544/9257395921";

    }

    @Override
    public void destroy() {
        //Necesytamos no permitir la siguiente llamada si la vista del anuncio ya fue destruida
        destroyed = true;
        // Detaching the show callback stops a later dismissal from reaching the static listener
        // through this ad.
        if (appOpenAd != null) {
            appOpenAd.setFullScreenContentCallback(null);
            appOpenAd = null;
        }
        if (loadCallback != null) {
            loadCallback = null;
        }

        super.destroy();
    }

    @Override
    public boolean isReady() {
        // A shown, dismissed or failed ad is no longer held, so it is not ready.
        return is_ready && appOpenAd != null;
    }

    @Override
    public void requestOne() {
        // A dismissal clears the static listener, so each request sets it again.
        mStaticListener = mListener;

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {

                        super.onAdLoaded(ad);
                        Log.d(TAG, "App Open Ad Loaded");

                        // is_ready is only ever set to true. Once the ad has been consumed,
                        // isReady() and show() rely on the appOpenAd null check instead.
                        is_ready = true;

                        appOpenAd = ad;

                        mListener.onAdLoaded();

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.d(TAG, "Ad failed to load. Error Code " + loadAdError.getMessage() + "- " + loadAdError.getCode());

                        appOpenAd = null;
                        mListener.onAdFailedToLoad();
                    }
                };

        // The weak reference keeps a pending SDK initialization from holding this instance alive.
        // The load is skipped if the instance was collected or destroyed in the meantime.
        final WeakReference<InterstitialAdmobAppOpen> weakThis = new WeakReference<>(this);

        AdmobInitialization.initialize(activity.getApplication(), new Runnable() {
            @Override
            public void run() {

                InterstitialAdmobAppOpen seff = weakThis.get();
                if (seff != null && !seff.destroyed)
                    AppOpenAd.load(seff.appContext, seff.unit_id, new AdRequest.Builder().build(), loadCallback);

            }
        });

    }


    @Override
    public void show() {

        // Both checks throw instead of notifying the listener, so callers must check isReady()
        // before calling show().
        if (!is_ready)
            throw new RuntimeException("Call request method and check if ad is ready before try showing");

        if (appOpenAd == null)
            throw new RuntimeException("Calling appopenad empty. Probably before used");


        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.w("AppOpenDemo", "onAppOpenAdClosed");
                mStaticListener.onAdClosed();

                mStaticListener = null;
                // Clearing the ad makes each loaded ad show at most once. A second show() then
                // throws until a new load completes.
                appOpenAd = null;

            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                appOpenAd = null;
                // Reported as a close, so the caller gets the same final event as after a dismissal.
                if (mStaticListener != null) mStaticListener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }
        };

        // The callback is attached before the activity check, so it stays set even when show()
        // then throws.
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);

        Activity activityContext = getActivity();
        if (activityContext == null || activityContext.isFinishing() || activityContext.isDestroyed())
            throw new RuntimeException("Activity is null or finishing when trying to show app open ad");

        appOpenAd.show(activityContext);

    }

}
