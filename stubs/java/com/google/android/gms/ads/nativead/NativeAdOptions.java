// Stand-in for the Google Mobile Ads SDK's NativeAdOptions (Google Play services is not on these machines).
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {
        /**
         * This builder takes no options, unlike the SDK's.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
