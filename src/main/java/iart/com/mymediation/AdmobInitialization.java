/*
 * Lets several callers share one MobileAds startup: the first call starts it, calls made during
 * startup only join the queue, and the completion listener runs the queue in arrival order. All
 * state lives in static fields, so it is shared by the whole process.
 */
package iart.com.mymediation;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.LinkedList;

/**
 * Initializes the AdMob SDK once per process. Runnables that arrive before initialization has
 * completed wait in a queue and run, in order, when it does; later ones run at once.
 */
public class AdmobInitialization {
    private static String TAG = "AdmobInitialization";
    private static boolean initializing;
    private static boolean initialized;
    private static LinkedList<Runnable> queue = new LinkedList<>();

    public static void initialize(Context context, Runnable runnable) {
        if (initialized) {
            runnable.run();
            return;
        }
        // The runnable is queued before the initializing check, so a caller that arrives during
        // startup is still run by the pending listener.
        queue.addLast(runnable);
        if (initializing) return;
        initializing = true;
        MobileAds.initialize(context.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "AdMob initialized");
                // This flag is set before the queue is drained, so a queued runnable that calls
                // initialize again runs at once instead of joining the queue.
                initialized = true;
                initializing = false;
                while (queue.size() > 0) {
                    queue.pollFirst().run();
                }
            }
        });
    }
}
