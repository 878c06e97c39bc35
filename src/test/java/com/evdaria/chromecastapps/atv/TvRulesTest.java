/*
 * Robolectric tests of the TV screens' rules. Each test starts from a fresh app state with the
 * leanback feature and the television qualifier set. Screens are built from intents shaped the way
 * browse sends them: a post model plus its link. A click or lifecycle step is then judged by the
 * next activity recorded on the application shadow. The helpers share the app field: paywall waits
 * for billing to settle, post builds a synthetic article, and next fails when no screen was
 * started.
 */
package com.evdaria.chromecastapps.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.evdaria.chromecastapps.AsyncPreferences;
import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.Models.AppArticleModel;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.TestSupport;
import com.evdaria.chromecastapps.UILApplication;
import com.evdaria.chromecastapps.WatchUrlPlayerActivity;
import com.evdaria.chromecastapps.billing.Billing;
import com.google.ads.interactivemedia.v3.api.AdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The rules the TV jobs rest on: routing, paywall cards and errors, preroll exits, play routes. */
@RunWith(RobolectricTestRunner.class)
public class TvRulesTest {
    /**
     * The Robolectric application for the current test, read again in every setUp.
     */
    private Application app;
    /**
     * Product details taken from the Billing singleton after the first paywall load, so the
     * subscription can be put back after it is cleared.
     */
    private ProductDetails perpetual, subscription;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        // The leanback feature and the television qualifier both have to be in place before any
        // activity is built, so the TV layouts and routing apply.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        RuntimeEnvironment.setQualifiers("+television");
    }

    @Test
    public void paidUserGoesStraightToBrowse() throws Exception {
        // Records a perpetual purchase for the billing client, so the first onboarding launch's
        // billing check stores the licence flag.
        BillingClient.recordPurchaseForTest(Billing.APP_FEATURES_PERPETUAL);
        Intent leanback = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setClass(app, ATVOnBoarding.class);
        Robolectric.buildActivity(ATVOnBoarding.class, leanback).setup();
        // The first launch is only there to let that check finish and write LICENCE_PURCHASED; its
        // own starts are drained on the next line.
        TestSupport.runUntil("billing check", () -> AsyncPreferences.getInstance(app)
                .getBoolean(UILApplication.LICENCE_PURCHASED, false));
        while (shadowOf(app).getNextStartedActivity() != null) ;

        // With the licence already stored, this second launch must route straight to browse, and
        // its start is the first one left to read.
        Robolectric.buildActivity(ATVOnBoarding.class, leanback).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TvBrowseActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void paywallShowsOnlyTheCardsWhoseDetailsArrived() throws Exception {
        // The first paywall loads the real product details, which are saved before fields are
        // cleared to mimic products whose details never arrived.
        paywall();
        Billing billing = Billing.getInstance(app);
        perpetual = billing.productDetailsPerpetual;
        subscription = billing.productDetailsSubscription;

        // Without subscription details, that card is hidden and focus lands on the perpetual card;
        // a click on the hidden card must open no purchase dialog, even after a second of looper
        // time.
        billing.productDetailsSubscription = null;
        AtvBillingActivity onlyPerpetual = paywall();
        assertEquals(View.GONE, onlyPerpetual.findViewById(R.id.atv_billing_card_subscription).getVisibility());
        assertTrue(onlyPerpetual.findViewById(R.id.atv_billing_card_perpetual).isFocused());
        onlyPerpetual.findViewById(R.id.atv_billing_card_subscription).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("a missing product starts no buy", ShadowDialog.getLatestDialog());

        // The mirror case: perpetual cleared and subscription restored, so only the subscription
        // card shows and takes focus.
        billing.productDetailsPerpetual = null;
        billing.productDetailsSubscription = subscription;
        AtvBillingActivity onlySubscription = paywall();
        assertEquals(View.GONE, onlySubscription.findViewById(R.id.atv_billing_card_perpetual).getVisibility());
        assertTrue(onlySubscription.findViewById(R.id.atv_billing_card_subscription).isFocused());

        // With both cleared, the not-available message shows and neither card is visible.
        billing.productDetailsSubscription = null;
        AtvBillingActivity none = paywall();
        assertEquals(View.VISIBLE, none.findViewById(R.id.atv_billing_not_available).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.atv_billing_card_perpetual).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.atv_billing_card_subscription).getVisibility());
    }

    @Test
    public void restoreFindingNothingAndCancelledBuyShowTheBillingErrorDialog() throws Exception {
        // A restore that finds nothing and a buy that does not complete must both end in the same
        // error dialog, so one loop checks both buttons with the same assertions.
        for (int button : new int[]{R.id.atv_billing_restore, R.id.atv_billing_card_perpetual}) {
            paywall().findViewById(button).performClick();
            TestSupport.runUntil("billing error", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Purchase not completed", title(ShadowDialog.getLatestDialog()));
            // The failure must not grant a licence.
            assertFalse(AsyncPreferences.getInstance(app).getBoolean(UILApplication.LICENCE_PURCHASED, false));
            // its button continues with ads: onboarding with the QR promo
            ShadowDialog.getLatestDialog().findViewById(R.id.yes_goto).performClick();
            // The dialog's continue button goes on with ads: TV onboarding with the QR dialog
            // extra set to true.
            Intent withAds = next();
            assertEquals(ATVOnBoarding.class.getName(), withAds.getComponent().getClassName());
            assertTrue(withAds.getBooleanExtra(ATVOnBoarding.EXTRA_SHOW_QR_DIALOG, false));
            // Clearing the dialog record stops the second round from seeing the first round's
            // dialog as already showing.
            ShadowDialog.reset();
        }
    }

    @Test
    public void appInstallAsksForPlayOrShowsQrUnlessTheCountryIsBlocked() throws Exception {
        // The stored country code and name are read by the install buttons; the second post below
        // blocks this code.
        AsyncPreferences.getInstance(app).putString(UILApplication.USER_IP_COUNTRY, "ES");
        AsyncPreferences.getInstance(app).putString(UILApplication.USER_IP_COUNTRY_NAME, "Spain");
        // An empty blocked list, so nothing stops either install button for this post.
        AppDetailsActivity photo = open(AppDetailsActivity.class,
                post("Photo Frame Cast", "com.stubapps.photoframe", "", "", ""));
        photo.findViewById(R.id.install_on_atv_btn).performClick();
        Dialog play = ShadowDialog.getLatestDialog();
        assertEquals("Download Photo Frame Cast", title(play));
        // The TV install button only opens a confirmation dialog; its yes button starts a VIEW
        // intent whose market URI is built from the package id.
        assertNull("asks first", shadowOf(app).getNextStartedActivity());
        play.findViewById(R.id.yes_goto).performClick();
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.stubapps.photoframe", store.getDataString());

        // Install on phone opens a dialog whose QR image must already be generated.
        photo.findViewById(R.id.install_on_mobile_btn).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals("Install Photo Frame Cast on your phone", title(qr));
        assertNotNull(((ImageView) qr.findViewById(R.id.qr_code)).getDrawable());

        // The blocked list contains the stored code ES, so both buttons show the unavailable
        // message with the stored country name, and no activity starts.
        AppDetailsActivity radio = open(AppDetailsActivity.class,
                post("Radio Stream Cast", "com.stubapps.radiostream", "ES,FR", "", ""));
        for (int button : new int[]{R.id.install_on_atv_btn, R.id.install_on_mobile_btn}) {
            radio.findViewById(button).performClick();
            assertEquals("Radio Stream Cast is not available in Spain.", title(ShadowDialog.getLatestDialog()));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void prerollEndsInTheVideoDetailsWhenCompletedFailedOrSkipped() throws Exception {
        // A post with only a YouTube id; every way out of the preroll must start the details of
        // this same post, exactly once.
        AppArticleModel video = post("", "", "", "M7lc1UVf-VE", "");
        Intent intent = new Intent(app, VideoAdActivity.class)
                .putExtra("AppArticleModel", video).putExtra("link", video.getLink());

        // the IMA stand-in completes its ad
        Robolectric.buildActivity(VideoAdActivity.class, intent).setup();
        Intent[] details = new Intent[1];
        // A one-slot array lets the lambda keep the intent it polled, since a lambda can capture
        // only effectively final locals.
        TestSupport.runUntil("details", () -> (details[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertDetailsOf(video, details[0]);
        // Two more seconds of looper time must not start a second details screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("one details screen", shadowOf(app).getNextStartedActivity());

        // the ad fails to load; the user presses back
        VideoAdActivity failed = Robolectric.buildActivity(VideoAdActivity.class, intent).create().get();
        // onAdError takes a supplier of the error; on an error the preroll starts the details and
        // finishes itself.
        failed.onAdError(() -> new AdError("no fill"));
        assertDetailsOf(video, next());
        assertTrue(failed.isFinishing());
        VideoAdActivity skipped = Robolectric.buildActivity(VideoAdActivity.class, intent).create().get();
        // Back counts as skipping the ad: the details start and the activity finishes.
        skipped.onBackPressed();
        assertDetailsOf(video, next());
        assertTrue(skipped.isFinishing());
        // The two exits together started exactly two screens.
        assertNull(shadowOf(app).getNextStartedActivity());

        // the user leaves the preroll with Home and comes back to it
        Robolectric.buildActivity(VideoAdActivity.class, intent).setup().pause().stop().restart().resume();
        TestSupport.runUntil("details after a return", () -> (details[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertDetailsOf(video, details[0]);
        // Whatever else this path starts within two seconds is drained and not asserted on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    @Test
    public void aRecycledCardShowsItsContentLineAgain() {
        // The card is built in a context with the TV theme the app's cards use.
        CardPresenter presenter = new CardPresenter();
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(new FrameLayout(new ContextThemeWrapper(app, R.style.Theme_CustomStyle_TV)));
        ImageCardView card = (ImageCardView) holder.view;
        // A video post with no app title hides the content line; rebinding the same holder to an
        // app post must show it again, so binding has to set the visibility both ways.
        presenter.onBindViewHolder(holder, post("", "", "", "M7lc1UVf-VE", ""));
        assertEquals(View.GONE, card.findViewById(androidx.leanback.R.id.content_text).getVisibility());
        presenter.onBindViewHolder(holder, post("Photo Frame Cast", "com.stubapps.photoframe", "", "", ""));
        assertEquals(View.VISIBLE, card.findViewById(androidx.leanback.R.id.content_text).getVisibility());
    }

    @Test
    public void playOpensTheYouTubeAppElseTheEmbeddedPlayerOrTheWatchUrlPlayer() throws Exception {
        // With checkActivities on, startActivity fails for an intent no activity resolves, so the
        // YouTube intent can resolve only after its activity and filter are registered below.
        shadowOf(app).checkActivities(true);
        VideoDetailsActivity youtube = open(VideoDetailsActivity.class, post("", "", "", "M7lc1UVf-VE", ""));

        // Without the YouTube app, play opens the embedded player with the id in the youtube_id
        // extra; that player is then built to check it sets up.
        youtube.findViewById(R.id.video_detail_playmovie).performClick();
        Intent embedded = next();
        assertEquals(YtPlaybackActivity.class.getName(), embedded.getComponent().getClassName());
        assertEquals("M7lc1UVf-VE", embedded.getStringExtra("youtube_id"));
        Robolectric.buildActivity(YtPlaybackActivity.class, embedded).setup();

        // Registers an https VIEW handler in the YouTube package; play then targets that package
        // with a watch URL built from the id.
        ComponentName app_ = new ComponentName("com.google.android.youtube", "com.google.android.youtube.UrlActivity");
        IntentFilter watch = new IntentFilter(Intent.ACTION_VIEW);
        watch.addCategory(Intent.CATEGORY_DEFAULT);
        watch.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(app_);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(app_, watch);
        youtube.findViewById(R.id.video_detail_playmovie).performClick();
        Intent inApp = next();
        assertEquals("com.google.android.youtube", inApp.getPackage());
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", inApp.getDataString());

        // A post with a watch URL and no YouTube id goes to the watch URL player, with the URL
        // passed through unchanged.
        VideoDetailsActivity watchUrl = open(VideoDetailsActivity.class,
                post("", "", "", "", "http://127.0.0.1:8765/videos/setup.mp4"));
        watchUrl.findViewById(R.id.video_detail_playmovie).performClick();
        Intent player = next();
        assertEquals(WatchUrlPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/videos/setup.mp4", player.getStringExtra("watch_url"));
    }

    /**
     * Builds the TV paywall and polls until its progress layout is gone, the point at which the
     * tests read the cards and buttons.
     */
    private AtvBillingActivity paywall() throws Exception {
        AtvBillingActivity paywall = Robolectric.buildActivity(AtvBillingActivity.class,
                new Intent(app, AtvBillingActivity.class)).setup().get();
        TestSupport.runUntil("paywall", () ->
                paywall.findViewById(R.id.atv_billing_progress_layout).getVisibility() == View.GONE);
        return paywall;
    }

    /** A post as browse passes it: the model and its link. */
    private <T extends Activity> T open(Class<T> screen, AppArticleModel post) {
        // The screens read the post under AppArticleModel and its link under link; assertDetailsOf
        // compares the same keys.
        Intent intent = new Intent(app, screen).putExtra("AppArticleModel", post).putExtra("link", post.getLink());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * An empty app title makes a how-to post. The link hashes the app title joined to the YouTube
     * id, so the links differ when either differs; two posts with both empty get the same link.
     */
    private static AppArticleModel post(String appTitle, String packageId, String blocked, String youtubeId, String watchUrl) {
        AppArticle article = new AppArticle();
        article.title = appTitle.isEmpty() ? "How to set up your Chromecast" : appTitle + ": a review";
        article.link = "http://localhost:8765/" + (appTitle + youtubeId).hashCode() + "/";
        article.content = "<p>A post.</p>";
        article.thumbnail = "http://127.0.0.1:8765/images/icon.png";
        article.appTitle = appTitle;
        article.packageId = packageId;
        article.notAvailableCountries = blocked;
        article.youtubeId = youtubeId;
        article.watchUrl = watchUrl;
        article.rating = "4.5";
        article.categories = "Apps";
        return new AppArticleModel(article);
    }

    /**
     * getNextStartedActivity removes the start it returns, so each call uses up one start and a
     * missing one fails at once.
     */
    private Intent next() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("a screen started", next);
        return next;
    }

    /**
     * The post is compared by its link and its YouTube id, not by object identity.
     */
    private static void assertDetailsOf(AppArticleModel post, Intent details) {
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(post.getLink(), details.getStringExtra("link"));
        assertEquals(post.getYoutubeId(), ((AppArticleModel) details.getParcelableExtra("AppArticleModel")).getYoutubeId());
    }

    /**
     * All the dialogs checked here put their title in the dialog_title view.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }
}
