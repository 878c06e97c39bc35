/*
 * Tests the mediation library's rules against an inline JSON config that replaces
 * MyMediation.mAdsJson in every setUp, with a 60-second cap on the capped unit. Interstitial
 * requests go through MyMInterstitial, whose listener adds unit-and-event strings to a shared
 * list, so the last entry shows what a request last reported. Native ads go through MyMNative and
 * NativeAdBuilder. The tests find network activity by counting or searching the lines each wrapper
 * logs under its tag in ShadowLog. A network failure is forced by calling the wrapper's listener
 * directly through reflection.
 */
package iart.com.mymediation;

import static com.evdaria.chromecastapps.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaria.chromecastapps.TestSupport;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import iart.com.mymediation.interstitialsads.InterstitialAdmobAppOpen;
import iart.com.mymediation.interstitialsads.InterstitialBase;
import iart.com.mymediation.interstitialsads.InterstitialFacebookAds;
import iart.com.mymediation.nativeads.NativeAd;
import iart.com.mymediation.nativeads.NativeAdBuilder;
import iart.com.mymediation.nativeads.NativeAdMobInlineAdaptive;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The waterfall, cap and cache rules of the mediation library, on a config of its own. */
@RunWith(RobolectricTestRunner.class)
public class MediationRulesTest {

    /**
     * Each key is a unit holding a list of entries tried in order, either a network naming an
     * ad_network and unit_id, or a direct entry holding house campaigns. waterfall lists every
     * interstitial kind and ends with one campaign. empty, no_campaign and the missing keys used
     * later cover units with nothing to serve.
     */
    private static final String CONFIG = "{"
            + "\"capped\": [{\"type\": \"network\", \"data\": {\"ad_network\": \"admob\", \"unit_id\": \"admob/capped\"}}],"
            + "\"waterfall\": ["
            + "  {\"type\": \"network\", \"data\": {\"ad_network\": \"unity_ads\", \"unit_id\": \"unity/waterfall\"}},"
            + "  {\"type\": \"network\", \"data\": {\"ad_network\": \"admob\", \"unit_id\": \"admob/waterfall\"}},"
            + "  {\"type\": \"network\", \"data\": {\"ad_network\": \"admob_rewarded_interstitial\", \"unit_id\": \"rewarded-interstitial/waterfall\"}},"
            + "  {\"type\": \"network\", \"data\": {\"ad_network\": \"admob_rewarded\", \"unit_id\": \"rewarded/waterfall\"}},"
            + "  {\"type\": \"network\", \"data\": {\"ad_network\": \"admob_app_open\", \"unit_id\": \"app-open/waterfall\"}},"
            + "  {\"type\": \"network\", \"data\": {\"ad_network\": \"facebook_interstitial\", \"unit_id\": \"fan/waterfall\"}},"
            + "  {\"type\": \"direct\", \"data\": [{\"title\": \"House campaign\", \"image\": \"http://127.0.0.1:8765/none.png\", \"url\": \"https://example.org/app\"}]}],"
            + "\"empty\": [],"
            + "\"no_campaign\": [{\"type\": \"direct\", \"data\": []}],"
            + "\"native_waterfall\": ["
            + "  {\"type\": \"direct\", \"data\": []},"
            + "  {\"type\": \"network\", \"data\": {\"ad_network\": \"facebook_native_banner\", \"unit_id\": \"fan/native_waterfall\"}},"
            + "  {\"type\": \"network\", \"data\": {\"ad_network\": \"admob_native\", \"unit_id\": \"admob/native_waterfall\"}}],"
            + "\"native_cache\": [{\"type\": \"network\", \"data\": {\"ad_network\": \"admob_native\", \"unit_id\": \"admob/native_cache\"}}]"
            + "}";

    private Activity activity;
    /**
     * Listener events in arrival order, for example capped loaded then capped closed, shared by
     * every listener in a test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        MyMediation.mAdsJson = new JSONObject(CONFIG);
        MyMediation.cap_secs = new JSONObject("{\"capped\": 60}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each event starts with the unit name, so lastEvent tells which request answered.
     */
    private MyMInterstitial interstitial(final String unit) {
        return new MyMInterstitial(activity, unit, new MyMInterstitial.Listener() {
            @Override
            public void onAdLoaded() {
                events.add(unit + " loaded");
            }

            @Override
            public void onAdFailedToLoad() {
                events.add(unit + " failed");
            }

            @Override
            public void onAdClosed() {
                events.add(unit + " closed");
            }

            @Override
            public void onRewardedEarned() {
            }
        });
    }

