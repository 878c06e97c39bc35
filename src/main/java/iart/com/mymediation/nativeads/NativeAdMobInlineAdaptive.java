/*
 * Shows a Google Mobile Ads MEDIUM_RECTANGLE banner wrapped in a NativeAdView inflated from the
 * native ad layout. The AdView is created and configured in the constructor and kept in a field so
 * destroy can release it. The listener is attached and the request sent only once
 * AdmobInitialization runs the runnable. On each onAdLoaded, if the wrapper is still reachable and
 * not destroyed, populate moves the AdView into a new wrapper, and that wrapper goes to the
 * listener.
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.os.Debug;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;

import iart.com.mymediation.AdmobInitialization;
import iart.com.mymediation.R;

import java.lang.ref.WeakReference;

public class NativeAdMobInlineAdaptive extends NativeAd {
    private static String TAG = NativeAdMob.class.getSimpleName();
    private ConstraintLayout admobadView;
    private AdView adView;

    public NativeAdMobInlineAdaptive(Application application, String placementId, int type, final NativeAd.Listener listener) {
        super(application, placementId,type,listener);

        // The AdView's listener holds only a weak reference, so a loading ad does not keep this
        // wrapper alive.
        final WeakReference<NativeAdMobInlineAdaptive> weakReference = new WeakReference<>(this);

        Debug.isDebuggerConnected();

        // The final local is captured by the listener and the runnable. The field holds the same
        // object for destroy.
        final AdView adView = new AdView(application);

        this.adView = adView;
        adView.setAdUnitId(this.placementId);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        final AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "Native ad is loaded and ready to be displayed!");

                final NativeAdMobInlineAdaptive mthis = weakReference.get();

                // The callback is ignored once the wrapper is collected or destroyed. The AdView
                // stays where it is.
                if (mthis != null && mthis.destroyed == false) {
                    // Ad loaded callback

                    listener.onAdLoaded(mthis.populate(adView));
                }
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.w(TAG,"Failed NativeAdMob: "+adError.getMessage());
                // Failures reach the listener without checking the destroyed flag.
                listener.onError();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }
        };


        AdmobInitialization.initialize(application, new Runnable() {
            @Override
            public void run() {


                AdRequest enqueueAdRequest = new AdRequest.Builder().build();

                // The listener is attached just before loading, so no callback can arrive before
                // initialization runs the runnable.
                adView.setAdListener(adListener);
                adView.loadAd(enqueueAdRequest);
            }
        });
    }


    @Override
    public void destroy() {
        super.destroy();
        adView.destroy();
    }



    /**
     * Receives the same AdView held in the field and returns a new NativeAdView container that
     * holds it.
     */
    public View populate(AdView adView) {

        NativeAdView nav = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_admob_nativeadlayout,null);

        // A view can have only one parent. On a refresh the same AdView loads again, so it first
        // leaves the layout of the previous populate.
        if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        nav.addView(adView);

        return nav;

    }
}
