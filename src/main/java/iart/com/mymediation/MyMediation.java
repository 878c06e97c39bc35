/*
 * Holds the process-wide ad configuration, manages its one-time asynchronous load, and runs the
 * app-open ad shown when the app returns to the foreground. init queues listeners while a single
 * MyMediationDataParse task runs under a 15-second timer. Success stores the unit configuration
 * and cap table and notifies every queued listener, while failure or timeout fails them all. The
 * interstitial code reads mAdsJson, cap_secs and the last-show times kept here.
 * startMoveToForegroundAd registers activity and process lifecycle observers that share
 * currentActivity and appOpenAdManager, and stopMoveToForegroundAd removes them.
 */
package iart.com.mymediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.ads.mediationtestsuite.MediationTestSuite;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMediation {
    /**
     * Maps each unit id to its ordered entry array. It is null until a load succeeds.
     */
    public static JSONObject mAdsJson;
    /**
     * Maps each unit id to a cap in seconds, which MyMInterstitial.requestOne reads.
     */
    public static JSONObject cap_secs;
    /**
     * Per unit, the epoch seconds of the last interstitial show.
     */
    public static ArrayMap<String, Long> last_request_timeseconds = new ArrayMap<>();
    /**
     * True while a load is in flight, so further init calls only queue their listener.
     */
    public static boolean initializing;
    /**
     * Once true it stays true, so init answers later listeners at once.
     */
    public static boolean initialized;
    /**
     * Set by the timer. A parse result that arrives after it is discarded.
     */
    public static boolean is_timed_out;
    private static Handler timeout_handler;
    /**
     * Listeners waiting for the current load. The queue is emptied on success, failure or timeout.
     */
    private static LinkedList<InitListener> queue = new LinkedList<>();
    private static MyMAppOpenAdManager appOpenAdManager;
    private static DefaultLifecycleObserver mDefaultLifecycleObserver;
    private static Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    private static WeakReference<Activity> currentActivity;
    private static String TAG = "MyMediation";
    public static boolean is_showing_interstitial = false;
    /**
     * init is called only from the callback passed to AdmobInitialization.initialize, so
     * configuration loading starts after that step calls back.
     */
    public static void forceInitAdmob(@NonNull Activity activity, @NonNull InitListener init_listener){
        Application application = activity.getApplication();

        AdmobInitialization.initialize(activity, new Runnable() {
            @Override
            public void run() {
                MyMediation.init(application, init_listener);
            }
        });
    }

    /**
     * Listeners are answered in arrival order. Example: three calls during one load share a single
     * task, and all three get onInitialized on success. After a failure or timeout, initializing
     * is false, so the next call starts a new load.
     */
    public static void init(@NonNull Application application, @NonNull InitListener init_listener) {
        if (initialized) {
            init_listener.onInitialized();
        } else {
            queue.addLast(init_listener);

            if(!initializing){
                initializing = true;
                is_timed_out = false;
                timeout_handler = new Handler(Looper.getMainLooper());
                // After 15000 ms an unfinished load fails every queued listener and clears
                // initializing, which allows a retry.
                timeout_handler.postDelayed(() -> {
                    Log.e(TAG, "MyMediation data loading timed out");
                    if (!initialized) {
                        is_timed_out = true;
                        initializing = false;
                        failPending();
                    }
                }, 15000);
                myMediationDataParserInit(application);
            }
        }
    }

    /**
     * Returns 0 for a unit never shown, so a cap difference computed against it equals the whole
     * current epoch time and no cap applies.
     */
    public static Long getLastRequestTimeSecond(String ad_unit_id){
        if(last_request_timeseconds.containsKey(ad_unit_id)){
            return last_request_timeseconds.get(ad_unit_id);
        }
        else{
            return 0L;
        }
    }

    public static void setLastRequestTimeSecond(String ad_unit_id, Long current_time){
        last_request_timeseconds.put(ad_unit_id, current_time);
    }

    /**
     * Both callbacks cancel the timer first, so it cannot fail the listeners a second time.
     */
    private static void myMediationDataParserInit(@NonNull Application application) {
        AsyncTask<String, String, MyMediationDataParse.InternalObject> task =
                new MyMediationDataParse(application, application.getPackageName(), new MyMediationDataParse.OnRemoteDownloadedListener() {
                    @Override
                    public void onFail() {
                        Log.d(TAG, "MyMediation parsing failed");
                        initializing = false;
                        if (timeout_handler != null) {
                            timeout_handler.removeCallbacksAndMessages(null);
                            timeout_handler = null;
                        }
                        failPending();
                    }

                    @Override
                    public void onSuccess(JSONObject ads, JSONObject cap_secs_json) {
                        Log.d(TAG, "MyMediation parsing Success");
                        if (timeout_handler != null) {
                            timeout_handler.removeCallbacksAndMessages(null);
                            timeout_handler = null;
                        }
                        // The timer has already failed the listeners, so the late result is
                        // dropped and mAdsJson stays unset.
                        if(is_timed_out){
                            initialized = false;
                            initializing = false;
                            failPending();
                            return;
                        }
                        mAdsJson = ads;
                        cap_secs = cap_secs_json;
                        initialized = true;
                        initializing = false;
                        while (queue.size() > 0) {
                            queue.pollFirst().onInitialized();
                        }
                    }
                });

        Log.d(TAG, "Starting myMediationParsing async");
        task.execute();
    }

    /**
     * Listeners get onFailed in queue order, and the queue is empty afterwards.
     */
    private static void failed() {
        while (queue.size() > 0) {
            queue.pollFirst().onFailed();
        }
    }

    public static void launchAdmobMediationTestSuite(Context context){
        MediationTestSuite.launch(context);
    }

    static void failPending() {
        MyMediation.failed();
    }

    public interface InitListener {
        void onInitialized();

        void onFailed();
    }

    static String getTag(){
        return TAG;
    }

    static void setTimeoutHandler(Handler handler){
        timeout_handler = handler;
    }
    static Handler getTimeoutHandler(){
        return timeout_handler;
    }

    static LinkedList getQueue(){
        return queue;
    }

    static MyMAppOpenAdManager getAppOpenAdManager(){
        return appOpenAdManager;
    }

    static WeakReference getCurrentActivity(){
        return currentActivity;
    }

    static void setCurrentActivity(WeakReference weakReference){
        currentActivity = weakReference;
    }

    /**
     * Proceeds only when the first entry for unit_id is a network entry whose ad_network is
     * admob_app_open. Any other shape, or a JSON error, returns without registering anything.
     * ad_units is handed on to showAdIfAvailable.
     */
    public static void startMoveToForegroundAd(@NonNull Application application, String[] ad_units, String unit_id){
        String ad_unit_id;
        try {
            if(MyMediation.mAdsJson == null) return;
            JSONArray direct_ads_array = MyMediation.mAdsJson.getJSONArray(unit_id);
            JSONObject arrayObject = direct_ads_array.getJSONObject(0);
            if(!arrayObject.getString("type").equals("network")){
                return;
            }
            JSONObject network_object = arrayObject.getJSONObject("data");
            if(!network_object.getString("ad_network").equals("admob_app_open")){
                return;
            }

            ad_unit_id = network_object.getString("unit_id");
            Log.d(TAG, "Admob app open ad found!");
        }
        catch (JSONException e){
            Log.e(TAG, e.toString());
            return;
        }

        // A second start first undoes the registrations and the manager of the one before.
        stopMoveToForegroundAd(application);

        // Process-level observer whose onStart fires when the app's first activity becomes
        // visible. It shows the ad on the activity last recorded by the activity callbacks.
        mDefaultLifecycleObserver = new DefaultLifecycleObserver(){
            @Override
            public void onCreate(@NonNull LifecycleOwner owner) {
            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
            }

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
            }

            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
            }

            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                Activity current_activity = null;
                WeakReference weakReference = MyMediation.getCurrentActivity();
                if(weakReference != null){
                    current_activity = (Activity) weakReference.get();
                }
                if(current_activity != null){
                    MyMAppOpenAdManager afManager = MyMediation.getAppOpenAdManager();
                    if(afManager != null){
                        afManager.showAdIfAvailable(current_activity, ad_units);
                    }
                }
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
            }
        };

        mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            // Records each started activity as the ad target, except while the app-open ad is
            // showing, so an activity started then does not replace the target.
            @Override
            public void onActivityStarted(Activity activity) {
                MyMAppOpenAdManager afManager = MyMediation.getAppOpenAdManager();
                if(afManager != null){
                    if(!afManager.isShowingAd){
                        MyMediation.setCurrentActivity(new WeakReference<>(activity));
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }
        };

        // The callbacks and the manager exist before the process observer is added. Adding it
        // while the process is already started delivers onStart at once, and that call needs the
        // manager.
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        appOpenAdManager = new MyMAppOpenAdManager(ad_unit_id);
        appOpenAdManager.loadAd(application);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(mDefaultLifecycleObserver);
    }

    /**
     * Each part is removed only if it is registered, and is then nulled, so a second call or a
     * call before any start does nothing.
     */
    public static void stopMoveToForegroundAd(@NonNull Application application){
        if(mDefaultLifecycleObserver != null){
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(mDefaultLifecycleObserver);
            mDefaultLifecycleObserver = null;
        }
        if(mActivityLifecycleCallbacks != null){
            application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            mActivityLifecycleCallbacks = null;
        }
        if(appOpenAdManager != null){
            appOpenAdManager.destroy();
            appOpenAdManager = null;
        }
    }

}
