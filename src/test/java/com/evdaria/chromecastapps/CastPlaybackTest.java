/*
 * Drives the video-post flows end to end under Robolectric. A post model is built, opened in
 * ScreenFullPost and its play card tapped, and each started intent is fed by hand into the next
 * activity, because Robolectric only records activity starts. Casting goes through the shared
 * CastContext session manager's simulated session, and the cast screens are judged by their views
 * taking on the device's reported state. runServices replays the service starts and stops the app
 * queued, so notification counts follow the playing service. Every test starts from
 * TestSupport.freshStart.
 */
package com.evdaria.chromecastapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.Models.AppArticleModel;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

/** Jobs 7 and 8: a video post played on the phone or cast to the simulated device. */
@RunWith(RobolectricTestRunner.class)
public class CastPlaybackTest {
    private static final String YT_ID = "M7lc1UVf-VE";
    private static final String TITLE = "How to set up your Chromecast";

    private Application app;
    /**
     * Controller for the single PlayingChromecastService instance that runServices keeps; it is
     * null when no service runs, which the stop test asserts.
     */
    private ServiceController<PlayingChromecastService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Ends any cast session, destroys a service still running and terminates the manager
        // instance, so the next test begins with none of them left from this one.
        sessions().endCurrentSession(true);
        if (service != null) service.destroy();
        if (UILApplication.chromecast_manager_instance != null) UILApplication.chromecast_manager_instance.terminate();
    }

    private SessionManager sessions() {
        return CastContext.getSharedInstance(app).getSessionManager();
    }

    /**
     * Builds a post that has either a YouTube id or a watch URL, with the other passed as an empty
     * string; which one is non-empty decides whether play leads to the YouTube screens or to
     * WatchUrlPlayerActivity. The fixed TITLE is what the player and mini-controller screens are
     * checked against.
     */
    static AppArticleModel videoPost(String youtubeId, String watchUrl) {
        AppArticle a = new AppArticle();
        a.guid = "http://localhost:8765/?p=105";
        a.link = "http://localhost:8765/set-up-chromecast/";
        a.title = TITLE;
        a.content = "<p>Plug in the device.</p>";
        a.date = "2024-11-28 16:00:00";
        a.thumbnail = "http://127.0.0.1:8765/images/icon.png?5";
        a.categories = "Videos,Tutorials";
        a.rating = "4.6";
        a.youtubeId = youtubeId;
        a.watchUrl = watchUrl;
        return new AppArticleModel(a);
    }

    /**
     * The model travels under the "AppArticleModel" extra, and setup() takes the activity through
     * create, start and resume, so its views exist before the play card is clicked.
     */
    static ActivityController<ScreenFullPost> openPost(AppArticleModel post) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ScreenFullPost.class);
        open.putExtra("AppArticleModel", post);
        return Robolectric.buildActivity(ScreenFullPost.class, open).setup();
    }

    /** Taps the post's play card; returns the intent the post sends. */
    static Intent tapPlay(ScreenFullPost screen) {
        screen.findViewById(R.id.play_cardview).performClick();
        // The start is only recorded, so callers build the next activity from this intent
        // themselves.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    static Intent playFromPost(AppArticleModel post) {
        return tapPlay(openPost(post).get());
    }

    /** Plays the system's part: runs the service starts and stops the app asked for. */
    private void runServices() {
        // Each queued start becomes a startCommand on one controller, created at the first start,
        // so repeated starts reach the same service instance.
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(PlayingChromecastService.class, start).create();
            service.withIntent(start).startCommand(0, 1);
        }
        // Only one stop request is taken per call, and only while a service exists; the controller
        // is then destroyed and cleared so the next start creates a new one.
        if (shadowOf(app).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
    }

    private int notifications() {
        // Counts the notifications posted now; the cast test expects 1 across pause and resume and
        // 0 after stop.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The device's status reached the cast controls: its 600 s video is playing. */
    private static boolean castPlaying(Activity a) {
        // The bar's max becomes 600 only once the device's status with its 600-second length has
        // been applied, so a visible pause button alone does not count as playback.
        return shown(a, R.id.player_pause) && ((SeekBar) a.findViewById(R.id.play_seekbar)).getMax() == 600;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void phonePlayerOpensTheLocalYouTubeView() throws Exception {
        // With an empty watch URL the tap opens PlayerSelectionActivity, where the phone or the
        // cast player is picked.
        Intent choice = playFromPost(videoPost(YT_ID, ""));
        assertEquals(PlayerSelectionActivity.class.getName(), choice.getComponent().getClassName());
        PlayerSelectionActivity selection = Robolectric.buildActivity(PlayerSelectionActivity.class, choice).setup().get();
        assertEquals(TITLE, text(selection, R.id.player_selection_title));
        assertTrue("native ad shown", shown(selection, R.id.player_selection_ad_container));

        // option1 is the phone player; its intent carries the YouTube id under "yt_id".
        selection.findViewById(R.id.option1).performClick();
        Intent player = shadowOf(selection).getNextStartedActivity();
        assertEquals(YT_ID, player.getStringExtra("yt_id"));
        FullScreenPlayerActionBarActivity screen = Robolectric.buildActivity(FullScreenPlayerActionBarActivity.class, player).setup().get();
        ViewGroup holder = screen.findViewById(R.id.main_linear_layout);
        assertTrue(holder.getChildAt(0) instanceof YouTubePlayerView);
        // the device reports its network, as a connected one does to a new callback
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every registered callback is fired with network 1, then the main looper is idled so that
        // work posted from those callbacks runs before the WebView is checked.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
            callback.onAvailable(ShadowNetwork.newInstance(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView inside the YouTube view is found depth-first; a recorded loadDataWithBaseURL
        // means the player page was loaded.
        assertNotNull("the player page is loaded", shadowOf(webViewIn(holder)).getLastLoadDataWithBaseURL());
        // With no cast session the cast controls stay hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.controls).getVisibility());
    }

    /**
     * Returns the first WebView in a pre-order depth-first walk, or null if the tree has none; for
     * a view that is not a group the loop ends at once because the instanceof check fails.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void castFromThePlayerChoiceIsControlledFromTheFullScreenPlayer() throws Exception {
        PlayerSelectionActivity selection = Robolectric.buildActivity(PlayerSelectionActivity.class,
                playFromPost(videoPost(YT_ID, ""))).setup().get();
        // option2 is the cast choice; the player screen is built from the intent it starts.
        selection.findViewById(R.id.option2).performClick();
        FullScreenPlayerActionBarActivity screen = Robolectric.buildActivity(FullScreenPlayerActionBarActivity.class,
                shadowOf(selection).getNextStartedActivity()).setup().get();

        // The user picks the simulated device in the player's route dialog.
        sessions().startSimulatedSession();
        // The session starts after the screen exists, so the screen has to pick it up while open.
        TestSupport.runUntil("cast playing", () -> castPlaying(screen));
        assertTrue(shown(screen, R.id.controls));
        assertEquals(TITLE, text(screen, R.id.video_title));
        // Remaining time is 600 minus the bar's progress, so at progress 0 getDateFromMillis is
        // given 600; the label must match what that method formats.
        assertEquals(UILApplication.getDateFromMillis(600 - ((SeekBar) screen.findViewById(R.id.play_seekbar)).getProgress()), text(screen, R.id.time_remaining));
        // The cast state makes the app start PlayingChromecastService, and running it posts
        // exactly one notification.
        runServices();
        assertEquals(1, notifications());

        screen.findViewById(R.id.player_pause).performClick();
        TestSupport.runUntil("paused", () -> shown(screen, R.id.player_play) && !shown(screen, R.id.player_pause));
        runServices();

        SeekBar bar = screen.findViewById(R.id.play_seekbar);
        // Setting progress alone sends nothing; onStopTrackingTouch issues the seek, and the label
        // changes only once the device answers: 300 s is shown as 00:05:00.
        bar.setProgress(300);
        screen.onStopTrackingTouch(bar);
        TestSupport.runUntil("seek answered", () -> "00:05:00".equals(text(screen, R.id.time_played)));
        // Back 30 from 300 lands on 270, so remaining is 600 − 270 = 330 s, shown as 00:05:30.
        screen.findViewById(R.id.back_30s).performClick();
        TestSupport.runUntil("back answered", () -> bar.getProgress() == 270);
        assertEquals("00:05:30", text(screen, R.id.time_remaining));

        screen.findViewById(R.id.player_play).performClick();
        TestSupport.runUntil("resumed", () -> shown(screen, R.id.player_pause));
        // At least 270, because playback may move forward between the resume and this check.
        assertTrue(bar.getProgress() >= 270);
        runServices();
        // Pause and resume send new service commands, yet the notification count is still one.
        assertEquals(1, notifications());

        screen.findViewById(R.id.player_stop).performClick();
        // Stop is answered as ended: play shown, the played-time label hidden and the bar reset to
        // 0.
        TestSupport.runUntil("ended", () -> shown(screen, R.id.player_play) && !shown(screen, R.id.time_played));
        assertEquals(0, bar.getProgress());
        runServices();
        // The app asked for the stop, so runServices destroyed the service, and its notification
        // is gone with it.
        assertNull(service);
        assertEquals(0, notifications());

        // Ending the session takes the screen back to the local player.
        sessions().endCurrentSession(true);
        // Checked with no wait, so the controls hide as soon as the session ends.
        assertEquals(View.GONE, screen.findViewById(R.id.controls).getVisibility());
    }

    @Test
    public void miniControllerInTheDetailAndTheListFollowsTheCast() throws Exception {
        // The detail opens before the session starts and has to pick up the session while open.
        ActivityController<ScreenFullPost> detail = openPost(videoPost(YT_ID, ""));
        sessions().startSimulatedSession();
        // While casting, the post's play goes straight to the cast player.
        Intent player = tapPlay(detail.get());
        assertEquals(FullScreenPlayerActionBarActivity.class.getName(), player.getComponent().getClassName());
        // Pausing the detail gives it the lifecycle of a covered activity while the full-screen
        // player is in front.
        detail.pause();
        ActivityController<FullScreenPlayerActionBarActivity> big = Robolectric.buildActivity(FullScreenPlayerActionBarActivity.class, player).setup();
        TestSupport.runUntil("cast playing", () -> castPlaying(big.get()));
        // Closing only finishes the player; the cast keeps playing and the resumed detail must
        // show it.
        big.get().findViewById(R.id.close_player).performClick();
        assertTrue(big.get().isFinishing());
        big.pause();
        detail.resume();

        ScreenFullPost screen = detail.get();
        // Once resumed, the detail's mini controller shows the cast video's title and, since it
        // plays, the pause button.
        TestSupport.runUntil("mini controller shown", () -> shown(screen, R.id.minicontroller__layout));
        assertEquals(TITLE, text(screen, R.id.minicontroller_title));
        assertTrue(shown(screen, R.id.minicontroller_pause));
        // Pause and resume swap the two buttons only after the device answers, hence the waits.
        screen.findViewById(R.id.minicontroller_pause).performClick();
        TestSupport.runUntil("paused", () -> shown(screen, R.id.minicontroller_resume) && !shown(screen, R.id.minicontroller_pause));
        screen.findViewById(R.id.minicontroller_resume).performClick();
        TestSupport.runUntil("resumed", () -> shown(screen, R.id.minicontroller_pause) && !shown(screen, R.id.minicontroller_resume));
        detail.pause();

        // A newly created list screen, with no post of its own, shows the same mini controller for
        // the ongoing session.
        ScreenPosts list = Robolectric.buildActivity(ScreenPosts.class).setup().get();
        TestSupport.runUntil("list mini controller shown", () -> shown(list, R.id.minicontroller__layout));
        assertEquals(TITLE, text(list, R.id.minicontroller_title));
        // Expanding reopens the player for the id being cast.
        list.findViewById(R.id.minicontroller__expand).performClick();
        assertEquals(YT_ID, shadowOf(list).getNextStartedActivity().getStringExtra("yt_id"));

        sessions().endCurrentSession(true);
        // Checked right after the session ends, with no wait.
        assertEquals(View.GONE, list.findViewById(R.id.minicontroller__layout).getVisibility());
    }

    @Test
    public void watchUrlPostPlaysInTheWatchUrlPlayerOrThroughPlayUrlWhenCasting() throws Exception {
        String url = "http://127.0.0.1:8765/videos/setup.mp4";
        // With an empty YouTube id and a watch URL, play with no session goes straight to
        // WatchUrlPlayerActivity, with no choice screen.
        ScreenFullPost detail = openPost(videoPost("", url)).get();
        Intent local = tapPlay(detail);
        assertEquals(WatchUrlPlayerActivity.class.getName(), local.getComponent().getClassName());
        WatchUrlPlayerActivity watch = Robolectric.buildActivity(WatchUrlPlayerActivity.class, local).setup().get();
        assertEquals(TITLE, text(watch, R.id.title_overlay));
        PlayerView view = watch.findViewById(R.id.player_view);
        // The local player's current media item points at the post's URL.
        assertEquals(url, view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        sessions().startSimulatedSession();
        // Same detail and same tap, but with a session the intent now targets the cast player.
        Intent cast = tapPlay(detail);
        FullScreenPlayerActionBarActivity screen = Robolectric.buildActivity(FullScreenPlayerActionBarActivity.class, cast).setup().get();
        TestSupport.runUntil("cast playing", () -> castPlaying(screen));
        boolean playUrl = false;
        // Scans the simulated device's log for a PLAYURL message carrying the URL; the
        // or-assignment stays true once any entry has matched.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CastStandIn")) playUrl |= item.msg.endsWith("received: PLAYURL|" + url);
        assertTrue(playUrl);
        screen.findViewById(R.id.player_pause).performClick();
        TestSupport.runUntil("paused", () -> shown(screen, R.id.player_play));
        screen.findViewById(R.id.player_play).performClick();
        TestSupport.runUntil("resumed", () -> shown(screen, R.id.player_pause));
        // Only the last logged message is checked, so RESUME must be the most recent thing the
        // device received.
        assertTrue(ShadowLog.getLogsForTag("CastStandIn").get(ShadowLog.getLogsForTag("CastStandIn").size() - 1).msg.endsWith("received: RESUME"));

        // When the session ends, the video goes on in the watch-URL player.
        sessions().endCurrentSession(true);
        // The intent carries the URL under "watch_url" so the local player can go on, and the cast
        // screen finishes itself.
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(url, back.getStringExtra("watch_url"));
        assertTrue(screen.isFinishing());
    }
}
