/*
 * Exercises ChromecastManager's message handling against the simulated cast session. Commands go
 * out through its static send methods, and the device's replies come back as status calls on the
 * one registered listener, which the recorder turns into strings such as "playing 42/600". Setting
 * a listener replays the last known state at once; the tests check both that replay and that a
 * stale "ended" does not stop a service just started. They also cover the database title lookup
 * for a played id and PlayingChromecastService's notification and buttons. The manager comes from
 * getInstance in setUp and is terminated, after the session ends, in tearDown.
 */
package com.evdaria.chromecastapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.DB.OurDatabase;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The message rules of ChromecastManager and its playing service. */
@RunWith(RobolectricTestRunner.class)
public class ChromecastManagerTest {
    private Application app;
    private ChromecastManager manager;
    /**
     * Events heard by the first recorder, in arrival order.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        manager = ChromecastManager.getInstance(app);
    }

    @After
    public void tearDown() {
        sessions().endCurrentSession(true);
        manager.terminate();
    }

    private SessionManager sessions() {
        return CastContext.getSharedInstance(app).getSessionManager();
    }

    /**
     * Turns each callback into one string with progress and total as reported, so tests can
     * compare order and search with contains.
     */
    private ChromecastManagerListener recorder(final List<String> into) {
        return new ChromecastManagerListener() {
            @Override public void onSessionStarted() { into.add("started"); }
            @Override public void onSessionEnded() { into.add("session ended"); }
            @Override public void onContentPlaying(int progress, int total) { into.add("playing " + progress + "/" + total); }
            @Override public void onContentPaused(int progress, int total) { into.add("paused " + progress + "/" + total); }
            @Override public void onContentEnded() { into.add("ended"); }
        };
    }

