// Stand-in for the Google IMA SDK's AdEvent (no registry serves the IMA SDK here).
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    AdEventType getType();

    enum AdEventType {
        /**
         * Only four of the IMA SDK's event types are defined here.
         */
        ALL_ADS_COMPLETED,
        CLICKED,
        COMPLETED,
        SKIPPED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
