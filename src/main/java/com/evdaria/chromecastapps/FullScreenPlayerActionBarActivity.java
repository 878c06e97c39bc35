/*
 * Plays a video either on a cast receiver or locally in an embedded YouTube player, and switches
 * between the two as cast sessions start and end. onCreate reads the video id, icon URL and title
 * from the intent extras, or from AsyncPreferences when there are none. It then either sends
 * playback to the receiver and shows portrait controls, or builds a landscape full-screen local
 * player. While the screen is resumed, a ChromecastManager listener copies receiver state into the
 * play/pause buttons and the seek bar, and a one-second Handler task advances the bar whenever the
 * pause button is visible. An id starting with "http" is a watch URL: it is cast by URL, or handed
 * to WatchUrlPlayerActivity for local viewing.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.lang.ref.WeakReference;

/**
 * Acts as its own listener for the embedded player, the seek bar and the five control buttons, so
 * all three sources read and write the same fields below.
 */
public class FullScreenPlayerActionBarActivity extends AppCompatActivity implements
        YouTubePlayerListener,
        SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    /**
     * onActivityResult compares against this code; a result carrying it re-registers the player
     * listener through initializeYt.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    /**
     * Assigned only in onReady. It stays null while casting or until the local player is ready, so
     * every caller checks it before pausing, seeking or playing.
     */
    private YouTubePlayer youtube_player;

    private LinearLayout controls;

    /**
     * Shared position display for both modes. Receiver callbacks, the one-second task and user
     * drags all write its progress, and that progress is the position sent when playback resumes
     * on either side.
     */
    private SeekBar mSeekBar;
    private String post_icon_url;
    private String post_title;
    /**
     * Either a plain YouTube video id or, when it starts with "http", a full URL (see
     * is_watch_url_mode).
     */
    private String yt_id;
    private boolean is_watch_url_mode = false;
    /**
     * Set by the receiver callbacks. When playback switches back to the local player, the video
     * resumes only if this is true. It starts true, so the first switch to local playback plays.
     */
    private boolean is_playing = true;

    private ActionBar actionBar;
    private MediaRouteButton mMediaRouteButton;

    /**
     * Self-reposting task and its handler. onDestroy removes the pending callback and nulls both
     * fields.
     */
    private Runnable seekbar_handler_task;
    private Handler seekbar_handler;

    /**
     * Filled by onVideoDuration. While it stays 0, the near-end check in onCurrentSecond never
     * fires.
     */
    private float total_seconds = 0;
    private float current_seconds;
    private IFramePlayerOptions iFramePlayerOptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((UILApplication) getApplication()).onCreateforMobileActivities();

        super.onCreate(savedInstanceState);


        // When the launching intent carries no extras, the stored values are used, each defaulting
        // to an empty string. When extras are present, a missing key yields null instead.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AsyncPreferences asyncPreferences = AsyncPreferences.getInstance(getApplication());
            yt_id = asyncPreferences.getString("yt_id", "");
            post_icon_url = asyncPreferences.getString("post_icon_url", "");
            post_title = asyncPreferences.getString("post_title", "");
        } else {

            yt_id = extras.getString("yt_id");
            post_icon_url = extras.getString("post_icon_url");
            post_title = extras.getString("post_title");

        }


        is_watch_url_mode = yt_id != null && yt_id.startsWith("http");

        UILApplication.userAction("play_movie", post_title);

        setContentView(R.layout.full_screen_yt_player);

        actionBar = getSupportActionBar();
        // ARGB colour: black with alpha 0xaa, so the bar is partly see-through over the video.
        actionBar.setBackgroundDrawable(new ColorDrawable(0xaa000000));

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.full_screen_yt_actionbar, null));

        // The title and cast button are looked up only after both the content layout and the
        // custom action bar view have been inflated.
        TextView app_title = findViewById(R.id.player_app_title);
        app_title.setTypeface(ResourcesCompat.getFont(this, R.font.family_bold));

        mMediaRouteButton = findViewById(R.id.media_route_button);
        // The cast button is wired to the media router only when casting is available; otherwise
        // it stays as inflated.
        if (ChromecastManager.chromecast_available) {
            CastButtonFactory.setUpMediaRouteButton(
                    getApplicationContext(),
                    mMediaRouteButton);
        }


        ImageView post_icon = findViewById(R.id.post_icon);
        // The icon load gives up after 10000 ms (Glide timeouts are in milliseconds) and
        // cross-fades in when it arrives.
        Glide.with(this)
                .load(post_icon_url)
                .timeout(10000)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(post_icon);


        TextView video_title = findViewById(R.id.video_title);
        video_title.setText(post_title);


        findViewById(R.id.close_player).setOnClickListener(this);
        findViewById(R.id.player_play).setOnClickListener(this);
        findViewById(R.id.player_pause).setOnClickListener(this);
        findViewById(R.id.player_stop).setOnClickListener(this);
        findViewById(R.id.back_30s).setOnClickListener(this);

        mSeekBar = findViewById(R.id.play_seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);

        controls = findViewById(R.id.controls);

        ChromecastManager chromecastManager = ChromecastManager.getInstance(getApplication());


        // The receiver is used only when casting is available and the connection status is
        // CAST_CONNECTED. Otherwise playback is local.
        if (ChromecastManager.chromecast_available &&
                (chromecastManager.getConnectionStatus() == ChromecastManager.CAST_CONNECTED)) {


            // Playback on the receiver starts only when it is not already on this video. Reopening
            // the screen for the video that is already casting therefore does not restart it from
            // 0. The (0, 0) call hides the time labels until the receiver reports a position.
            if ((chromecastManager.getCurrentYoutubeId() == null) ||
                    (!chromecastManager.getCurrentYoutubeId().equals(yt_id))) {
                updatePlayingBar(0, 0);
                if (is_watch_url_mode) {
                    ChromecastManager.sendCastPlayUrl(yt_id);
                } else {
                    ChromecastManager.sendCastPlay(yt_id, 0);
                }
            }

            // Casting: portrait orientation, controls visible, local player view hidden.
            showCastMode(true);
        } else {
            startLocalPlayerFragmentAndHideCastMode();
        }

        // Started in both branches, so the bar advances in either mode whenever the pause button
        // shows.
        startSeekbarUpdateHandler();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An IllegalStateException from release is swallowed so the rest of teardown still runs.
        if (youTubePlayerView != null) {
            try {
                youTubePlayerView.release();
            } catch (IllegalStateException ignore) {
            }
            youTubePlayerView = null;
        }

        // Detaching the custom view and removing the pending callback drop references that would
        // otherwise keep this activity reachable.
        if (actionBar != null) {
            actionBar.setCustomView(null);
            actionBar = null;
        }

        if (seekbar_handler != null) {
            seekbar_handler.removeCallbacks(seekbar_handler_task);
            seekbar_handler_task = null;
            seekbar_handler = null;

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is held by ChromecastManager, so it reaches the activity through a weak
        // reference. Each callback returns early once the activity has been collected.
        final WeakReference<FullScreenPlayerActionBarActivity> activityRef = new WeakReference<FullScreenPlayerActionBarActivity>(this);
        // Registered here and removed in onPause, so receiver events update the UI only while this
        // screen is in the foreground.
        ChromecastManager.getInstance().setListener(new ChromecastManagerListener() {

            @Override
            public void onContentEnded() {
                super.onContentEnded();

                FullScreenPlayerActionBarActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }

                // A zero duration hides both time labels and puts the bar back at the start.
                updatePlayingBar(0, 0);

                activity.findViewById(R.id.player_play).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.player_pause).setVisibility(View.GONE);

                is_playing = false;
            }

            @Override
            public void onContentPaused(int position, int duration) {
                super.onContentPaused(position, duration);

                FullScreenPlayerActionBarActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }

                // The max is set before the progress, so a new position is not clamped to an
                // older, smaller max. For example, with max 100, a position of 500 would otherwise
                // stick at 100.
                mSeekBar.setMax(duration);

                updatePlayingBar(position, duration);

                activity.findViewById(R.id.player_play).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.player_pause).setVisibility(View.GONE);

                is_playing = false;
            }

            @Override
            public void onContentPlaying(int position, int duration) {
                super.onContentPlaying(position, duration);

                FullScreenPlayerActionBarActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }


                mSeekBar.setMax(duration);

                updatePlayingBar(position, duration);

                // Making the pause button visible is also what lets the one-second task advance
                // the bar.
                activity.findViewById(R.id.player_play).setVisibility(View.GONE);
                activity.findViewById(R.id.player_pause).setVisibility(View.VISIBLE);

                is_playing = true;
            }

            @Override
            public void onSessionStarted() {
                super.onSessionStarted();

                FullScreenPlayerActionBarActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }

                // A new session pauses the local player and hands the current seek-bar position to
                // the receiver.
                pauseLocalPlayerFragmentAndShowCastMode(true);
            }

            @Override
            public void onSessionEnded() {
                super.onSessionEnded();

                FullScreenPlayerActionBarActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }

                // When the session ends, playback returns to the local player, or, in URL mode,
                // moves to WatchUrlPlayerActivity.
                startLocalPlayerFragmentAndHideCastMode();
            }

        });
    }

    @Override
    public void onPause() {

        // Runs before super.onPause and pairs with the setListener call in onResume.
        ChromecastManager.removeListener();

        super.onPause();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        super.onActivityResult(requestCode, resultCode, result);
        // After returning from the recovery request, this re-registers the activity as the player
        // listener.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            initializeYt();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags update the labels here. The code's own setProgress calls arrive with
        // fromUser false and are skipped, so updatePlayingBar is not re-entered.
        if (fromUser) {
            updatePlayingBar(progress, seekBar.getMax());
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {


        ChromecastManager chromecastManager = ChromecastManager.getInstance();
        // The labels already followed the drag; only the final progress is sent, once, when the
        // touch ends.
        ChromecastManager.sendCastSeek(seekBar.getProgress());

    }

    @Override
    public void onClick(View view) {


        // Every playback button goes to the receiver through ChromecastManager's static calls.
        int id = view.getId();
        if (id == R.id.player_stop) {
            ChromecastManager.sendCastStop();
        } else if (id == R.id.player_pause) {
            ChromecastManager.sendCastPause();
        } else if (id == R.id.player_play) {

            // In URL mode, play resumes the media already on the receiver. In id mode, it restarts
            // yt_id at the current seek-bar position.
            if (is_watch_url_mode) {
                ChromecastManager.sendCastResume();
            } else {
                ChromecastManager.sendCastPlay(yt_id, mSeekBar.getProgress());
            }
        } else if (id == R.id.back_30s) {
            ChromecastManager.sendCastBack(30);
        } else if (id == R.id.close_player) {
            // finish comes first and the slide animation is set afterwards. The cast to Activity
            // sits in a try because a view's context can be a wrapper; if it fails, the screen
            // still closes.
            finish();
            try {
                Activity activity = (Activity) view.getContext();
                activity.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Switches to casting: swaps the close icon to a collapse arrow and pauses the local player,
     * ignoring IllegalStateException. It then optionally starts the receiver at the seek-bar
     * position and shows the cast UI.
     */
    private void pauseLocalPlayerFragmentAndShowCastMode(boolean start_cast_playback) {

        ImageView closePlayer = findViewById(R.id.close_player);
        closePlayer.setImageResource(R.drawable.ic_expand_more_white_24dp);

        if (youTubePlayerView != null && youtube_player != null) {
            try {
                youtube_player.pause();
            } catch (IllegalStateException ignore) {
            }
        }

        if (start_cast_playback) {
            if (is_watch_url_mode) {
                ChromecastManager.sendCastPlayUrl(yt_id);
            } else {
                ChromecastManager chromecastManager = ChromecastManager.getInstance();
                ChromecastManager.sendCastPlay(yt_id, mSeekBar.getProgress());
            }
        }

        showCastMode(start_cast_playback);
    }

    private void showCastMode(boolean update_play_ui) {

        // Reverses the full-screen landscape state set by startLocalPlayerFragmentAndHideCastMode.
        // The player view is hidden rather than removed, so switching back can reuse it.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (youTubePlayerView != null) {
            youTubePlayerView.setVisibility(View.GONE);
        }

        controls.setVisibility(View.VISIBLE);


    }


    /**
     * Created on the first switch to local playback and nulled after release in onDestroy.
     */
    private YouTubePlayerView youTubePlayerView;

    private void startLocalPlayerFragmentAndHideCastMode() {

        // URL mode never uses the embedded player: it passes the URL and title to
        // WatchUrlPlayerActivity and closes this screen.
        if (is_watch_url_mode) {
            Intent intent = new Intent(this, WatchUrlPlayerActivity.class);
            intent.putExtra("watch_url", yt_id);
            intent.putExtra("title", post_title);
            startActivity(intent);
            finish();
            return;
        }


        // already in local landscape mode
        if (controls.getVisibility() == View.GONE
                && this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return;

        }


        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final WeakReference<FullScreenPlayerActionBarActivity> activityRef =
                new WeakReference<>(this);

        // A value of SYSTEM_UI_FLAG_VISIBLE means the system bars came back, and the local player
        // is paused. If pausing throws IllegalStateException, the listener is registered again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                FullScreenPlayerActionBarActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }


                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    if (activity.youtube_player != null) {
                        try {
                            activity.youtube_player.pause();
                        } catch (IllegalStateException e) {
                            activity.initializeYt();
                        }
                    }
                }

            }
        });


        controls.setVisibility(View.GONE);

        this.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


        ImageView closePlayer = findViewById(R.id.close_player);
        closePlayer.setImageResource(R.drawable.ic_arrow_back_white_24dp);


        // On first use the view is built to fill the parent, with automatic initialization turned
        // off. It is added to the layout and made a lifecycle observer so it follows this
        // activity's lifecycle.
        if (youTubePlayerView == null) {

            youTubePlayerView = new YouTubePlayerView(this);
            youTubePlayerView.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            // Touches are dropped while another window covers the player view.
            youTubePlayerView.setFilterTouchesWhenObscured(true);

            youTubePlayerView.setEnableAutomaticInitialization(false);
            ViewGroup main_linear_layout = findViewById(R.id.main_linear_layout);


            main_linear_layout.addView(youTubePlayerView);
            getLifecycle().addObserver(youTubePlayerView);


            initializeYt();


        } else {
            // On reuse, the view is shown again, seeks to the bar's progress and plays only if
            // playback was running. If the player throws IllegalStateException, the listener is
            // registered again.
            if (youtube_player != null) {
                youTubePlayerView.setVisibility(View.VISIBLE);

                try {
                    youtube_player.seekTo(mSeekBar.getProgress());

                    if (is_playing) {
                        youtube_player.play();
                    }

                } catch (IllegalStateException e) {
                    initializeYt();
                }
            }

        }
    }

    private void initializeYt() {

        // Reads youTubePlayerView, so that field must already be set; onReady then loads the
        // video.
        Log.d("YouTubePlayer", "Initializing YouTube player for video: " + yt_id);

        // Add listener to our youTubePlayerView instance
        youTubePlayerView.addYouTubePlayerListener(this);


    }


    private void startSeekbarUpdateHandler() {

        // Weak reference, so the reposting task does not keep a destroyed activity reachable.
        final WeakReference<FullScreenPlayerActionBarActivity> activityRef =
                new WeakReference<>(this);

        // A Handler created this way binds to the calling thread's looper; since it is created
        // from onCreate, that is the main thread.
        seekbar_handler = new Handler();
        seekbar_handler_task = new Runnable() {
            @Override
            public void run() {
                FullScreenPlayerActionBarActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }

                // advance the bar by one step per second while playing
                if (activity.findViewById(R.id.player_pause).getVisibility() == View.VISIBLE) {
                    activity.updatePlayingBar(
                            activity.mSeekBar.getProgress() + 1,
                            activity.mSeekBar.getMax());
                }

                // The task reposts itself every 1000 ms until onDestroy removes the callback.
                activity.seekbar_handler.postDelayed(this, 1000);
            }
        };
        // The first run happens synchronously inside onCreate; later runs come from the handler.
        seekbar_handler_task.run();
    }

    /**
     * Shows both labels only for a positive duration, then sets the bar to position. Example:
     * position 30 and duration 100 give 70 remaining, and both numbers are formatted through
     * getDateFromMillis.
     */
    private void updatePlayingBar(int position, int duration) {

        int remaining = duration - position;
        TextView time_played = findViewById(R.id.time_played);
        TextView time_remaining = findViewById(R.id.time_remaining);

        if (duration > 0) {
            time_played.setVisibility(View.VISIBLE);
            time_remaining.setVisibility(View.VISIBLE);
        } else {
            time_played.setVisibility(View.INVISIBLE);
            time_remaining.setVisibility(View.INVISIBLE);
        }


        time_played.setText(UILApplication.getDateFromMillis(position));
        time_remaining.setText(UILApplication.getDateFromMillis(remaining));

        mSeekBar.setProgress(position);
        mSeekBar.refreshDrawableState();
    }

    /**
     * The player is stored, and the video is loaded from 0 and played. The first local playback
     * therefore starts at 0 whatever the seek bar shows.
     */
    @Override
    public void onReady(@NonNull YouTubePlayer youTubePlayer) {
        Log.d("YouTubePlayer", "onReady called for video ID: " + yt_id);
        this.youtube_player = youTubePlayer;
        youTubePlayer.loadVideo(yt_id, 0);
        youTubePlayer.play();
    }

    @Override
    public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
        Log.d("YouTubePlayer", "State changed to: " + state.toString());

        // While playing, the action bar and navigation bar are hidden. Android clears the
        // hidden-navigation flag on the next touch, which fires the system UI listener that pauses
        // the player. The PAUSED state then shows the action bar again.
        switch (state) {
            case PAUSED:
                actionBar.show();
                break;
            case PLAYING:
                actionBar.hide();
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                break;
            case ENDED:
                actionBar.show();
                break;
        }
    }

    @Override
    public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackQuality playbackQuality) {
    }

    @Override
    public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackRate playbackRate) {
    }

    @Override
    public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError playerError) {
        Log.e("YouTubePlayer", "ERROR occurred: " + playerError.toString());
        Log.e("YouTubePlayer", "Video ID: " + yt_id);
        Log.e("YouTubePlayer", "Error name: " + playerError.name());

        // Handle VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER error
        if (playerError == PlayerConstants.PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER) {
            Log.i("YouTubePlayer", "Video not playable in embedded player, opening YouTube app");
            // Toasts and startActivity are posted to the main thread because player callbacks may
            // arrive from another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FullScreenPlayerActionBarActivity.this,
                            getString(R.string.opening_youtube),
                            Toast.LENGTH_SHORT).show();

                    String url = "https://www.youtube.com/watch?v=" + yt_id;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setPackage("com.google.android.youtube");

                    try {
                        startActivity(intent);
                        finish(); // Close the fullscreen activity
                    } catch (Exception e) {
                        // Fallback to any app that can open the URL
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(browserIntent);
                            finish(); // Close the fullscreen activity
                        } catch (Exception ex) {
                            Toast.makeText(FullScreenPlayerActionBarActivity.this,
                                    getString(R.string.install_youtube),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            // For other errors, show the error but don't close the player
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FullScreenPlayerActionBarActivity.this,
                            "YouTube Player Error: " + playerError.toString(),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onApiChange(YouTubePlayer youTubePlayer) {
    }

    @Override
    public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
        current_seconds = second;

        // Check if we're near the end of the video
        if (total_seconds > 0 && second > (total_seconds - 1.0f)) {
            // Close fullscreen when video ends or near end
            finish();
        }
    }

    @Override
    public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {
        // Duration as reported by the player, in seconds; only the near-end check reads it.
        total_seconds = duration;
    }

    @Override
    public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float loadedFraction) {
    }

    @Override
    public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {
    }
}
