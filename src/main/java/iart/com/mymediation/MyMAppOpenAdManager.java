/*
 * Holds at most one AppOpenAd per instance. loadAd starts a load through the AdMob initialization
 * gate, and showAdIfAvailable shows the held ad over a listed activity. The full-screen callbacks
 * then clear that ad and load the next one. isLoadingAd and a non-null appOpenAd keep two loads
 * from overlapping, and destroyed stops every pending step.
 */
package iart.com.mymediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Arrays;

/**
 * Keeps one app open ad loaded for its unit and shows it when the app returns to the foreground on
 * a listed screen. After each show, or a failed show, the next ad is loaded.
 */
public class MyMAppOpenAdManager {
    private static String TAG = "MyMAppOpenAdManager";
    private String unit_id;
    private Context appContext;
    private AppOpenAd appOpenAd;
    private boolean isLoadingAd;
    private boolean destroyed;
    public boolean isShowingAd;

    public MyMAppOpenAdManager(String unit_id) {
        this.unit_id = unit_id;
    }

    public void loadAd(Context context) {
        // The context is stored before the guard, so the dismissal callbacks, which get no
        // activity, can reload with it.
        appContext = context.getApplicationContext();
        // A call made during a load, or while an ad is held, does nothing, so at most one request
        // is ever in flight.
        if (destroyed || isLoadingAd || appOpenAd != null) return;
        isLoadingAd = true;
        AdmobInitialization.initialize(appContext, new Runnable() {
            @Override
            public void run() {
                // The gate may run this long after the call, so a destroy() in between cancels the
                // load.
                if (destroyed) return;
                AppOpenAd.load(appContext, unit_id, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        Log.d(TAG, "App open ad loaded");
                        isLoadingAd = false;
                        // isLoadingAd is cleared even after destroy(), but in that case the ad is
                        // dropped rather than kept.
                        if (!destroyed) appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, "App open ad failed to load: " + loadAdError.getMessage());
                        isLoadingAd = false;
                    }
                });
            }
        });
    }

    /**
     * Shows the loaded ad over activity when its class simple name is in activity_names. With no
     * ad loaded yet, a load starts for the next time.
     */
    public void showAdIfAvailable(@NonNull Activity activity, String[] activity_names) {
        // Matching uses the simple class name only, so {"MainActivity"} matches an activity of
        // that name in any package.
        if (isShowingAd || destroyed || !Arrays.asList(activity_names).contains(activity.getClass().getSimpleName())) {
            return;
        }
        if (appOpenAd == null) {
            loadAd(activity);
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The ad must be cleared before loadAd is called, because loadAd returns early
                // while appOpenAd is set.
                appOpenAd = null;
                isShowingAd = false;
                loadAd(appContext);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG, "App open ad failed to show: " + adError.getMessage());
                appOpenAd = null;
                isShowingAd = false;
                loadAd(appContext);
            }
        });
        // The flag is set before show(), so a second foreground event during the show is ignored.
        isShowingAd = true;
        appOpenAd.show(activity);
    }

    public void destroy() {
        destroyed = true;
        if (appOpenAd != null) {
            appOpenAd.setFullScreenContentCallback(null);
            appOpenAd = null;
        }
    }
}
