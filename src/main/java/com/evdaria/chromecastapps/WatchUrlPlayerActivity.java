/*
 * Plays a URL given in the intent on the device, shows the title over the player and logs the play
 * as a user action. The player is built and started in onCreate, paused in onStop and released in
 * onDestroy.
 */
package com.evdaria.chromecastapps;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

/**
 * Plays the "watch_url" extra on the device with ExoPlayer, under the "title" extra.
 */
public class WatchUrlPlayerActivity extends AppCompatActivity {
    private static final String TAG = "WatchUrlPlayerActivity";

    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_url_player);

        String watch_url = getIntent().getStringExtra("watch_url");
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title_overlay)).setText(title);
        UILApplication.userAction("play_watch_url", title);
        Log.d(TAG, "Playing " + watch_url);

        player = new ExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.player_view)).setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(watch_url));
        player.prepare();
        // playWhenReady starts playback as soon as preparation allows, with no tap from the user.
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only paused here, and there is no onStart counterpart, so returning to the screen leaves
        // the video paused at its position.
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
        // Nulled so the released player can't be used again.
        player = null;
    }
}
