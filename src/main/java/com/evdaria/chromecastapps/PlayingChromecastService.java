/*
 * Every start reaches onStartCommand as one of three kinds: a button action, a play-state command
 * or a new video. Video fields and the play state persist between starts, so a command redraws the
 * same video. Each redraw builds both custom layouts, posts them under one notification id, and
 * then loads the thumbnail into them through Glide targets that post the same id again.
 */
package com.evdaria.chromecastapps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;

/**
 * Keeps the playing notification while a video is cast. ChromecastManager starts it with the
 * video ("yt_id", "post_icon_url", "post_title") or with a "command" ("pause", "resume") that
 * swaps the pause and resume buttons, and stops it when playback or the session ends. The
 * notification's buttons come back here as an "action" and reach the receiver through
 * ChromecastManager.
 */
public class PlayingChromecastService extends Service {
    private static final String TAG = "PlayingChromecastSvc";
    /**
     * Ids a low-importance channel of its own, separate from the new-posts channel.
     */
    private static final String CHANNEL_ID = "playing_chromecast";
    // Differs from UILApplication.NOTIFICATION_ID, which screens cancel on resume.
    private static final int NOTIFICATION_ID = 3030;

    /**
     * Set only by a video start; command starts reuse them.
     */
    private String yt_id, post_icon_url, post_title;
    /**
     * Chooses which of the pause and resume buttons is shown.
     */
    private boolean is_playing = true;
    /**
     * Kept so that the next redraw and onDestroy can cancel loads still running.
     */
    private NotificationTarget collapsed_thumb, expanded_thumb;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every path returns START_NOT_STICKY, so the system does not recreate this service with a
        // null intent after killing it.
        String action = intent.getStringExtra("action");
        String command = intent.getStringExtra("command");
        if (action != null) {
            // The manager's senders start this service again with a command, or stop it.
            UILApplication.userAction("playing_notification", action);
            // An action other than these four is only logged.
            if (action.equals("pause")) {
                ChromecastManager.sendCastPause();
            } else if (action.equals("resume")) {
                ChromecastManager.sendCastResume();
            } else if (action.equals("back30")) {
                ChromecastManager.sendCastBack(30);
            } else if (action.equals("stop")) {
                ChromecastManager.sendCastStop();
            }
            return START_NOT_STICKY;
        }
        if (command != null) {
            // Any command other than "resume" means paused. For example, "pause" sets false, which
            // shows the resume button.
            is_playing = command.equals("resume");
        } else {
            yt_id = intent.getStringExtra("yt_id");
            post_icon_url = intent.getStringExtra("post_icon_url");
            post_title = intent.getStringExtra("post_title");
            // A new video always starts in the playing state.
            is_playing = true;
        }
        // A command before any video (a fresh start) has nothing to show.
        if (yt_id == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        showNotification();
        return START_NOT_STICKY;
    }

    private void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playing_chromecast), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(getString(R.string.playing_notification_channel_description));
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        RemoteViews collapsed = new RemoteViews(getPackageName(), R.layout.playing_notification_collapsed);
        fillViews(collapsed, R.id.collapsed_playing_content_title, R.id.collapsed_notification_playing_pause,
                R.id.collapsed_notification_playing_resume, R.id.collapsed_notification_playing_back30);
        RemoteViews expanded = new RemoteViews(getPackageName(), R.layout.playing_notification_expanded);
        fillViews(expanded, R.id.expanded_playing_content_title, R.id.expanded_notification_playing_pause,
                R.id.expanded_notification_playing_resume, R.id.expanded_notification_playing_back30);
        // The stop button exists only in the expanded layout.
        expanded.setOnClickPendingIntent(R.id.expanded_notification_playing_stop, actionIntent("stop"));

        // A tap opens the full-screen player on the cast video.
        Intent player = new Intent(this, FullScreenPlayerActionBarActivity.class);
        player.putExtra("yt_id", yt_id);
        player.putExtra("post_icon_url", post_icon_url);
        player.putExtra("post_title", post_title);
        // Request code 0 with FLAG_UPDATE_CURRENT refreshes the extras on each redraw, so a tap
        // opens the video shown now.
        PendingIntent open_player = PendingIntent.getActivity(this, 0, player,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_cast_connected_white_24dp)
                .setContentTitle(post_title)
                .setCustomContentView(collapsed)
                .setCustomBigContentView(expanded)
                .setContentIntent(open_player)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        Log.d(TAG, "Playing notification: " + post_title + (is_playing ? " playing" : " paused"));
        // Clearing the previous thumbnails posts their notification once more, so it comes first.
        clearThumbnails();
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification);

        // The thumbnails arrive later and post the notification again with them.
        collapsed_thumb = new NotificationTarget(this, R.id.collapsed_playing_thumb, collapsed, notification, NOTIFICATION_ID);
        expanded_thumb = new NotificationTarget(this, R.id.expanded_playing_thumb, expanded, notification, NOTIFICATION_ID);
        // The application context keeps the loads independent of any activity's lifecycle.
        Glide.with(getApplicationContext()).asBitmap().load(post_icon_url).into(collapsed_thumb);
        Glide.with(getApplicationContext()).asBitmap().load(post_icon_url).into(expanded_thumb);
    }

    private void fillViews(RemoteViews views, int title, int pause, int resume, int back30) {
        views.setTextViewText(title, post_title);
        // Exactly one of pause and resume is visible at a time.
        views.setViewVisibility(pause, is_playing ? View.VISIBLE : View.GONE);
        views.setViewVisibility(resume, is_playing ? View.GONE : View.VISIBLE);
        views.setOnClickPendingIntent(pause, actionIntent("pause"));
        views.setOnClickPendingIntent(resume, actionIntent("resume"));
        views.setOnClickPendingIntent(back30, actionIntent("back30"));
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(this, PlayingChromecastService.class);
        intent.putExtra("action", action);
        // PendingIntents that differ only in extras count as the same one. With one shared request
        // code, FLAG_UPDATE_CURRENT would give every button the last action's extra. The action's
        // hash keeps pause, resume, back30 and stop apart.
        return PendingIntent.getService(this, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void clearThumbnails() {
        // Otherwise a thumbnail still loading would post the notification again after it went.
        if (collapsed_thumb != null) {
            Glide.with(getApplicationContext()).clear(collapsed_thumb);
            Glide.with(getApplicationContext()).clear(expanded_thumb);
        }
    }

    @Override
    public void onDestroy() {
        clearThumbnails();
        // The notification is ongoing, so it has to be cancelled here.
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }
}
