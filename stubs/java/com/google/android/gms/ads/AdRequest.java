// Stand-in for the Google Mobile Ads SDK's AdRequest (Google Play services is not on these machines).
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only the per-adapter network extras, with no getNetworkExtrasBundle getter, unlike the
 * Mobile Ads SDK.
 */
public class AdRequest {

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        networkExtras = builder.networkExtras;
    }

    @Override
    public String toString() {
        return "AdRequest{networkExtras=" + networkExtras + "}";
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
