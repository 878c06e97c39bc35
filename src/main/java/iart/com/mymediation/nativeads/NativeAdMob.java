/*
 * Loads a Google Mobile Ads native ad through an AdLoader and renders it into a NativeAdView whose
 * inner layout depends on the placement type. The constructor builds the loader with a load
 * listener, a click and failure listener, and default native options, then defers loadAd until
 * AdmobInitialization runs the runnable. On load, if the wrapper is still reachable and not
 * destroyed, populate builds the view, the ad is kept in shownAd and the view goes to the
 * listener. Otherwise the ad is destroyed at once. destroy releases shownAd when one was stored.
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import iart.com.mymediation.AdmobInitialization;
import iart.com.mymediation.R;

import java.lang.ref.WeakReference;

public class NativeAdMob extends NativeAd {

    private static String TAG = NativeAdMob.class.getSimpleName();
    private ConstraintLayout admobadView;
    private com.google.android.gms.ads.nativead.NativeAd shownAd;

    public NativeAdMob(Application application, String placementId, int type, final NativeAd.Listener listener) {
        super(application, placementId,type,listener);

        // The loader's callbacks hold only a weak reference, so a pending load does not keep this
        // wrapper alive.
        final WeakReference<NativeAdMob> weakReference = new WeakReference<>(this);

        final AdLoader adLoader = new AdLoader.Builder(application, this.placementId)
                .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {

                        Log.d(TAG, "Native ad is loaded and ready to be displayed!");

                        final NativeAdMob mthis = weakReference.get();

                        if (mthis != null && mthis.destroyed == false) {
                            // Ad loaded callback
                            View view = mthis.populate(unifiedNativeAd, type);
                            // The ad is stored so destroy can release it.
                            mthis.shownAd = unifiedNativeAd;

                            listener.onAdLoaded(view);
                        } else {
                            // An ad that arrives after the wrapper was collected or destroyed is
                            // released here, because nothing else keeps it.
                            unifiedNativeAd.destroy();
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {

                        super.onAdClicked();
                        listener.onAdClicked();

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        Log.w(TAG,"Failed NativeAdMob: "+adError.getMessage());
                        // Failures reach the listener without checking the destroyed flag.
                        listener.onError();
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build();

        AdmobInitialization.initialize(application, new Runnable() {
            @Override
            public void run() {
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        });

    }

    /**
     * Null and the empty string count alike. The type 2 info-row check in populate relies on this.
     */
    private boolean isEmpty(String string) {
        if (string==null || string.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (shownAd != null) shownAd.destroy();
    }



    /**
     * Inflates a NativeAdView, adds the type-dependent layout as admobadView, and binds each asset
     * view. Missing assets are hidden with GONE so they take no space. For example, a type 0 ad
     * with no body but with a call to action gets the big layout, a hidden body and a visible
     * button.
     */
    public View populate(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd, int adtype) {

        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_admob_nativeadlayout,null);
        // Type 1 uses the banner layout, every other type the big one
        int layoutid = adtype==1 ? R.layout.ad_admob_nativebanner : R.layout.ad_admob_nativebig;
        adView.addView(admobadView = (ConstraintLayout) LayoutInflater.from(context).inflate(layoutid, adView, false));

        TextView headline = admobadView.findViewById(R.id.native_ad_title);
        TextView body = admobadView.findViewById(R.id.native_ad_body);
        TextView callToAction = admobadView.findViewById(R.id.native_ad_call_to_action);
        ImageView icon = admobadView.findViewById(R.id.native_ad_app_icon);


        String title = unifiedNativeAd.getHeadline();
        // The title is registered as the headline view only when present. Otherwise its wrapper
        // view is hidden and no headline view is set.
        if (title!=null && !title.equals("")) {
            admobadView.findViewById(R.id.native_ad_title_fl).setVisibility(View.VISIBLE);
            headline.setText(unifiedNativeAd.getHeadline());
            adView.setHeadlineView(headline);
        } else {
            admobadView.findViewById(R.id.native_ad_title_fl).setVisibility(View.GONE);
        }

        adView.setBodyView(body);

        if (unifiedNativeAd.getBody()==null || unifiedNativeAd.getBody().equals("")) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            body.setText(unifiedNativeAd.getBody());
        }



        adView.setCallToActionView(callToAction);
        // Unlike the title and body, the call to action is hidden only on null, so an empty string
        // still shows the button with no text.
        if (unifiedNativeAd.getCallToAction()==null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        }
        else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            callToAction.setText(unifiedNativeAd.getCallToAction());
        }

        adView.setIconView(icon);
        if (unifiedNativeAd.getIcon()==null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            adView.getIconView().setVisibility(View.VISIBLE);
            ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
        }

        // Type 2 has the small info row and a media view
        if (adtype==2)  {

            // The info row is hidden only when headline, call to action and icon are all missing.
            // For example, an ad with just a body and media shows no row.
            if (isEmpty(unifiedNativeAd.getHeadline()) && isEmpty(unifiedNativeAd.getCallToAction()) && (unifiedNativeAd.getIcon()==null)) {
                View view = adView.findViewById(R.id.small_ad_linearLayout);
                view.setVisibility(View.GONE);

            } else {
                View view = adView.findViewById(R.id.small_ad_linearLayout);
                view.setVisibility(View.VISIBLE);
            }
            // Only type 2 registers a media view.
            adView.setMediaView(admobadView.findViewById(R.id.native_ad_mediaview));
        }

        // This comes after every set*View call, so the ad is bound to the asset views registered
        // above.
        adView.setNativeAd(unifiedNativeAd);

        return adView;

    }
}
