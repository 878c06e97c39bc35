// Stand-in for Meta Audience Network's InterstitialAd (no registry serves the Audience Network SDK):
// a load is filled on the main looper; show() reports displayed, then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

    private static final String TAG = "FANInterstitialAd";

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * Always fills and never calls onError, which Audience Network does when there is no fill or
     * the load fails.
     */
    public void loadAd(InterstitialLoadAdConfig loadAdConfig) {
        listener = ((InterstitialAdLoadConfigBuilder) loadAdConfig).listener;
        Log.d(TAG, "loadAd " + placementId);
        post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null)
                    listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Shows no screen: displayed, impression and dismissed are posted back to back, so dismissal
     * follows at once without any user action.
     */
    public boolean show() {
        if (!loaded)
            return false;
        loaded = false;
        Log.d(TAG, "show placeholder ad " + placementId);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onLoggingImpression(InterstitialAd.this);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed)
                    runnable.run();
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public interface InterstitialLoadAdConfig {
    }

    public static class InterstitialAdLoadConfigBuilder implements InterstitialLoadAdConfig {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}
