/*
 * Drives the post detail screen ScreenFullPost through Robolectric in three ways: opened with the
 * extras the list sends, opened with a hand-built post, and opened from a VIEW link that carries
 * only a slug. Tests check the filled cards, the favourite star, the gallery and its full-size
 * image, and the confirm dialogs shown before leaving for the store or a link in the text. They
 * also cover the country-blocked dialog, related posts, the notification permission card and the
 * dialogs that follow a network failure or a return from the player. Posts come from the stub feed
 * at SITE and are synced into the database by fromList. Dialogs, started activities and toasts are
 * read back from Robolectric's shadows.
 */
package com.evdaria.chromecastapps;

import static com.evdaria.chromecastapps.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.DB.OurDatabase;
import com.evdaria.chromecastapps.Models.AppArticleModel;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StubServer;

/** Job 6: the post detail, opened as the list opens it and as a deep link. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFullPostTest {

    private static final String SITE = "http://localhost:8765/";
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        // The internet probe fails while the stand-in server is down; only the test of that dialog lets it show.
        UILApplication.showed_internet_dialog = true;
    }

    @After
    public void tearDown() throws Exception {
        // The cast manager is held in a static field that outlives the activity, so it is
        // terminated and cleared to keep one test's instance away from the next.
        if (UILApplication.chromecast_manager_instance != null) UILApplication.chromecast_manager_instance.terminate();
        UILApplication.chromecast_manager_instance = null;
    }

    /** The intent ScreenPosts sends: the post synced into the database and read back by its link. */
    private Intent fromList(String slug) throws Exception {
        UILApplication.ensureActivityInitializations();
        final UILApplication uil = (UILApplication) app;
        AppArticle article = TestSupport.offMainThread(() -> {
            // Syncs SITE/feed/ with a listener that does nothing, then reads the post back by its
            // full link, trailing slash included.
            new BlogPostsSynchronization(uil, SITE + "feed/", true, false, true, new BlogPostsSynchronization.Listener());
            return OurDatabase.getDatabase(uil).appArticleDao().getArticleByLink(SITE + slug + "/");
        });
        return new Intent(app, ScreenFullPost.class)
                .putExtra("AppArticleModel", new AppArticleModel(article))
                .putExtra("link", article.link);
    }

    /** A post that is in no feed, for the rules of the cards. */
    private Intent withPost(String title, String appTitle, String rating, String youtubeId, String notAvailable) {
        // This post exists only in the intent; the fixed guid, link, short HTML body and package
        // id stay the same, so only the arguments change what the cards show.
        AppArticle a = new AppArticle();
        a.guid = "x";
        a.link = SITE + "x/";
        a.title = title;
        a.appTitle = appTitle;
        a.rating = rating;
        a.youtubeId = youtubeId;
        a.notAvailableCountries = notAvailable;
        a.content = "<p>Text</p>";
        a.packageId = "com.stubapps.x";
        return new Intent(app, ScreenFullPost.class).putExtra("AppArticleModel", new AppArticleModel(a)).putExtra("link", a.link);
    }

    private static ScreenFullPost open(Intent intent) {
        // setup() takes the activity through create, start and resume and makes its window
        // visible.
        return Robolectric.buildActivity(ScreenFullPost.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private Intent nextStarted() {
        // Each call consumes one started intent, so successive calls see successive starts and
        // null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The dialog on top, and it is showing. */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test at once when no dialog is on record or the latest one is not showing.
        assertTrue(d != null && d.isShowing());
        return d;
    }

    private static Menu menu(ScreenFullPost screen) {
        return ((Toolbar) screen.findViewById(R.id.full_post_toolbar)).getMenu();
    }

    private static int iconRes(ScreenFullPost screen) {
        // The drawable resource the star icon was created from, which tells the filled star from
        // the outline.
        return shadowOf(menu(screen).findItem(R.id.full_post_favorite_menu_item).getIcon()).getCreatedFromResId();
    }

    /**
     * A tap on the first link of the text, as the text's link movement method dispatches it once it
     * has found the span under the finger (the default text layout here cannot find it by position).
     */
    private static void tapFirstLink(TextView tv) {
        Spanned text = (Spanned) tv.getText();
        // Takes the first URLSpan in the text; a text without any link fails here with an index
        // error.
        ReflectionHelpers.callInstanceMethod(tv.getMovementMethod(), "dispatchUrlClick",
                ReflectionHelpers.ClassParameter.from(TextView.class, tv),
                ReflectionHelpers.ClassParameter.from(ClickableSpan.class, text.getSpans(0, text.length(), URLSpan.class)[0]));
    }

    @Test
    public void appPostFromTheListShowsEveryCardAndItsActionsWork() throws Exception {
        ScreenFullPost screen = open(fromList("photo-frame-cast"));
        View root = screen.getWindow().getDecorView();
        // A post passed in the intent shows at once, with no loading view.
        assertFalse(shown(root, R.id.full_post_loading));
        assertEquals("Photo Frame Cast", ((CollapsingToolbarLayout) screen.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertEquals("Photo Frame Cast: your photos on the TV", text(root, R.id.headline_unfolded));
        assertTrue(text(root, R.id.content_html).startsWith("Photo Frame Cast sends the albums"));
        assertEquals("9.0 / 10", text(root, R.id.rating_score_text));
        assertEquals("APPS, PHOTOS", text(root, R.id.our_categories));
        assertEquals("Photo Frame Cast is available in all countries.", text(root, R.id.countries_available_text));
        assertEquals("Author \"Chromecast Apps Team\"\nVersion \"2.1.0\"\nPackage \"com.stubapps.photoframe\"",
                text(root, R.id.advanced_elements_tv));
        // Related posts arrive after the screen opens, so the test polls for them.
        runUntil("three related posts", () -> ((ViewGroup) screen.findViewById(R.id.relatedapps)).getChildCount() == 3);
        assertEquals("Radio Stream Cast", text(((ViewGroup) screen.findViewById(R.id.relatedapps)).getChildAt(0), R.id.art_app_name));

        // The star toggles the favourite and its icon.
        FavoritesManager favorites = ((UILApplication) app).getFavoritesManager();
        // After a fresh start there are no favourites, so the outline star shows.
        assertEquals(R.drawable.ic_star_border_white_24dp, iconRes(screen));
        menu(screen).performIdentifierAction(R.id.full_post_favorite_menu_item, 0);
        assertTrue(favorites.isFavorite(screen.article));
        assertEquals(R.drawable.ic_star_white_24dp, iconRes(screen));
        // Toggling also flags the cached my_list, so the list rebuilds it on return.
        assertTrue(((UILApplication) app).mRecyclerViewItemsHasBeenUpdated.get("my_list"));
        menu(screen).performIdentifierAction(R.id.full_post_favorite_menu_item, 0);
        assertFalse(favorites.isFavorite(screen.article));
        assertEquals(R.drawable.ic_star_border_white_24dp, iconRes(screen));

        // Two screenshots and the thumbnail, each 160dp × 120dp; one opens full size and a tap closes it.
        ViewGroup gallery = screen.findViewById(R.id.mygallery);
        // The two screenshots plus the thumbnail, labelled "n of 3".
        assertEquals(3, gallery.getChildCount());
        assertEquals("1 of 3", text(gallery.getChildAt(0), R.id.art_label));
        float dp = app.getResources().getDisplayMetrics().density;
        // Sizes are compared in pixels, each dp value times density and then rounded; at density 1
        // this is 160x120.
        assertEquals(Math.round(160 * dp) + "x" + Math.round(120 * dp),
                gallery.getChildAt(0).getWidth() + "x" + gallery.getChildAt(0).getHeight());
        gallery.getChildAt(0).findViewById(R.id.folderCard).performClick();
        Intent big = nextStarted();
        assertEquals(LoadImage.class.getName(), big.getComponent().getClassName());
        // The full-size image address is the screenshot's https URL on port 8766, not a SITE
        // address.
        assertEquals("https://127.0.0.1:8766/images/screenshot.png", big.getStringExtra("image_url"));
        LoadImage image = Robolectric.buildActivity(LoadImage.class, big).setup().get();
        image.findViewById(R.id.loaded_image).performClick();
        // A tap on the full-size image finishes LoadImage.
        assertTrue(image.isFinishing());

        // Download asks before leaving for the Play Store.
        screen.findViewById(R.id.download_cardview).performClick();
        // Nothing is started before the dialog is answered.
        assertNull(nextStarted());
        Dialog ask = dialog();
        assertEquals("Download Photo Frame Cast", text(ask.getWindow().getDecorView(), R.id.dialog_title));
        ask.findViewById(R.id.yes_goto).performClick();
        Intent play = nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The store intent is a market URI built from the post's package id.
        assertEquals("market://details?id=com.stubapps.photoframe", play.getDataString());

        // A link in the text asks before leaving too.
        tapFirstLink(screen.findViewById(R.id.content_html));
        assertNull(nextStarted());
        Dialog leave = dialog();
        // A new dialog, not the download dialog still on record.
        assertTrue(leave != ask);
        leave.findViewById(R.id.yes_goto).performClick();
        // Yes opens the address of the tapped link.
        assertEquals(SITE + "photo-frame-cast/guide/", nextStarted().getDataString());
    }

    @Test
    public void deepLinkLoadsThePostBySlugAndAFailedRequestClosesWithTheNetworkError() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "radio-stream-cast"));
        // The manifest must route a VIEW of a SITE address to this screen; setClass then only
        // makes the intent explicit.
        assertEquals(ScreenFullPost.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClass(app, ScreenFullPost.class);
        ScreenFullPost screen = open(link);
        // With only a slug, the screen fetches the post and shows the loading view until it
        // arrives; this slug has no trailing slash, unlike the links stored from the feed.
        runUntil("the post by its slug", () -> !shown(screen.getWindow().getDecorView(), R.id.full_post_loading));
        assertEquals("Radio Stream Cast", screen.article.getAppTitle());
        assertEquals("8.4 / 10", text(screen.getWindow().getDecorView(), R.id.rating_score_text));
        assertEquals("APPS, MUSIC", text(screen.getWindow().getDecorView(), R.id.our_categories));
        // The star appears once the fetched post is in place.
        assertNotNull(menu(screen).findItem(R.id.full_post_favorite_menu_item));
        runUntil("related posts", () -> ((ViewGroup) screen.findViewById(R.id.relatedapps)).getChildCount() == 3);

        String error = app.getString(R.string.network_connection_error);
        ScreenFullPost unknown = open(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "no-such-post/")).setClass(app, ScreenFullPost.class));
        // A slug the server doesn't know closes the screen with the same network error toast that
        // an unreachable server gives.
        runUntil("unknown slug closes", unknown::isFinishing);
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        // Reset so that the next check cannot pass on the earlier toast.
        ShadowToast.reset();
        StubServer.stop();
        ScreenFullPost down = open(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "radio-stream-cast/")).setClass(app, ScreenFullPost.class));
        runUntil("server down closes", down::isFinishing);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // After the failed request no article is set, so the download action never enters the
        // menu.
        assertNull(down.article);
        assertNull("no download action without the post", menu(down).findItem(R.id.full_post_download));
    }

    @Test
    public void ratingIsDoubledForAppsAndAvailabilityNamesTheExcludedCountries() {
        // Trace: "4,35", written with a comma, reads as 4.35 and is doubled to 8.7 for a post with
        // an app title; with no excluded countries, the availability text names the app.
        View app_post = open(withPost("Post", "Cast App", "4,35", "", "")).getWindow().getDecorView();
        assertEquals("8.7 / 10", text(app_post, R.id.rating_score_text));
        assertEquals("Cast App is available in all countries.", text(app_post, R.id.countries_available_text));

        // A post with a video id and no app title keeps its rating as 4.6, uses the post title,
        // and names the excluded countries just as given, "US,FR".
        View video = open(withPost("A video", "", "4.6", "M7lc1UVf-VE", "US,FR")).getWindow().getDecorView();
        assertEquals("4.6 / 10", text(video, R.id.rating_score_text));
        assertEquals("A video is available in all countries except US,FR.", text(video, R.id.countries_available_text));

        // An empty rating hides the whole rating card.
        View unrated = open(withPost("Post", "Cast App", "", "", "")).getWindow().getDecorView();
        assertFalse(shown(unrated, R.id.our_rating_cardview));
    }

    @Test
    public void relatedPostsStopAtSixAndOpenTheirPost() throws Exception {
        File data = Files.createTempDirectory("feed").toFile();
        String feed = new String(Files.readAllBytes(new File("stubs/data/feed.xml").toPath()), StandardCharsets.UTF_8);
        String item = feed.substring(feed.indexOf("<item>"), feed.indexOf("</item>") + 7);
        StringBuilder more = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            // Eight copies of the first item get slugs more-1 to more-8 and guids ?p=91 to ?p=98,
            // so the row of related posts has more candidates than it may show.
            more.append(item.replace("photo-frame-cast", "more-" + i).replace("?p=101", "?p=9" + i));
        }
        Files.write(new File(data, "feed.xml").toPath(),
                feed.replace("</channel>", more + "</channel>").getBytes(StandardCharsets.UTF_8));
        // The sync inside fromList reads this enlarged feed.
        StubServer.setDataDir(data);

        ScreenFullPost screen = open(fromList("photo-frame-cast"));
        ViewGroup related = screen.findViewById(R.id.relatedapps);
        runUntil("related posts", () -> related.getChildCount() > 0);
        // Only six of the candidates appear.
        assertEquals(6, related.getChildCount());
        related.getChildAt(0).performClick();
        Intent next = nextStarted();
        assertEquals(ScreenFullPost.class.getName(), next.getComponent().getClassName());
        AppArticleModel opened = next.getParcelableExtra("AppArticleModel");
        // A related post opens another ScreenFullPost, and the link extra matches the model it
        // carries.
        assertEquals(next.getStringExtra("link"), opened.getLink());
    }

    @Test
    public void downloadOpensTheAffiliationLinkWithoutAsking() throws Exception {
        // Loads the stub settings into the static custom_settings, whose affiliations object maps
        // a package id to a link.
        UILApplication.custom_settings = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/data/custom_settings/com.evdaria.chromecastapps.json").toPath()), StandardCharsets.UTF_8));
        ScreenFullPost screen = open(fromList("party-quiz-tv"));
        // Forgets any dialog shown while the screen opened, so the final null check covers only
        // the download.
        ShadowDialog.reset();
        menu(screen).performIdentifierAction(R.id.full_post_download, 0);
        Intent affiliation = nextStarted();
        assertEquals(Intent.ACTION_VIEW, affiliation.getAction());
        assertEquals(UILApplication.custom_settings.getJSONObject("affiliations").getString("com.stubapps.partyquiz"),
                affiliation.getDataString());
        // The affiliation path shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void postBlockedInTheStoredCountryShowsTheBlockedDialogWhoseOkOpensTheReferral() throws Exception {
        // The stored country code and name; the radio post is expected to be blocked for this
        // code.
        AsyncPreferences.getInstance(app).putString(UILApplication.USER_IP_COUNTRY, "ES");
        AsyncPreferences.getInstance(app).putString(UILApplication.USER_IP_COUNTRY_NAME, "Spain");
        ScreenFullPost screen = open(fromList("radio-stream-cast"));
        String referral = app.getString(R.string.expressVPNreferal);

        screen.findViewById(R.id.download_cardview).performClick();
        Dialog blocked = dialog();
        // The title names the app and the stored country name.
        assertEquals("Radio Stream Cast is not available in Spain.", text(blocked.getWindow().getDecorView(), R.id.dialog_title));
        blocked.findViewById(R.id.yes_goto).performClick();
        // Where something handles the page, OK opens the referral string resource directly.
        assertEquals(referral, nextStarted().getDataString());

        // With no app for the page, it opens in ExternalWeb.
        shadowOf(app).checkActivities(true);
        screen.findViewById(R.id.download_cardview).performClick();
        dialog().findViewById(R.id.yes_goto).performClick();
        Intent web = nextStarted();
        assertEquals(ExternalWeb.class.getName(), web.getComponent().getClassName());
        assertEquals(referral, web.getStringExtra("url"));
        ExternalWeb page = Robolectric.buildActivity(ExternalWeb.class, web).setup().get();
        // ExternalWeb titles itself from learn_unblock_action and loads the referral in its
        // WebView.
        assertEquals(app.getString(R.string.learn_unblock_action), text(page.getWindow().getDecorView(), R.id.title_text));
        assertEquals(referral, shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void notificationCardShowsUntilDismissedOrGranted() throws Exception {
        ScreenFullPost screen = open(fromList("photo-frame-cast"));
        View root = screen.getWindow().getDecorView();
        // After a fresh start the card shows.
        assertTrue(shown(root, R.id.grant_notif_permission_cardview));
        screen.findViewById(R.id.dismiss_enable_notifications).performClick();
        assertFalse(shown(root, R.id.grant_notif_permission_cardview));
        // The dismissal is stored, so a newly opened screen also hides the card.
        assertFalse(shown(open(fromList("photo-frame-cast")).getWindow().getDecorView(), R.id.grant_notif_permission_cardview));

        // Clearing the stored dismissal brings the card back.
        AsyncPreferences.getInstance(app).putBoolean(ScreenFullPost.DISMISSED_NOTIFI_PERMISSION_MESS, false);
        ScreenFullPost asking = open(fromList("photo-frame-cast"));
        asking.findViewById(R.id.ok_enable_notifications).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // OK asks for POST_NOTIFICATIONS; the test then grants it both in the shadow and through
        // the result callback.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(shown(asking.getWindow().getDecorView(), R.id.grant_notif_permission_cardview));
        // Once the permission is granted, a new screen hides the card even though no dismissal is
        // stored.
        assertFalse(shown(open(fromList("photo-frame-cast")).getWindow().getDecorView(), R.id.grant_notif_permission_cardview));
    }

    @Test
    public void noInternetDialogShowsOnceAndReturningFromPlayPromptsSatisfactionOnce() throws Exception {
        // Only this test lets the internet dialog show.
        UILApplication.showed_internet_dialog = false;
        Intent post = fromList("set-up-chromecast");
        // The server stops after fromList has synced, so the post is stored but the screen's
        // network probe fails.
        StubServer.stop();
        ActivityController<ScreenFullPost> controller = Robolectric.buildActivity(ScreenFullPost.class, post).setup();
        ScreenFullPost screen = controller.get();
        // Polls until the screen has shown the dialog and set the flag.
        runUntil("the internet dialog", () -> UILApplication.showed_internet_dialog);
        Dialog internet = dialog();
        assertEquals(app.getString(R.string.internet_issue_title), text(internet.getWindow().getDecorView(), R.id.dialog_title));
        internet.findViewById(R.id.close_dialog_btn).performClick();

        screen.findViewById(R.id.play_cardview).performClick();
        assertEquals(PlayerSelectionActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A full pause, stop, restart and resume stands for coming back from the player, and the
        // satisfaction prompt with rattr_yes appears then.
        controller.pause().stop().restart().start().resume();
        Dialog rate = dialog();
        assertNotNull(rate.findViewById(R.id.rattr_yes));
        rate.dismiss();
        controller.pause().resume();
        // A later resume adds no dialog: only the internet dialog and the prompt were ever shown.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
