/*
 * Loads a Facebook Audience Network native banner ad for a banner placement, builds its view, and
 * reports load, error and click events to the NativeAd.Listener given to the constructor. The
 * constructor creates the NativeBannerAd and an SDK listener, then asks FANInitialization to run
 * the load request. When onAdLoaded fires for this wrapper's own ad, and the wrapper is still
 * reachable and not destroyed, populate inflates a NativeAdLayout around the banner layout and
 * fills title, body and call to action. It then registers the views for interaction, and the
 * NativeAdLayout goes to the listener. destroy unregisters the views and destroys the ad.
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import iart.com.mymediation.FANInitialization;
import iart.com.mymediation.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NativeAdFanNativeBanner extends NativeAd {

    private static String TAG = NativeAdFanNativeBanner.class.getSimpleName();

    private Ad ad;
    private NativeBannerAd fbbannernativeAd;
    private ConstraintLayout fbadView;
    private NativeAdListener nativeAdListener;


    public NativeAdFanNativeBanner(Application application, String placementId, int type, final NativeAd.Listener listener) {
        super(application, placementId,type,listener);

        // Type 1 is the banner placement
        if (type!=1) {
            throw new RuntimeException("FANNativeBanner only can be used in a banner placement (ad_type:NATIVE_BANNER)");
        }

        // The SDK listener holds only a weak reference, so a pending load does not keep this
        // wrapper alive. A cleared reference or a set destroyed flag makes onAdLoaded do nothing.
        final WeakReference<NativeAdFanNativeBanner> weakReference = new WeakReference<>(this);

        fbbannernativeAd = new NativeBannerAd(application, placementId);

        nativeAdListener = new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                Log.d(TAG, "Native ad is loaded and ready to be displayed!");

                final NativeAdFanNativeBanner mthis = weakReference.get();

                if (mthis != null && mthis.destroyed == false) {
                    // Ad loaded callback
                    if (mthis.fbbannernativeAd == null || mthis.fbbannernativeAd != ad) {
                        return;
                    }

                    mthis.ad = ad;

                    mthis.populate(ad);
                    // The ad view is the NativeAdLayout that populate() put fbadView in.
                    listener.onAdLoaded((View) fbadView.getParent());
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG,"Banner native ad failed to load: "+adError.getErrorMessage());
                // Errors reach the listener without checking the weak reference or the destroyed
                // flag.
                listener.onError();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                listener.onAdClicked();

                Log.d(TAG, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Native ad impression logged!");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.d(TAG, "Native ad finished downloading all assets.");
            }
        };

        // Loading waits until FANInitialization runs this runnable. nativeAdListener must already
        // be assigned here because it is attached through the load config.
        FANInitialization.initialize(application, new Runnable() {
            @Override
            public void run() {
                // Request an ad
                fbbannernativeAd.loadAd(fbbannernativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            }
        });
    }


    @Override
    public void destroy() {
        super.destroy();
        // The views registered by populate are unregistered before the ad itself is destroyed.
        fbbannernativeAd.unregisterView();
        fbbannernativeAd.destroy();
    }

    /**
     * The parameter is not read; every value comes from fbbannernativeAd. Each call inflates a new
     * NativeAdLayout and replaces fbadView, and the loaded callback reaches the result through
     * fbadView's parent.
     */
    public void populate(Ad unifiedNativeAd) {

        // Crea nativeAdLayout
        NativeAdLayout nativeAdLayout = (NativeAdLayout) LayoutInflater.from(context).inflate(R.layout.ad_fb_nativeadlayout,null);
        int layoutid = R.layout.ad_fb_nativebanner;

        // Unregister last ad
        fbbannernativeAd.unregisterView();

        fbadView = (ConstraintLayout) LayoutInflater.from(context).inflate(layoutid, nativeAdLayout, false);
        nativeAdLayout.addView(fbadView);

        // Add adChoices
        LinearLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
        // The AdOptionsView is tied to both the ad and the NativeAdLayout. The container is
        // cleared first so it holds exactly one options view.
        AdOptionsView adOptionsView = new AdOptionsView(context, fbbannernativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = fbadView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = fbadView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = fbadView.findViewById(R.id.native_ad_media);
        TextView nativeAdBody = fbadView.findViewById(R.id.native_ad_body);
        TextView nativeAdCallToAction = fbadView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(fbbannernativeAd.getAdvertiserName());
        nativeAdBody.setText(fbbannernativeAd.getAdBodyText());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(fbbannernativeAd.hasCallToAction() ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        nativeAdCallToAction.setText(fbbannernativeAd.getAdCallToAction());

        // Register the Title and CTA button to listen for clicks.
        ArrayList<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and call to action are passed as clickable views, and the icon MediaView
        // is passed as the ad's icon view.
        fbbannernativeAd.registerViewForInteraction(
                fbadView,
                nativeAdIcon,
                clickableViews);
    }
}
