/*
 * Works the same way as the AdMob gate, for Audience Network. The first call builds the init
 * settings from the application context and starts initialization. Calls made before it completes
 * only join the queue, and the init listener runs the queue in order.
 */
package iart.com.mymediation;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

import java.util.LinkedList;

/**
 * Initializes the Audience Network SDK once per process. Runnables that arrive before it is ready
 * wait in a queue and run, in order, when it is; later ones run at once. A failed initialization
 * still runs them, so their loads report the error to their own listeners.
 */
public class FANInitialization {
    private static String TAG = "FANInitialization";
    private static boolean initializing;
    private static boolean initialized;
    private static LinkedList<Runnable> queue = new LinkedList<>();

    public static void initialize(Context context, Runnable runnable) {
        if (initialized) {
            runnable.run();
            return;
        }
        // The runnable is queued even while initialization is running, so every caller from before
        // completion is served by the one listener.
        queue.addLast(runnable);
        if (initializing) return;
        initializing = true;
        AudienceNetworkAds.buildInitSettings(context.getApplicationContext())
                .withInitListener(new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
                        Log.d(TAG, "Audience Network initialized: " + initResult.isSuccess());
                        // initialized becomes true whatever isSuccess() reports, so a failed start
                        // is never retried in this process and later runnables run at once.
                        initialized = true;
                        initializing = false;
                        while (queue.size() > 0) {
                            queue.pollFirst().run();
                        }
                    }
                })
                .initialize();
    }
}
