// Stand-in for media3's IMA extension ImaAdsLoader (no registry serves media3-exoplayer-ima): a real
// media3 AdsLoader. Each ad tag is answered by one placeholder ad that has already completed: the
// ads media source gets a playback state with no ad groups, so the content plays (and ends) as
// usual, and the app's AdEvent.AdEventListener hears ALL_ADS_COMPLETED.
package androidx.media3.exoplayer.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.media3.common.AdPlaybackState;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import java.io.IOException;

@UnstableApi
public final class ImaAdsLoader implements AdsLoader {

    private static final String TAG = "ImaAdsLoader";

    private final AdEvent.AdEventListener adEventListener;
    private final boolean debugModeEnabled;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImaAdsLoader(Builder builder) {
        adEventListener = builder.adEventListener;
        debugModeEnabled = builder.debugModeEnabled;
    }

    /** The placeholder ad has no position to follow, so the player is not needed. */
    @Override
    public void setPlayer(@Nullable Player player) {
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The types are ignored here, while media3's loader records them and turns them into the MIME
     * types it offers IMA.
     */
    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, final Object adsId,
                      AdViewProvider adViewProvider, final EventListener eventListener) {
        if (debugModeEnabled)
            Log.d(TAG, "start, ad tag " + adTagDataSpec.uri);
        handler.post(new Runnable() {
            @Override
            public void run() {
                eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (debugModeEnabled)
                    Log.d(TAG, "ALL_ADS_COMPLETED");
                if (adEventListener != null)
                    adEventListener.onAdEvent(new AdEvent() {
                        @Override
                        public AdEventType getType() {
                            return AdEventType.ALL_ADS_COMPLETED;
                        }
                    });
            }
        });
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }

    public static final class Builder {
        private AdEvent.AdEventListener adEventListener;
        private boolean debugModeEnabled;

        public Builder(Context context) {
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        /** The placeholder ad never fails, so this listener has nothing to hear. */
        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            return this;
        }

        /**
         * The settings are dropped here, while media3's loader hands them to the IMA SDK it sets
         * up.
         */
        public Builder setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
            return this;
        }

        public Builder setDebugModeEnabled(boolean debugModeEnabled) {
            this.debugModeEnabled = debugModeEnabled;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(this);
        }
    }
}
