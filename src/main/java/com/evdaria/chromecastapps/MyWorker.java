/*
 * Runs as a WorkManager periodic job. enqueueCheckNewContentWork schedules it, and doWork runs on
 * a worker thread. doWork records the guids already stored, runs the feed sync, collects fetched
 * posts whose guid was not recorded, and posts a notification titled with the first of them. The
 * sync result becomes the job's result.
 */
package com.evdaria.chromecastapps;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.DB.OurDatabase;
import com.evdaria.chromecastapps.onboarding.OnBoardingNew;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Periodic check for new posts: syncs the blog feed into the database and, when it brought posts
 * the database did not hold, posts one notification that opens the app from its launcher.
 */
public class MyWorker extends Worker {
    private static final String TAG = "MyWorker";
    private static final String WORK_NAME = "check_new_content";

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Enqueued once: a work already enqueued under the same name is kept. WorkManager takes the
     * application's own configuration (UILApplication is its Configuration.Provider). Periods under
     * WorkManager's 15 minute minimum are raised to it.
     */
    public static void enqueueCheckNewContentWork(Application application, int seconds) {
        // The period is in seconds; for example, 3600 runs the check about once an hour.
        // WorkManager creates a fresh MyWorker through the constructor for each run.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(MyWorker.class, seconds, TimeUnit.SECONDS).build();
        // With KEEP, a later call with a different period leaves the first schedule in place until
        // that work is cancelled.
        WorkManager.getInstance(application).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Assumes the application object is UILApplication, since its fields and methods are used
        // below.
        final UILApplication app = (UILApplication) getApplicationContext();
        // The sync adds new posts to the cached lists, which exist only after these.
        UILApplication.ensureActivityInitializations();

        // The snapshot must come before the sync, because the sync stores the fetched posts. Taken
        // afterwards, every post would already be held and none would count as new.
        final Set<String> held_guids = new HashSet<>();
        for (AppArticle article : OurDatabase.getDatabase(app).appArticleDao().getAllArticles()) {
            held_guids.add(article.guid);
        }
        final List<AppArticle> new_articles = new ArrayList<>();
        // A one-element array lets the anonymous listener write the outcome. If onSyncFinished is
        // never called, it stays false and the run reports failure.
        final boolean[] sync_ok = {false};
        // Runs synchronously on this worker thread.
        new BlogPostsSynchronization(app, app.getString(R.string.main_notifications_feed), false, false, false,
                new BlogPostsSynchronization.Listener() {
                    @Override
                    public void onDataFetched(List<AppArticle> fetchedAppArticles) {
                        for (AppArticle article : fetchedAppArticles) {
                            // Only guids absent from the snapshot count. For example, with 20
                            // stored posts and a fetch of 22 that includes 2 unknown guids,
                            // new_articles holds those 2.
                            if (!held_guids.contains(article.guid)) {
                                new_articles.add(article);
                            }
                        }
                    }

                    @Override
                    public void onSyncFinished(boolean result_ok) {
                        sync_ok[0] = result_ok;
                    }
                });
        Log.d(TAG, "New content check: ok " + sync_ok[0] + ", new posts " + new_articles.size());
        if (!new_articles.isEmpty()) {
            // One notification per run, no matter how many posts are new; its text is the title of
            // the first new post in fetch order.
            showNotification(app, new_articles.get(0).title);
        }
        // For periodic work, failure ends only this run; the next period still runs.
        return sync_ok[0] ? Result.success() : Result.failure();
    }

    private static void showNotification(UILApplication app, String title) {
        // The channel id is the package name plus the shared suffix, so it is the same channel on
        // every call.
        String channel_id = app.getPackageName() + UILApplication.NOTIFICATION_CHANNEL_ID_SUFFIX;
        // Channels exist only from Android 8. Creating the same id again keeps the user's settings
        // for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channel_id,
                    app.getString(R.string.notfications_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(app.getString(R.string.notfications_channel_description));
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // OnBoardingNew marks the start as coming from the notification.
        Intent intent = new Intent(app, OnBoardingNew.class);
        intent.putExtra("source", UILApplication.PUSH_NOTIFICATION_SOURCE);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK drops
        // the app's existing task, so the app starts again at OnBoardingNew.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent open_app = PendingIntent.getActivity(app, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, channel_id)
                .setSmallIcon(R.drawable.ic_notifications_icon)
                .setContentTitle(app.getString(R.string.app_name))
                .setContentText(title)
                .setContentIntent(open_app)
                .setAutoCancel(true);
        // One notification: a later one replaces it under the same NOTIFICATION_ID.
        NotificationManagerCompat.from(app).notify(app.NOTIFICATION_ID, builder.build());
        UILApplication.userAction("Notification", "new_content");
    }
}
