/*
 * Loads one full-screen ad for a configured unit and shows it on demand. It walks that unit's
 * entry list in MyMediation.mAdsJson. requestOne applies a per-unit cap, then requestNextNetwork
 * builds an InterstitialBase for the current entry and starts its load. Each asynchronous load
 * failure comes back through mInterstitialBaseListener and moves on to the next entry, until one
 * loads or the list runs out. The request chain, the optional timeout and the callbacks all share
 * the is_failed, is_loaded and is_timedout flags. show needs a loaded instance, and destroy
 * releases the dialog, timer, instance and listeners.
 */
package iart.com.mymediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import iart.com.mymediation.interstitialsads.InterstitialAdmob;
import iart.com.mymediation.interstitialsads.InterstitialAdmobAppOpen;
import iart.com.mymediation.interstitialsads.InterstitialAdmobRewarded;
import iart.com.mymediation.interstitialsads.InterstitialAdmobRewardedInterstitial;
import iart.com.mymediation.interstitialsads.InterstitialBase;
import iart.com.mymediation.interstitialsads.InterstitialDirectAds;
import iart.com.mymediation.interstitialsads.InterstitialFacebookAds;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMInterstitial {
    /**
     * The caller's listener. It hears the outcome of the whole chain of entries, not of each
     * entry.
     */
    private Listener requestListener;
    /**
     * Position in the unit's entry array of the next entry to try. requestOne resets it to 0 and
     * every entry examined advances it by one, so an asynchronous failure resumes at the following
     * entry.
     */
    private int adNetworkIndex;
    /**
     * Held weakly so this object does not keep the Activity alive. Once the Activity is collected,
     * requestNextNetwork stops and showAlertDialogWithAutoDismiss returns.
     */
    private WeakReference<Activity> activityRef;
    private String unit_id;
    /**
     * Set when the list is exhausted, the configuration is missing or malformed, or the timeout
     * fires. It ends the walk loop in requestNextNetwork.
     */
    private boolean is_failed;
    private boolean is_loaded;
    /**
     * Set only by the timeout runnable. After that, a late onAdLoaded is ignored and
     * requestNextNetwork returns at once.
     */
    private boolean is_timedout;
    private Handler timeout_handler;
    private AlertDialog alertDialog;
    private static String TAG = "MyMInterstitial";

    public MyMInterstitial(Activity activity, String unit_id, Listener listener) {
        activityRef = new WeakReference<>(activity);
        is_timedout = false;
        is_failed = false;
        is_loaded = false;
        this.unit_id = unit_id;
        setAdListener(listener);
    }

    private Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Each loop pass reads entry adNetworkIndex. A "network" entry builds the matching adapter,
     * and an unknown ad_network leaves base null, so the loop tries the next entry. A "direct"
     * entry picks one campaign. Running past the end makes getJSONObject throw, which sets
     * is_failed. Example: for entries [unknown network, admob], the first pass leaves base null
     * with the index at 1. The second pass builds InterstitialAdmob with the index at 2, so a
     * later load failure reads index 2 and ends the chain.
     */
    private void requestNextNetwork() {
        Activity activity = getActivity();
        if (activity == null || is_timedout) {
            return;
        }
        InterstitialBase base = null;
        // Walk the configured entries in order until one yields an ad instance or all fail
        while (base == null && !is_failed) {
            try {
                if (MyMediation.mAdsJson == null) {
                    is_failed = true;
                } else {
                    JSONArray interstitialArray = MyMediation.mAdsJson.getJSONArray(unit_id);
                    JSONObject arrayObject = interstitialArray.getJSONObject(adNetworkIndex);
                    if (arrayObject.getString("type").equals("network")) {

                        JSONObject network_object = arrayObject.getJSONObject("data");
                        String ad_network = network_object.getString("ad_network");
                        String ad_unit_id = network_object.getString("unit_id");
                        switch (ad_network) {
                            case "facebook_interstitial":
                                base = new InterstitialFacebookAds(activity, ad_unit_id, mInterstitialBaseListener);
                                Log.d(TAG, "Trying to load facebook adnetwork");
                                break;
                            case "admob":
                                base = new InterstitialAdmob(activity, ad_unit_id, mInterstitialBaseListener);
                                break;
                            case "admob_app_open":
                                base = new InterstitialAdmobAppOpen(activity, ad_unit_id, mInterstitialBaseListener);
                                break;
                            case "admob_rewarded":
                                base = new InterstitialAdmobRewarded(activity, ad_unit_id, mInterstitialBaseListener);
                                break;
                            case "admob_rewarded_interstitial":
                                base = new InterstitialAdmobRewardedInterstitial(activity, ad_unit_id, mInterstitialBaseListener);
                                break;
                            default:
                                //This adnetwork not exists
                        }
                    } else if (arrayObject.getString("type").equals("direct")) {
                        JSONArray direct_array = arrayObject.getJSONArray("data");
                        if (direct_array.length() > 0) {
                            // A random index in [0, length), so with three campaigns each call
                            // picks 0, 1 or 2.
                            int pos = new Random().nextInt(direct_array.length());
                            JSONObject selected_campaign_object = (JSONObject) direct_array.get(pos);
                            base = new InterstitialDirectAds(activity, selected_campaign_object, mInterstitialBaseListener);
                        } else {
                            Log.d(TAG, "Empty direct campaigns");
                            is_failed = true;
                        }
                    } else {
                        Log.d(TAG, "Empty data. No network neither direct");
                        is_failed = true;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                is_failed = true;
            }

            adNetworkIndex += 1;
        }

        if (base != null) {
            // The adapter from the previous entry or request is destroyed before it is replaced,
            // so only one adapter is held at a time.
            if (mInterstitialInstance != null) {
                mInterstitialInstance.destroy();
            }
            mInterstitialInstance = base;
            // Loading is asynchronous. Its result arrives through mInterstitialBaseListener, whose
            // onAdFailedToLoad calls this method again.
            base.requestOne();
        }

        if (is_failed) {
            // On a final failure the pending timeout is cancelled, so the caller is not told of
            // failure a second time.
            if (timeout_handler != null) {
                timeout_handler.removeCallbacksAndMessages(null);
            }
            if (requestListener != null) {
                requestListener.onAdFailedToLoad();
            }
        }
    }

    /**
     * The adapter currently loading, loaded or shown. It is null until the first entry is built
     * and after destroy.
     */
    private InterstitialBase mInterstitialInstance;
    private InterstitialBase.Listener mInterstitialBaseListener;

    public interface Listener {
        void onAdLoaded();

        void onAdFailedToLoad();

        void onAdClosed();

        void onRewardedEarned();
    }

    /**
     * The adapter callback object is rebuilt here, but its methods read requestListener when they
     * run, so replacing the listener also redirects adapters already built.
     */
    public void setAdListener(Listener listener) {
        requestListener = listener;
        mInterstitialBaseListener = new InterstitialBase.Listener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {
                // Clears the process-wide flag that show set.
                MyMediation.is_showing_interstitial = false;
                if(requestListener != null){
                    requestListener.onAdClosed();
                }
            }

            @Override
            public void onRewardedEarned() {
                if(requestListener != null){
                    requestListener.onRewardedEarned();
                }
            }

            @Override
            public void onAdFailedToLoad() {
                // An adapter's failure moves the chain to the next entry instead of reaching the
                // caller.
                requestNextNetwork();
            }

            @Override
            public void onAdLoaded() {
                // A finished load stops the timer. If the timer already fired, the caller has been
                // told of failure and this late ad is not reported.
                if (timeout_handler != null) timeout_handler.removeCallbacksAndMessages(null);
                if (is_timedout) return;
                is_loaded = true;
                if(requestListener != null){
                    requestListener.onAdLoaded();
                }
            }

            @Override
            public void onAdShowed() {

            }
        };
    }

    /**
     * The cap comes from MyMediation.cap_secs; a missing key or a null table leaves it at 0, which
     * never blocks. Example: with a cap of 60 and the last show stamped at 1000, a request at 1030
     * gives 30 < 60 and reports failure without loading. At 1060 the difference is 60, which is
     * not below 60, so loading starts.
     */
    public void requestOne(){
        int interstitial_cap_secs = 0;
        try {
            interstitial_cap_secs = MyMediation.cap_secs.getInt(unit_id);
        }
        catch (JSONException | NullPointerException ignored) {
        }

        long current_time_seconds = System.currentTimeMillis() / 1000;
        long secondsFromLast = current_time_seconds - MyMediation.getLastRequestTimeSecond(unit_id);
        if(secondsFromLast < interstitial_cap_secs){
            Log.d(TAG, "Cap time " + interstitial_cap_secs + " applied(diff:"+secondsFromLast+"). Don't loaded ad");
            requestListener.onAdFailedToLoad();
        }
        else{
            Log.d(TAG, "Cap time " + interstitial_cap_secs + " don't applied(diff:"+secondsFromLast+"), loading ad");
            adNetworkIndex = 0;
            // A new request starts clean of an earlier failure or timeout.
            is_failed = false;
            is_timedout = false;
            requestNextNetwork();
        }
    }

    /**
     * The timer runs on the main looper; a timeout of 5 gives 5000 ms. If it fires first, it marks
     * the request timed out and failed so the chain stops, then reports failure.
     */
    public void requestOneWithTimeout(int timeout_seconds){
        // The timer of an earlier request is cancelled, so only this request's timer can fire.
        if (timeout_handler != null) timeout_handler.removeCallbacksAndMessages(null);
        timeout_handler = new Handler(Looper.getMainLooper());
        timeout_handler.postDelayed(() -> {
            is_timedout = true;
            is_failed = true;
            Log.d(TAG, "Interstitial loading timed out");
            requestListener.onAdFailedToLoad();
        }, timeout_seconds * 1000);
        requestOne();
    }

    /**
     * Needs both is_loaded, set by onAdLoaded, and the adapter's own readiness. show clears
     * is_loaded.
     */
    public boolean isLoaded() {
        return is_loaded && mInterstitialInstance.isReady();
    }

    public void show() {
        show(false);
    }

    /**
     * Shows a non-cancelable progress dialog, then 3000 ms later dismisses it and shows the ad.
     * new Handler() binds to the looper of the calling thread.
     */
    public void showAlertDialogWithAutoDismiss(){
        Activity activity = getActivity();
        if (activity == null || mInterstitialInstance == null) {
            return;
        }
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        builder.setView(R.layout.show_interstitial_progress_dialog)
                .setCancelable(false);
        alertDialog = builder.show();
        new Handler().postDelayed(() -> {
            // After destroy the adapter is null, so the delayed show is skipped.
            if (mInterstitialInstance == null) return;
            try{
                if(alertDialog != null && alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
            }
            catch (Exception e){
                Log.e(TAG, e.toString());
            }
            show(false);
        }, 3000);
    }

    /**
     * Stamps the show time that requestOne's cap reads and sets the global showing flag. This
     * happens before either path, so in the dialog path the stamp precedes the actual show by 3000
     * ms.
     */
    public void show(boolean show_alert_dialog_with_auto_dismiss) {
        long current_time_seconds = System.currentTimeMillis() / 1000;
        MyMediation.setLastRequestTimeSecond(unit_id, current_time_seconds);
        MyMediation.is_showing_interstitial = true;
        if(show_alert_dialog_with_auto_dismiss){
            showAlertDialogWithAutoDismiss();
        }
        else{
            mInterstitialInstance.show();
            // A shown adapter is spent, so isLoaded stays false until a new request loads again.
            is_loaded = false;
        }
    }

    /**
     * Cancelling the timer keeps it from reporting after destroy. With activityRef cleared,
     * getActivity returns null, so a later request chain stops before building any adapter.
     */
    public void destroy() {
        if (alertDialog != null) {
            try {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error dismissing alert dialog: " + e.toString());
            }
            alertDialog = null;
        }

        if (timeout_handler != null) {
            timeout_handler.removeCallbacksAndMessages(null);
            timeout_handler = null;
        }

        if (mInterstitialInstance != null) {
            mInterstitialInstance.destroy();
            mInterstitialInstance = null;
        }

        mInterstitialBaseListener = null;
        requestListener = null;
        activityRef = null;
        is_loaded = false;
        is_failed = false;
        is_timedout = false;
    }
}