    private String lastEvent() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /**
     * True if any ShadowLog line under the tag contains the text.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** A network wrapper's listener that records its closes. */
    private InterstitialBase.Listener closes() {
        // Only closes are recorded, as the bare word closed, so the size of events counts the
        // closes.
        return new InterstitialBase.Listener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdFailedToLoad() {}
            @Override public void onAdClosed() { events.add("closed"); }
            @Override public void onAdClicked() {}
            @Override public void onAdShowed() {}
            @Override public void onRewardedEarned() {}
        };
    }

    /** The network behind the ad being tried reports that its load failed, as an SDK does on no fill. */
    private static void currentNetworkFails(MyMInterstitial ad) {
        // Reads the private mInterstitialInstance field and calls its listener's failure, which
        // makes the request move on to its next entry.
        ReflectionHelpers.<InterstitialBase>getField(ad, "mInterstitialInstance").mListener.onAdFailedToLoad();
    }

    @Test
    public void unitUnderItsCapFailsAtOnce() throws Exception {
        // A first load and show start the unit's 60-second cap window.
        MyMInterstitial first = interstitial("capped");
        first.requestOne();
        runUntil("capped loaded", () -> "capped loaded".equals(lastEvent()));
        first.show();
        runUntil("capped closed", () -> "capped closed".equals(lastEvent()));

        // Within 60 s of that show: refused before any network is asked.
        int loads = ShadowLog.getLogsForTag("FullScreenPlaceholderAd").size();
        // Within the window the request fails at once, and the log count under the network's tag
        // stays the same, so no network was asked.
        interstitial("capped").requestOne();
        assertEquals("capped failed", lastEvent());
        assertEquals(loads, ShadowLog.getLogsForTag("FullScreenPlaceholderAd").size());

        // Once the cap has passed, the unit loads again.
        MyMediation.setLastRequestTimeSecond("capped", System.currentTimeMillis() / 1000 - 61);
        interstitial("capped").requestOne();
        runUntil("capped loaded again", () -> "capped loaded".equals(lastEvent()));
    }

    @Test
    public void interstitialWaterfallFallsThroughToTheNextEntry() throws Exception {
        MyMInterstitial ad = interstitial("waterfall");
        ad.requestOne();
        // unity_ads is no network of this build: skipped. Each network then loads, shows and
        // closes; when it fails, the next entry is tried.
        String[][] networks = {{"FullScreenPlaceholderAd", "admob/waterfall"},
                {"FullScreenPlaceholderAd", "rewarded-interstitial/waterfall"},
                {"FullScreenPlaceholderAd", "rewarded/waterfall"},
                {"FullScreenPlaceholderAd", "app-open/waterfall"}, {"FANInterstitialAd", "fan/waterfall"}};
        // For each network in order: wait for the load, show, wait for the close, check its log
        // line, then force its failure so the waterfall moves on. One ad object reports all of
        // these under the unit name.
        for (String[] network : networks) {
            runUntil(network[1] + " loaded", () -> "waterfall loaded".equals(lastEvent()));
            assertTrue(ad.isLoaded());
            ad.show();
            runUntil(network[1] + " closed", () -> "waterfall closed".equals(lastEvent()));
            assertTrue(logged(network[0], "show placeholder ad " + network[1]));
            currentNetworkFails(ad);
        }

        // The direct campaign shows full screen; its close button closes the ad.
        runUntil("direct loaded", () -> "waterfall loaded".equals(lastEvent()));
        ad.show();
        // The campaign is a dialog whose page holds the title as its second child and the close
        // button as its third.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup page = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("House campaign", ((TextView) page.getChildAt(1)).getText().toString());
        page.getChildAt(2).performClick();
        // Idling lets the dismissal and the close callback run, after which the library no longer
        // flags an interstitial as showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("waterfall closed", lastEvent());
        assertFalse(MyMediation.is_showing_interstitial);

        // The last entry fails as well: the request fails.
        currentNetworkFails(ad);
        assertEquals("waterfall failed", lastEvent());
    }

    @Test
    public void aRequestAfterAFailedOneWalksTheWaterfallAgain() throws Exception {
        JSONObject config = MyMediation.mAdsJson;
        MyMediation.mAdsJson = null; // the config has not arrived yet
        MyMInterstitial ad = interstitial("capped");
        // With no config the request fails at once; the same object, asked again once the config
        // is back, starts over from the first entry and loads.
        ad.requestOne();
        assertEquals("capped failed", lastEvent());
        MyMediation.mAdsJson = config;
        ad.requestOne();
        runUntil("capped loaded on the second request", () -> "capped loaded".equals(lastEvent()));
    }

    @Test
    public void anAppOpenAdIsNotReadyOnceShownAndClosesAgainAfterANewLoad() throws Exception {
        // The listener comes from closes(), so the event count is the number of closes so far: 1
        // after round one, 2 after round two.
        InterstitialAdmobAppOpen appOpen = new InterstitialAdmobAppOpen(activity, "app-open/again", closes());
        for (int round = 1; round <= 2; round++) {
            appOpen.requestOne();
            runUntil("app open loaded", appOpen::isReady);
            appOpen.show();
            final int closed = round;
            runUntil("app open closed", () -> events.size() == closed);
            // Once shown, the ad is not ready until requestOne loads a new one, which the second
            // round checks.
            assertFalse("a shown ad is not ready", appOpen.isReady());
        }
    }

    @Test
    public void aFacebookInterstitialDestroyedBeforeItsSdkIsReadyLoadsNothing() {
        // Clearing FANInitialization's static flags makes the request wait for the SDK to
        // initialize; a destroy before that must keep anything from being logged for the unit.
        ReflectionHelpers.setStaticField(FANInitialization.class, "initialized", false);
        ReflectionHelpers.setStaticField(FANInitialization.class, "initializing", false);
        InterstitialFacebookAds fan = new InterstitialFacebookAds(activity, "fan/destroyed", closes());
        fan.requestOne();
        fan.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("FANInterstitialAd", "fan/destroyed"));
    }

    @Test
    public void interstitialUnitWithNoEntryFails() {
        // Three ways to have nothing to try: an empty list, a unit missing from the config, and a
        // direct entry with no campaigns. Each fails at once.
        interstitial("empty").requestOne();
        assertEquals("empty failed", lastEvent());
        interstitial("not_in_config").requestOne();
        assertEquals("not_in_config failed", lastEvent());
        interstitial("no_campaign").requestOne();
        assertEquals("no_campaign failed", lastEvent());
    }

    @Test
    public void nativeWaterfallSkipsToTheFirstEntryThatServesThePlacement() throws Exception {
        // Type 2: the direct entry is no network, and facebook_native_banner refuses the type.
        NativeAdBuilder big = MyMNative.getInstance(RuntimeEnvironment.getApplication(), "native_waterfall", 2).getAd();
        ViewGroup bigView = (ViewGroup) big.getAdView();
        runUntil("type 2 native shown", () -> bigView.getChildCount() > 0);
        // The admob_native entry serves type 2, showing a NativeAdView inside the builder's view.
        assertTrue(bigView.getChildAt(0) instanceof NativeAdView);

        // Type 1: the Audience Network banner serves it.
        NativeAdBuilder small = new NativeAdBuilder(RuntimeEnvironment.getApplication(), "native_waterfall", 1, false);
        small.requestOne();
        ViewGroup smallView = (ViewGroup) small.getAdView();
        runUntil("type 1 native shown", () -> smallView.getChildCount() > 0);
        assertTrue(smallView.getChildAt(0) instanceof NativeAdLayout);

        // A unit with no entry leaves its view empty.
        NativeAdBuilder none = MyMNative.getInstance(RuntimeEnvironment.getApplication(), "native_not_in_config", 2).getAd();
        // Five seconds of looper time pass and still nothing is added to the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, ((ViewGroup) none.getAdView()).getChildCount());
    }

    @Test
    public void nativeCacheHandsOutLoadedAdsAndReplacesTimedOutOnes() throws Exception {
        // Idling lets the loads started for the native_cache unit finish before the first getAd.
        MyMNative cache = MyMNative.getInstance(RuntimeEnvironment.getApplication(), "native_cache", 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Pre-cached: the ad handed out already shows its ad.
        NativeAdBuilder first = cache.getAd();
        // One child means the ad view was already filled when it was handed out.
        assertEquals(1, ((ViewGroup) first.getAdView()).getChildCount());

        // Two hours later every cached ad is too old: a fresh one is requested and handed out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertTrue(first.isTimedOut());
        NativeAdBuilder second = cache.getAd();
        assertNotSame(first, second);
        assertFalse(second.isTimedOut());
        runUntil("fresh native shown", () -> ((ViewGroup) second.getAdView()).getChildCount() > 0);

        // A destroyed cache leaves its unit to a fresh one.
        cache.destroy();
        assertNotNull(MyMNative.getInstance(RuntimeEnvironment.getApplication(), "native_cache", 2, 2).getAd());
    }

    @Test
    public void anInlineBannerShowsAgainOnItsRefreshAndIsReleasedOnDestroy() throws Exception {
        List<View> shown = new ArrayList<>();
        // The listener keeps each view the banner delivers; the AdView is the last child of the
        // first one.
        NativeAdMobInlineAdaptive banner = new NativeAdMobInlineAdaptive(RuntimeEnvironment.getApplication(),
                "admob/inline", 2, new NativeAd.Listener() {
                    @Override public void onAdLoaded(View view) { shown.add(view); }
                    @Override public void onError() {}
                    @Override public void onAdClicked() {}
                });
        runUntil("inline banner shown", () -> shown.size() == 1);
        ViewGroup first = (ViewGroup) shown.get(0);
        AdView adView = (AdView) first.getChildAt(first.getChildCount() - 1);
        // A second load on the same AdView works as its refresh and must deliver a second view
        // that is now the AdView's parent.
        adView.loadAd(new AdRequest.Builder().build()); // the banner's own refresh
        runUntil("inline banner shown again", () -> shown.size() == 2);
        assertSame(shown.get(1), adView.getParent());

        // Destroy leaves the AdView with no children.
        banner.destroy();
        assertEquals(0, adView.getChildCount());
    }
}