    /**
     * True when any entry in the simulated device's log ends with "received: " plus the message;
     * neither order nor count is checked.
     */
    private static boolean deviceGot(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CastStandIn")) {
            if (item.msg.endsWith("received: " + message)) return true;
        }
        return false;
    }

    @Test
    public void statusMessagesReachTheListenerAndTheLastStateIsReplayed() throws Exception {
        manager.setListener(recorder(heard));
        // The listener is set before any session, so there is no last state to replay.
        assertTrue("no state yet: nothing replayed", heard.isEmpty());
        sessions().startSimulatedSession();
        assertEquals(ChromecastManager.CAST_CONNECTED, manager.getConnectionStatus());

        ChromecastManager.setChromecastPlayerData("abc", "http://127.0.0.1:8765/images/icon.png", "A video");
        // A play of id "abc" at 42 s reaches the device as PLAY|abc|42 and comes back as "playing
        // 42/600", 600 being the length the device reports.
        ChromecastManager.sendCastPlay("abc", 42);
        TestSupport.runUntil("playing", () -> heard.contains("playing 42/600"));
        ChromecastManager.sendCastPause();
        TestSupport.runUntil("paused", () -> heard.contains("paused 42/600"));
        assertTrue(deviceGot("PLAY|abc|42") && deviceGot("PAUSE"));

        // A message the app does not know changes nothing.
        new ChromecastManager.CustomCommunicationChannel(manager).onMessageReceived(null, "urn:x-cast:" + app.getPackageName(), "VOLUME|3");
        // The VOLUME message came in on the app's own namespace, so it is the content that is
        // ignored: the status is still the earlier pause.
        assertEquals(ChromecastManager.CONTENT_PAUSED, manager.getPlayingStatus());

        // A new listener hears the last state at once, then the device's fresh answer.
        List<String> second = new ArrayList<>();
        manager.setListener(recorder(second));
        // The replay happens inside setListener, so index 0 is already there when it returns; only
        // the second entry needs the wait.
        assertEquals("paused 42/600", second.get(0));
        TestSupport.runUntil("status answered", () -> second.size() == 2);
        assertEquals("paused 42/600", second.get(1));

        // The device reports the end of the video while no screen listens: the playing service goes.
        ChromecastManager.sendCastResume();
        TestSupport.runUntil("resumed", () -> second.contains("playing 42/600"));
        ChromecastManager.removeListener();
        // Drains the stop requests made so far, so the later count covers only what the video's
        // end causes.
        stops();
        // Idling the main looper through 600 seconds of clock time lets the resumed video reach
        // its end while no listener is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertEquals(ChromecastManager.CONTENT_ENDED, manager.getPlayingStatus());
        assertTrue(stops() > 0);

        // A new player screen sends its video, then its listener hears the old "ended" replayed:
        // the service just started for the new video stays.
        ChromecastManager.sendCastPlay("abc", 0);
        // The play went out before this listener was set, so the replayed "ended" comes after the
        // new service start.
        manager.setListener(recorder(second));
        assertEquals("ended", second.get(second.size() - 1));
        // The replayed end must not cause a stop request.
        assertEquals(0, stops());
        TestSupport.runUntil("playing again", () -> second.contains("playing 0/600"));

        sessions().endCurrentSession(true);
        // Ending the session reports "session ended" and resets both the playing and connection
        // statuses.
        assertEquals("session ended", second.get(second.size() - 1));
        assertEquals(ChromecastManager.CONTENT_ENDED, manager.getPlayingStatus());
        assertEquals(ChromecastManager.CAST_DISCONNECTED, manager.getConnectionStatus());
        assertTrue(stops() > 0);
    }

    /** How many service stops the app asked for since the last call. */
    private int stops() {
        // Empties the queue of recorded stop requests, counting them.
        int n = 0;
        while (shadowOf(app).getNextStoppedService() != null) n++;
        return n;
    }

    @Test
    public void statusForAnUnsetIdLooksTheTitleUpInTheDatabase() throws Exception {
        final AppArticle article = new AppArticle();
        article.guid = "p106";
        article.title = "Five party games to play on the TV";
        article.thumbnail = "http://127.0.0.1:8765/images/icon.png?6";
        article.youtubeId = "ScMzIvxBSi4";
        // Only this id gets a row; it is inserted through offMainThread.
        TestSupport.offMainThread(() -> OurDatabase.getDatabase(app).appArticleDao().insert(article));
        sessions().startSimulatedSession();
        manager.setListener(recorder(heard));

        // An id with no row still plays, but no title is found for it.
        ChromecastManager.sendCastPlay("not-in-db", 0);
        TestSupport.runUntil("playing", () -> heard.contains("playing 0/600"));
        // Gives the lookup one second of wall-clock time before checking that the title is still
        // null.
        long lookedUp = System.currentTimeMillis() + 1000;
        TestSupport.runUntil("the lookup's second", () -> System.currentTimeMillis() > lookedUp);
        assertNull(ChromecastManager.getTitle());
        // Clears the recorded starts so the scan below only sees those from the next play.
        shadowOf(app).clearStartedServices();

        ChromecastManager.sendCastPlay("ScMzIvxBSi4", 0);
        TestSupport.runUntil("title found", () -> article.title.equals(ChromecastManager.getTitle()));
        assertEquals("ScMzIvxBSi4", manager.getCurrentYoutubeId());
        Intent last = null;
        // The last start carries the title and thumbnail read from the database row.
        for (Intent started : shadowOf(app).getAllStartedServices()) last = started;
        assertEquals(article.title, last.getStringExtra("post_title"));
        assertEquals(article.thumbnail, last.getStringExtra("post_icon_url"));
    }

    private View collapsed(Notification notification) {
        // Inflates the notification's collapsed RemoteViews into a new parent so its views can be
        // read.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void playingServiceShowsTheVideoFollowsCommandsAndRelaysItsButtons() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent command = new Intent(app, PlayingChromecastService.class).putExtra("command", "pause");
        // A "command" intent with no video yet: the service stops itself and posts nothing.
        ServiceController<PlayingChromecastService> idle = Robolectric.buildService(PlayingChromecastService.class, command).create().startCommand(0, 1);
        assertTrue("a command before any video shows nothing", shadowOf(idle.get()).isStoppedBySelf());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        idle.destroy();

        Intent video = new Intent(app, PlayingChromecastService.class).putExtra("yt_id", "abc")
                .putExtra("post_icon_url", "http://127.0.0.1:8765/images/icon.png").putExtra("post_title", "A video");
        ServiceController<PlayingChromecastService> service = Robolectric.buildService(PlayingChromecastService.class, video).create().startCommand(0, 2);
        // A "yt_id" start posts one notification with the title and the pause button, the resume
        // button hidden.
        View view = collapsed(shadowOf(nm).getAllNotifications().get(0));
        assertEquals("A video", ((android.widget.TextView) view.findViewById(R.id.collapsed_playing_content_title)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.collapsed_notification_playing_pause).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.collapsed_notification_playing_resume).getVisibility());

        // The pause command updates the same notification: the count stays 1 while pause and
        // resume swap.
        service.withIntent(command).startCommand(0, 3);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        view = collapsed(shadowOf(nm).getAllNotifications().get(0));
        assertEquals(View.GONE, view.findViewById(R.id.collapsed_notification_playing_pause).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.collapsed_notification_playing_resume).getVisibility());

        // The notification's buttons reach the device through the manager.
        sessions().startSimulatedSession();
        manager.setListener(recorder(heard));
        ChromecastManager.sendCastPlay("abc", 0);
        // "action" extras, unlike "command", reach the device through the manager: pause, resume,
        // back30 and stop become PAUSE, RESUME, BACK|30 and STOP.
        for (String action : new String[]{"pause", "resume", "back30", "stop"}) {
            service.withIntent(new Intent(app, PlayingChromecastService.class).putExtra("action", action)).startCommand(0, 4);
        }
        assertTrue(deviceGot("PAUSE") && deviceGot("RESUME") && deviceGot("BACK|30") && deviceGot("STOP"));
        // STOP is answered as ended, which makes the app ask for the service to stop.
        TestSupport.runUntil("ended", () -> heard.contains("ended"));
        assertNotNull(shadowOf(app).getNextStoppedService());

        service.destroy();
        // Destroying the service removes its notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
