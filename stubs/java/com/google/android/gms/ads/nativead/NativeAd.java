// Stand-in for the Google Mobile Ads SDK's NativeAd (Google Play services is not on these machines):
// one plain placeholder ad whose headline names its ad unit; it has no icon.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class NativeAd {

    private final String adUnitId;

    public NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Placeholder ad: " + adUnitId;
    }

    public String getBody() {
        return "A placeholder in place of a served ad.";
    }

    public String getCallToAction() {
        return "Open";
    }

    /**
     * Always null here; the SDK returns the ad's icon when it has one.
     */
    public Image getIcon() {
        return null;
    }

    /** The placeholder holds no resources to release. */
    public void destroy() {
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
