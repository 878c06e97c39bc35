/*
 * Plays a preroll ad through ExoPlayer with the IMA ads loader, then hands off to
 * VideoDetailsActivity with the same article and link extras. onCreate reads the extras and builds
 * the loader. onStart or onResume builds the player and attaches the loader and view, and onStop
 * or onPause tears them down, split by API level. Ad events, ad errors, the player reaching its
 * ended state and the back key all lead to finishAndStartVideoDetails, which launches the details
 * screen and finishes this one. The player field doubles as the live-or-released flag that
 * releasePlayer and onResume test.
 */
package com.evdaria.chromecastapps.atv;

import static android.os.Build.VERSION_CODES.M;

import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.ima.ImaAdsLoader;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;
import androidx.multidex.MultiDex;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.evdaria.chromecastapps.Models.AppArticleModel;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.UILApplication;

import java.util.List;

/**
 * VideoAdActivity - plays an IMA ad on Android TV before opening the video details screen
 */
@UnstableApi
public class VideoAdActivity extends LeanbackActivity implements Player.Listener, AdErrorEvent.AdErrorListener {

    private static final String TAG = "VideoAdActivity";
    private static final int AD_TIMEOUT_MS = 15000; // 15 seconds
    private static final int CLOSE_BUTTON_DELAY_MS = 5000; // 5 seconds
    /**
     * Ad tag that initializePlayer parses into the media item's ads configuration; the IMA loader
     * requests the ad from it.
     */
    private static final String AD_TAG_URL = "https://pubads.g.doubleclick.net/gampad/ads?iu=/YOUR_NETWORK_CODE/YOUR_AD_UNIT&description_url=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.example.app&tfcd=0&npa=0&sz=400x300%7C640x480&gdfp_req=1&unviewed_position_start=1&output=vast&env=vp&impl=s&correlator=&vad_type=nonlinear&ott_placement=2";


    /**
     * Built once in onCreate and handed to every player that initializePlayer builds; only
     * onDestroy releases it.
     */
    private ImaAdsLoader adsLoader;
    /**
     * Created lazily by getImaSdkSettings, so SDK initialization and the loader builder share one
     * settings object.
     */
    private ImaSdkSettings imaSdkSettings;
    /**
     * Read from the launching intent in onCreate and forwarded unchanged to the details screen;
     * either may be null when its extra is absent.
     */
    private AppArticleModel article;
    private String link;
    private Handler handler = new Handler();
    private Runnable timeoutRunnable;

    /**
     * Null whenever no player is live; releasePlayer and onResume both test it to decide what to
     * do.
     */
    private ExoPlayer player;
    private PlayerView playerView;
    private Button closeButton;


    /**
     * Every exit path ends here. It forwards link and article under the same extra keys
     * VideoDetailsActivity reads, and finishes this activity so back from the details screen does
     * not land on the ad again.
     */
    private void finishAndStartVideoDetails() {
        handler.removeCallbacks(timeoutRunnable);

        Intent intent = new Intent(this, VideoDetailsActivity.class);
        intent.putExtra("link", link);
        intent.putExtra("AppArticleModel", article);
        startActivity(intent);
        finish();
    }

    /**
     * Returns null when there is no intent, no extras or nothing under "AppArticleModel"; onCreate
     * treats null as missing data.
     */
    private AppArticleModel getArticleFromIntent(Intent intent) {
        AppArticleModel article = null;
        if(intent != null) {
            if(intent.getExtras() != null) {
                Bundle b = intent.getExtras();
                if(b == null) return null;
                article = b.getParcelable("AppArticleModel");
            }
        }
        return article;
    }

    /**
     * Creates the settings on first call only, so onCreate passes the same instance to
     * ImaSdkFactory.initialize and to the loader builder.
     */
    private ImaSdkSettings getImaSdkSettings() {
        if (imaSdkSettings == null) {
            imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
        }
        return imaSdkSettings;
    }

    /**
     * Same lookup as getArticleFromIntent, for the "link" string; null when any level is absent.
     */
    private String getLinkFromIntent(Intent intent) {
        String link = null;
        if(intent != null) {
            if(intent.getExtras() != null) {
                Bundle b = intent.getExtras();

                if(b == null) return null;
                link = b.getString("link");
            }
        }
        return link;
    }

    /**
     * Needs adsLoader and playerView from onCreate. Each call builds a fresh player, and the
     * lifecycle methods pair it with releasePlayer so the previous one is gone first.
     */
    private void initializePlayer() {
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this);
        
        // The IMA ads loader is used for every ads configuration, with playerView as the ad view provider
        DefaultMediaSourceFactory defaultMediaSourceFactory =
                new DefaultMediaSourceFactory(dataSourceFactory)
                        .setLocalAdInsertionComponents(
                                config -> adsLoader,
                                playerView);

        // The media source factory built above is what routes the item's ads configuration to the
        // IMA loader.
        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(defaultMediaSourceFactory)
                .build();
        
        playerView.setPlayer(player);
        // Registers this screen's Player.Listener, whose onPlaybackStateChanged ends the preroll.
        player.addListener(this);

        // The loader gets the player before prepare, so it has a player when the ads media source
        // starts it during preparation.
        adsLoader.setPlayer(player);

        // Create media item with ad tag URL
        Uri adTagUri = Uri.parse(AD_TAG_URL);
        // The content URI is empty; only the ads configuration carries a real address, so what
        // plays comes from the ad tag.
        MediaItem mediaItem =
                new MediaItem.Builder()
                        .setUri(Uri.EMPTY)
                        .setAdsConfiguration(new MediaItem.AdsConfiguration.Builder(adTagUri).build())
                        .build();
        
