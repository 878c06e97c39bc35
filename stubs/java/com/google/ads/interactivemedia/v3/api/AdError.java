// Stand-in for the Google IMA SDK's AdError (no registry serves the IMA SDK here).
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {

    public AdError(String message) {
        super(message);
    }
}
