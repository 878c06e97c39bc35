/*
 * Robolectric tests that run MyMediation the way the app's screens do, then check it through its
 * public static state and the lines the placeholder ads log under the FullScreenPlaceholderAd tag.
 * Each test begins at TestSupport.freshStart, and teardown stops the move-to-foreground job that
 * one test starts. The onboarding test lets the launched onboarding load the config, while the
 * other tests load it first with initFromServer. The foreground test must also rebuild the process
 * lifecycle before it starts the job, and it moves the app to the background and back by driving
 * activity controllers and the main looper.
 */
package iart.com.mymediation;

import static com.evdaria.chromecastapps.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.evdaria.chromecastapps.ChromecastTypeSelectionActivity;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.ScreenPosts;
import com.evdaria.chromecastapps.TestSupport;
import com.evdaria.chromecastapps.onboarding.OnBoardingNew;
import com.evdaria.chromecastapps.onboarding.OnBoardingWelcomeActivity;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The mediation jobs as the app runs them, on the config the stand-in server serves. */
@RunWith(RobolectricTestRunner.class)
public class MyMediationTest {

    /**
     * Set again in every setUp, because each test gets a new Application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including tests that never started the job.
        MyMediation.stopMoveToForegroundAd(app);
        TestSupport.settle();
    }

    /**
     * True when any log item under tag contains text as a substring. The tests read these log
     * lines to learn whether an ad was loaded or shown over a given screen.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** Loads the config from the stand-in server, as the onboarding has done before these screens. */
    private void initFromServer() throws Exception {
        // A one-element array, because the anonymous listener can only change a captured object,
        // not a local. onFailed leaves it false, so runUntil keeps waiting for it.
        final boolean[] done = new boolean[1];
        MyMediation.init(app, new MyMediation.InitListener() {
            @Override
            public void onInitialized() {
                done[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        runUntil("mediation config", () -> done[0]);
    }

    @Test
    public void postSplashInterstitialShowsAndClosesIntoNextScreen() throws Exception {
        // The activity is started as the launcher entry and initFromServer is never called, so the
        // initialized flag checked below can only have been set by the onboarding.
        ActivityController<OnBoardingNew> onboarding = Robolectric.buildActivity(OnBoardingNew.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Kept in an array because the lambda must store the intent. getNextStartedActivity takes
        // the intent off Robolectric's queue, so it can be read only once.
        Intent[] next = new Intent[1];
        runUntil("the screen after the onboarding", () ->
                (next[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertTrue(MyMediation.initialized);
        assertTrue(MyMediation.mAdsJson.has("post_splash"));
        // The first post_splash entry (admob) was loaded and shown over the onboarding...
        assertTrue(logged("FullScreenPlaceholderAd", "show placeholder ad admob-interstitial/post_splash over OnBoardingNew"));
        assertTrue(MyMediation.last_request_timeseconds.containsKey("post_splash"));
        // ...and its close reached the listener, which routed on.
        assertFalse(MyMediation.is_showing_interstitial);
        assertEquals(OnBoardingWelcomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(onboarding.get().isFinishing());
        // The controller is run to destroy so the activity does not stay alive into the next test.
        onboarding.pause().stop().destroy();
    }

    @Test
    public void appOpenAdShowsOnReturnToForegroundOnListedScreen() throws Exception {
        // Comes first so ProcessLifecycleOwner counts this test's activity starts and stops from
        // zero, with the process already in the background.
        startProcessLifecycle();
        initFromServer();
        // Only ScreenPosts is used below. The plain Activity built later has a class name outside
        // this list.
        MyMediation.startMoveToForegroundAd(app, new String[]{"ScreenPosts", "ScreenFullPost", "PlayingChromecastService", "MirroringActivity"}, "move_foreground_ad");
        ActivityController<ScreenPosts> posts = Robolectric.buildActivity(ScreenPosts.class).setup();
        // The test waits for the load before leaving the app, so an ad is ready when the app
        // returns.
        runUntil("app open ad loaded", () -> logged("FullScreenPlaceholderAd", "load AppOpenAd admob-app-open/move_foreground_ad"));
        shadowOf(Looper.getMainLooper()).idle();

        // Home, then back to the app on ScreenPosts: the ad shows over it.
        posts.pause().stop();
        // ProcessLifecycleOwner sends its pause and stop about 700 ms after the last activity
        // stops. One second of looper time lets both arrive, which the next line checks as
        // CREATED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
        posts.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("FullScreenPlaceholderAd", "show placeholder ad admob-app-open/move_foreground_ad over ScreenPosts"));
        // Once the looper is idle the shown ad has already ended, so the manager no longer reports
        // an ad on screen.
        assertFalse(MyMediation.getAppOpenAdManager().isShowingAd);

        // Back again on a screen that is not listed: no ad.
        posts.pause().stop();
        // Created while the app is in the background, so starting it below is what brings the app
        // back.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Counts every item under the tag, load lines included. Any load or show on the return
        // would raise the count.
        int shows = ShadowLog.getLogsForTag("FullScreenPlaceholderAd").size();
        other.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shows, ShadowLog.getLogsForTag("FullScreenPlaceholderAd").size());
        other.pause().stop().destroy();
        posts.destroy();
    }

    @Test
    public void nativeAdAppearsInChromecastTypeScreen() throws Exception {
        initFromServer();
        ChromecastTypeSelectionActivity screen = Robolectric.buildActivity(ChromecastTypeSelectionActivity.class).setup().get();
        ViewGroup container = screen.findViewById(R.id.chromecast_type_native_ad_container);
        // The builder's view is attached at once; the ad shows in it when it loads.
        ViewGroup adView = (ViewGroup) container.getChildAt(0);
        // The ad loads asynchronously, so the test polls until the ad view has a child.
        runUntil("native ad shown", () -> adView.getChildCount() > 0);
        // The unit's first entry (facebook_native_banner) refuses a type 2 placement: the next
        // entry's AdMob native ad fills it.
        assertTrue(adView.getChildAt(0) instanceof NativeAdView);
        TextView title = adView.findViewById(R.id.native_ad_title);
        assertEquals("Placeholder ad: admob-native/SELECT_CHROMECAST_NATIVE_EXPANDED", title.getText().toString());
    }

    /**
     * What Android does at process start: create the manifest's androidx.startup provider, which
     * starts ProcessLifecycleOwner (Robolectric 4.18 creates no manifest provider). Its singletons
     * outlive each test's Application, so they start over here.
     */
    private static void startProcessLifecycle() {
        // Cleared so that setupContentProvider below runs the initializers again instead of
        // finding them done by an earlier test.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        Object owner = ProcessLifecycleOwner.get();
        // Puts the owner back in its state before any activity: no starts or resumes, with pause
        // and stop marked as sent.
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        // The authority of the app's androidx.startup provider: the application id followed by
        // .androidx-startup.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.evdaria.chromecastapps.androidx-startup");
    }
}
