/*
 * Runs a fallback chain over the JSON entries of one unit. adNetworkIndex counts the entries
 * tried, and each wrapper gets an EntryListener bound to its own entry number. Only the listener
 * of the latest entry may fill ad_view or move the walk on. An error clears the view, then a step
 * posted to the main Handler destroys that wrapper and resumes the walk; destroyed and
 * removeCallbacksAndMessages stop this after destroy().
 */
package iart.com.mymediation.nativeads;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import iart.com.mymediation.MyMediation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One native placement of a unit. requestOne() walks the unit's entries in MyMediation.mAdsJson
 * and builds the wrapper of the first network entry; an error moves on to the next entry. The ad
 * view exists from construction, so callers can attach it at once; the ad appears in it when it
 * loads.
 */
public class NativeAdBuilder {
    private static String TAG = "NativeAdBuilder";
    // A native ad requested more than an hour ago is too old to show.
    private static final long TIMEOUT_MILLIS = 60 * 60 * 1000;

    private Application application;
    private String unit_id;
    private int ad_type;
    private boolean collapsible;
    private int adNetworkIndex;
    private long request_time;
    private boolean destroyed;
    private NativeAd mNativeAd;
    private FrameLayout ad_view;
    private Handler handler = new Handler(Looper.getMainLooper());

    public NativeAdBuilder(Application application, String unit_id, int ad_type, boolean collapsible) {
        this.application = application;
        this.unit_id = unit_id;
        this.ad_type = ad_type;
        this.collapsible = collapsible;
        ad_view = new FrameLayout(application);
    }

    public void requestOne() {
        // Each new request restarts the walk at entry 0 and restarts the clock that isTimedOut
        // reads.
        request_time = SystemClock.elapsedRealtime();
        adNetworkIndex = 0;
        requestNextNetwork();
    }

    /**
     * Entries that are not networks, or name an unknown network, or whose wrapper refuses the ad
     * type, are skipped. Past the last entry the placement stays empty.
     */
    private void requestNextNetwork() {
        while (!destroyed && MyMediation.mAdsJson != null) {
            // The index is incremented before the entry is read, so while an entry's wrapper runs,
            // adNetworkIndex - 1 equals that entry's number. For example, a non-network entry 0
            // followed by admob_native at entry 1 leaves the index at 2, with entry 1 current.
            final int entry = adNetworkIndex++;
            try {
                JSONObject arrayObject = MyMediation.mAdsJson.getJSONArray(unit_id).getJSONObject(entry);
                if (!arrayObject.getString("type").equals("network")) continue;
                JSONObject network_object = arrayObject.getJSONObject("data");
                String ad_unit_id = network_object.getString("unit_id");
                NativeAd.Listener listener = new EntryListener(entry);
                switch (network_object.getString("ad_network")) {
                    case "admob_native":
                        mNativeAd = new NativeAdMob(application, ad_unit_id, ad_type, listener);
                        return;
                    case "admob_banner":
                        mNativeAd = new NativeAdMobBanner(application, ad_unit_id, ad_type, collapsible, listener);
                        return;
                    case "admob_inline_adaptive":
                        mNativeAd = new NativeAdMobInlineAdaptive(application, ad_unit_id, ad_type, listener);
                        return;
                    case "facebook_native_banner":
                        mNativeAd = new NativeAdFanNativeBanner(application, ad_unit_id, ad_type, listener);
                        return;
                    // An unknown ad_network falls through the switch, and the loop moves on to the
                    // next entry.
                    default:
                        //This adnetwork not exists
                }
            } catch (JSONException e) {
                Log.d(TAG, "No more native entries for " + unit_id + ": " + e);
                return;
            } catch (RuntimeException e) {
                Log.w(TAG, "Native entry " + entry + " of " + unit_id + " refused: " + e);
            }
        }
    }

    /**
     * Reports of one entry's wrapper. Only the entry being tried may show its ad or move on.
     */
    private class EntryListener implements NativeAd.Listener {
        private int entry;

        EntryListener(int entry) {
            this.entry = entry;
        }

        private boolean isCurrent() {
            // Once the index has moved past an entry, that entry's wrapper fails this check.
            return !destroyed && entry == adNetworkIndex - 1;
        }

        @Override
        public void onAdLoaded(View view) {
            if (!isCurrent()) return;
            ad_view.removeAllViews();
            ad_view.addView(view);
        }

        @Override
        public void onError() {
            if (!isCurrent()) return;
            ad_view.removeAllViews();
            // Posted, because a wrapper may report from inside its own constructor.
            handler.post(() -> {
                // The check is repeated because destroy() or a new walk may have run between the
                // post and this step.
                if (!isCurrent()) return;
                if (mNativeAd != null) mNativeAd.destroy();
                mNativeAd = null;
                requestNextNetwork();
            });
        }

        @Override
        public void onAdClicked() {
            Log.d(TAG, "Native ad clicked: " + unit_id);
        }
    }

    public View getAdView() {
        return ad_view;
    }

    public boolean isTimedOut() {
        // Measured from the last requestOne on the elapsed-time clock; before any request,
        // request_time is 0.
        return SystemClock.elapsedRealtime() - request_time > TIMEOUT_MILLIS;
    }

    public void destroy() {
        destroyed = true;
        // Removing pending posts keeps a queued retry from creating a wrapper after destroy.
        handler.removeCallbacksAndMessages(null);
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }
}
