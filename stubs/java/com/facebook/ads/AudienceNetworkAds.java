// Stand-in for Meta Audience Network's AudienceNetworkAds (no registry serves the Audience Network SDK):
// initialization completes at once, its listener called on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AudienceNetworkAds {

    private static final String TAG = "AudienceNetworkAds";

    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        buildInitSettings(context).initialize();
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Marks initialization done at once and always reports success on the main looper;
         * Audience Network initializes asynchronously and can report a failure.
         */
        public void initialize() {
            Log.d(TAG, "initialize");
            initialized = true;
            if (listener == null)
                return;
            final InitListener initListener = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInitialized(new InitResult() {
                        @Override
                        public boolean isSuccess() {
                            return true;
                        }

                        @Override
                        public String getMessage() {
                            return "Initialized";
                        }
                    });
                }
            });
        }
    }
}
