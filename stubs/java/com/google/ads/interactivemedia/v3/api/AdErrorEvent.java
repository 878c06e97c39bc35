// Stand-in for the Google IMA SDK's AdErrorEvent (no registry serves the IMA SDK here).
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {

    AdError getError();

    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