        // prepare starts loading, which makes the loader request the ad tag; playWhenReady then
        // starts the ad as soon as it is buffered, with no user action.
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * The loader and the view are detached before the player is released. The player field is
     * nulled so later calls from ad events and lifecycle callbacks do nothing. The loader is kept
     * for the player that onStart or onResume builds on a return, and released in onDestroy.
     */
    private void releasePlayer() {
        if (player != null) {
            adsLoader.setPlayer(null);
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }

    public AdEvent.AdEventListener buildAdEventListener(){
        return new AdEvent.AdEventListener() {
            @Override
            public void onAdEvent(AdEvent adEvent) {
                AdEvent.AdEventType eventType = adEvent.getType();
                // Any of these four types ends the screen. In a pod of several ads the first
                // COMPLETED already hands off, and a click leaves instead of staying on the ad.
                if (eventType == AdEvent.AdEventType.ALL_ADS_COMPLETED ||
                        eventType == AdEvent.AdEventType.SKIPPED ||
                        eventType == AdEvent.AdEventType.CLICKED ||
                        eventType == AdEvent.AdEventType.COMPLETED) {
                    // Ad finished, transition to video details
                    releasePlayer();
                    // The player is released first so the ad stops at once instead of waiting for
                    // onPause or onStop.
                    finishAndStartVideoDetails();
                }
            }
        };
    }

    @Override
    public void onAdError(AdErrorEvent errorEvent) {
        // Any IMA error is logged and treated as the end of the ad, so the user still reaches the
        // details screen.
        Log.e(TAG, "Ad error: " + errorEvent.getError().getMessage());
        // On error, proceed to video details
        releasePlayer();
        finishAndStartVideoDetails();
    }

    /**
     * These Player.Listener callbacks only call the interface's defaults.
     * onPlaybackStateChanged is the only one with its own handling.
     */
    @Override
    public void onAudioAttributesChanged(@NonNull AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public void onAvailableCommandsChanged(@NonNull Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override
    public void onBackPressed() {
        // User pressed back, skip ads and go to video details
        UILApplication.userAction("AndroidTV_ad_skipped", "");
        // super.onBackPressed is not called, so back does not simply close this screen; it records
        // a skip and continues to the details.
        releasePlayer();
        finishAndStartVideoDetails();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ad);

        MultiDex.install(this);

        // The SDK is initialized with the same settings object the loader is built with below.
        ImaSdkFactory.getInstance().initialize(this, getImaSdkSettings());

        article = getArticleFromIntent(getIntent());
        link = getLinkFromIntent(getIntent());

        // With missing extras the details screen is still started; its onResume finishes at once
        // when article is null.
        if (article == null || link == null) {
            Log.e(TAG, "Missing article or link data, finishing activity");
            finishAndStartVideoDetails();
            return;
        }

        // The view is looked up before the loader is built; initializePlayer uses both.
        playerView = findViewById(R.id.player_view);

        // Create AdsLoader for URL-based ads
        adsLoader = new ImaAdsLoader.Builder(this)
                .setAdEventListener(buildAdEventListener())
                .setAdErrorListener(this)
                .setImaSdkSettings(getImaSdkSettings())
                .setDebugModeEnabled(true)
                .build();

    }

    @Override
    public void onCues(@NonNull CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    /**
     * Releases the loader, which releasePlayer only detaches from the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adsLoader != null) {
            adsLoader.release();
        }
    }

    @Override
    public void onDeviceInfoChanged(@NonNull DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onEvents(@NonNull Player player, @NonNull Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(@NonNull MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(@NonNull Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Up to API 23 (M) the player lives from onResume to onPause. From API 24 it lives from
        // onStart to onStop, because an activity can stay visible while paused in multi-window
        // mode there.
        if (Util.SDK_INT <= M){
            if(playerView != null) playerView.onPause();
            releasePlayer();
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(@NonNull PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Reached when the player finishes the media item. The player is not released here but in
        // onPause or onStop, which run as the activity finishes.
        if (playbackState == Player.STATE_ENDED) {
            // Ad completed, transition to video details
            UILApplication.userAction("AndroidTV_ad_completed", "");
            finishAndStartVideoDetails();
        }
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException playbackException) {
        Player.Listener.super.onPlayerError(playbackException);
    }

    @Override
    public void onPlayerErrorChanged(@Nullable PlaybackException playbackException) {
        Player.Listener.super.onPlayerErrorChanged(playbackException);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlaylistMetadataChanged(@NonNull MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 24 and above, onStart has already built the player, so this branch runs there
        // only if the player was released between onStart and onResume.
        if (Util.SDK_INT <= M || player == null) {
            initializePlayer();
            if(playerView != null) playerView.onResume();
        }
    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: on API 30 this builds the player; on API 23 it is skipped and onResume builds
        // it instead.
        if (Util.SDK_INT > M) {
            initializePlayer();
            if(playerView != null) playerView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases on stop from API 24 on, pairing with onStart; on API 23 and below onPause has
        // already done this.
        if (Util.SDK_INT > M){
            if(playerView != null) playerView.onPause();
            releasePlayer();
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTimelineChanged(@NonNull Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTrackSelectionParametersChanged(@NonNull TrackSelectionParameters trackSelectionParameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(trackSelectionParameters);
    }

    @Override
    public void onTracksChanged(@NonNull Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onCues(@NonNull List<androidx.media3.common.text.Cue> cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }
}
