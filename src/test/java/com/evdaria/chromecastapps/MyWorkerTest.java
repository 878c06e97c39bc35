/*
 * Checks the periodic new-content work from the outside: enqueuing it twice must leave a single
 * unique work named check_new_content, and its first scheduled run fills the empty database from
 * the stub feed and posts one notification. Direct doWork runs then notify only for a post the
 * database lacked. The feed is changed by writing an edited copy of the stub data into a temporary
 * folder and pointing StubServer at it. The notification's content intent is then launched to
 * check that the launcher screen cancels it and marks the start as coming from a notification,
 * after which a further run stays silent.
 */
package com.evdaria.chromecastapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.evdaria.chromecastapps.DB.OurDatabase;
import com.evdaria.chromecastapps.onboarding.OnBoardingNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import stubs.server.StubServer;

/** Job 9: the periodic new-content work. */
@RunWith(RobolectricTestRunner.class)
public class MyWorkerTest {
    /**
     * JUnit deletes this folder after each test, so the edited feed written into it never reaches
     * another test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    /**
     * The Robolectric shadow records posted notifications, so size() counts what is currently
     * showing and drops to zero after cancelAll.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    private List<WorkInfo> works() throws Exception {
        // Reads the unique work by the name enqueueCheckNewContentWork is expected to use; get()
        // waits for the future's result.
        return TestSupport.offMainThread(() -> WorkManager.getInstance(app).getWorkInfosForUniqueWork("check_new_content").get());
    }

    private int storedPosts() throws Exception {
        // Counts every stored article, which is how the test tells that the first run synced all
        // six feed posts.
        return TestSupport.offMainThread(() -> OurDatabase.getDatabase(app).appArticleDao().getAllArticles().size());
    }

    private ListenableWorker.Result run() throws Exception {
        // Hand-built parameters let doWork run directly and to completion, outside WorkManager's
        // schedule; the id is random and the input data empty.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(), null, null, null, null);
        return TestSupport.offMainThread(() -> new MyWorker(app, parameters).doWork());
    }

    @Test
    public void periodicWorkIsEnqueuedOnceAndNotifiesOnlyNewPosts() throws Exception {
        MyWorker.enqueueCheckNewContentWork(app, 360);
        MyWorker.enqueueCheckNewContentWork(app, 360);
        assertEquals(1, works().size());
        // its first run syncs the feed into the empty database, which held none of its posts
        TestSupport.runUntil("the first run", () -> storedPosts() == 6 && works().get(0).getState() == WorkInfo.State.ENQUEUED);
        assertEquals(1, notifications.size());
        // Clears the first run's notification so the next counts start from zero.
        app.getSystemService(NotificationManager.class).cancelAll();
        assertEquals(ListenableWorker.Result.success(), run());
        // The same feed again: every post is already stored, so nothing is notified.
        assertEquals("no new post", 0, notifications.size());

        // the blog publishes one more post
        File data = temp.newFolder("data");
        Files.copy(new File("stubs/data/geoip.csv").toPath(), new File(data, "geoip.csv").toPath());
        String feed = new String(Files.readAllBytes(new File("stubs/data/feed.xml").toPath()), StandardCharsets.UTF_8);
        // Cuts out the first item together with its closing tag; 7 is the length of "</item>".
        String item = feed.substring(feed.indexOf("<item>"), feed.indexOf("</item>") + 7);
        // The copy gets guid ?p=199 and a new title, making it a post the database lacks; written
        // ahead of the original, it becomes the first item of the feed.
        String newItem = item.replace("?p=101", "?p=199").replace("Photo Frame Cast: your photos on the TV", "Brand new post");
        Files.write(new File(data, "feed.xml").toPath(), feed.replace(item, newItem + "\n" + item).getBytes(StandardCharsets.UTF_8));
        // From here on the stub server answers from this folder.
        StubServer.setDataDir(data);
        assertEquals(ListenableWorker.Result.success(), run());
        assertEquals(1, notifications.size());
        // Exactly one notification, under the app's NOTIFICATION_ID, and its text is the new
        // post's title.
        Notification notification = notifications.getNotification(app.NOTIFICATION_ID);
        assertEquals("Brand new post", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the notification opens the launcher screen as a notification start, which clears it
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OnBoardingNew.class.getName(), opens.getComponent().getClassName());
        // setup() runs the launcher screen with the notification's own intent, which must cancel
        // the notification.
        Robolectric.buildActivity(OnBoardingNew.class, opens).setup();
        assertEquals(0, notifications.size());
        // Polls because the flag is checked only once the screen has had time to set it.
        TestSupport.runUntil("a notification start", () -> app.is_comming_from_notification);

        // The previous run stored the new post, so this run finds nothing new to notify.
        run();
        assertEquals("the post is no longer new", 0, notifications.size());
    }
}
