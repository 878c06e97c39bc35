/*
 * Base class that holds the request inputs and listener shared by the native wrappers.
 * NativeAdBuilder keeps one wrapper at a time and destroys it when its entry fails or when the
 * builder itself is destroyed.
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.content.Context;
import android.view.View;

/**
 * Common state of the native wrappers. Each subclass starts its request in its constructor and
 * reports through the listener; after destroy() a late load is dropped.
 */
public class NativeAd {

    protected Context context;
    protected String placementId;
    protected int type;
    protected Listener listener;
    /**
     * Nothing resets this flag, so a wrapper that has been destroyed stays destroyed.
     */
    protected boolean destroyed = false;

    public interface Listener {
        //Called with the view that shows the ad
        void onAdLoaded(View view);

        void onError();

        void onAdClicked();
    }

    public NativeAd(Application application, String placementId, int type, Listener listener) {
        this.context = application;
        this.placementId = placementId;
        this.type = type;
        this.listener = listener;
    }

    public void destroy() {
        destroyed = true;
    }
}
