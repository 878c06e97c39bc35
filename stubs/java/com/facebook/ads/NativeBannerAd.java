// Stand-in for Meta Audience Network's NativeBannerAd (no registry serves the Audience Network SDK):
// a load is filled on the main looper with one plain placeholder ad whose advertiser name names
// its placement; clicks on the registered views reach the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeBannerAd implements Ad {

    private static final String TAG = "FANNativeBannerAd";

    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeBannerAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /**
     * Always fills and never calls onError, unlike Audience Network when there is no fill.
     */
    public void loadAd(NativeLoadAdConfig loadAdConfig) {
        listener = ((NativeAdLoadConfigBuilder) loadAdConfig).listener;
        Log.d(TAG, "loadAd " + placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed)
                    return;
                loaded = true;
                if (listener != null) {
                    listener.onMediaDownloaded(NativeBannerAd.this);
                    listener.onAdLoaded(NativeBannerAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdvertiserName() {
        return loaded ? "Placeholder ad: " + placementId : null;
    }

    public String getAdBodyText() {
        return loaded ? "A placeholder in place of a served ad." : null;
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    /**
     * The icon view is ignored, and the impression is reported at once on registering, whereas
     * Audience Network logs it when the ad is seen on screen.
     */
    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
        unregisterView();
        registeredViews.addAll(clickableViews);
        for (View clickable : registeredViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "clicked " + placementId);
                    if (listener != null)
                        listener.onAdClicked(NativeBannerAd.this);
                }
            });
        }
        if (listener != null)
            listener.onLoggingImpression(this);
    }

    public void unregisterView() {
        for (View clickable : registeredViews)
            clickable.setOnClickListener(null);
        registeredViews.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        destroyed = true;
        loaded = false;
    }

    public interface NativeLoadAdConfig {
    }

    public static class NativeAdLoadConfigBuilder implements NativeLoadAdConfig {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return this;
        }
    }
}
