/*
 * Plays a YouTube video inside the app on TV with the android-youtube-player view. onCreate reads
 * the video id, logs it, ties the view to the activity lifecycle and loads the video only when the
 * player reports it is ready.
 */
package com.evdaria.chromecastapps.atv;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.UILApplication;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * Embedded YouTube player for TVs where no YouTube app takes the play intent. Plays the
 * "youtube_id" extra from UILApplication.startSecond.
 */
public class YtPlaybackActivity extends LeanbackActivity {
    private static final String TAG = "YtPlaybackActivity";
    private YouTubePlayerView youTubePlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atv_youtube_player);

        // Final because the ready listener below captures it.
        final String youtubeId = getIntent().getStringExtra("youtube_id");
        Log.d(TAG, "Playing " + youtubeId + " of " + getIntent().getStringExtra("link"));
        UILApplication.userAction("AndroidTV_embedded_player", youtubeId);

        youTubePlayerView = findViewById(R.id.youtube_player_view);
        // The view follows the activity lifecycle: it pauses when stopped and is released on
        // destroy.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                // Loading waits for onReady, when the player first takes commands.
                // UILApplication.startSecond is read at that moment, not when the activity was
                // created.
                youTubePlayer.loadVideo(youtubeId, UILApplication.startSecond);
            }
        });
    }
}
