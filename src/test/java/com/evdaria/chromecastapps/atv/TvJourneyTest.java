/*
 * Walks a new, unpaid user on a leanback TV from the launcher through the TV paywall and the QR
 * promo, into browse, then into an app's details and a video's details. Each activity the app
 * starts is taken from the Robolectric application's started-activity queue and built by hand, so
 * the test builds screens in the same order the app starts them. Asynchronous results (prices,
 * rows, images, the stored country) are awaited with TestSupport.runUntil before they are read or
 * clicked.
 */
package com.evdaria.chromecastapps.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;

import com.evdaria.chromecastapps.AsyncPreferences;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.TestSupport;
import com.evdaria.chromecastapps.UILApplication;
import com.evdaria.chromecastapps.onboarding.OnBoardingNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 12-16 as a new user on a leanback TV tries them, unpaid, billing on. */
@RunWith(RobolectricTestRunner.class)
public class TvJourneyTest {
    /**
     * Set in setUp, after freshStart, so it is the application created for this test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        // TV mode is set before any activity is built, so the leanback check and the resources
        // both see a television.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        RuntimeEnvironment.setQualifiers("+television");
    }

    @Test
    public void newUserGoesFromLauncherThroughPaywallAndBrowseToAnAppAndAVideo() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, OnBoardingNew.class);
        // On a TV, OnBoardingNew only hands over, so the real start is the ATVOnBoarding it
        // launches, which is taken from the queue and built next.
        Robolectric.buildActivity(OnBoardingNew.class, launcher).setup();
        start(ATVOnBoarding.class);
        shadowOf(Looper.getMainLooper()).idle();

        // TV paywall with both prices
        AtvBillingActivity paywall = start(AtvBillingActivity.class);
        // The prices arrive from billing asynchronously; the wait ends once the subscription card
        // is visible and the perpetual price has been filled in.
        TestSupport.runUntil("prices", () -> paywall.findViewById(R.id.atv_billing_card_subscription)
                .getVisibility() == View.VISIBLE && text(paywall, R.id.atv_price_perpetual).contains("$4.99"));
        assertTrue(text(paywall, R.id.atv_price_subscription).contains("$2.99"));

        // "with ads": onboarding again with the QR promo, whose dismiss opens browse
        paywall.findViewById(R.id.atv_billing_card_with_ads).performClick();
        ATVOnBoarding promo = start(ATVOnBoarding.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, promo.findViewById(R.id.atv_dialog).getVisibility());
        assertNotNull(((ImageView) promo.findViewById(R.id.qr_code)).getDrawable());
        promo.findViewById(R.id.atv_dialog_dismiss).performClick();

        // browse: the served posts in category rows
        TvBrowseActivity browse = start(TvBrowseActivity.class);
        BrowseSupportFragment fragment = (BrowseSupportFragment) browse.getSupportFragmentManager()
                .findFragmentById(R.id.main_browse_fragment);
        // Rows are added after the posts load, so the adapter starts empty.
        TestSupport.runUntil("rows", () -> fragment.getAdapter().size() > 0);
        List<String> headers = new ArrayList<>();
        // Each row is recorded as header and card count, so the expected string fixes both the
        // order of the categories and how many served posts land in each.
        for (int i = 0; i < fragment.getAdapter().size(); i++) {
            ListRow row = (ListRow) fragment.getAdapter().get(i);
            headers.add(row.getHeaderItem().getName() + ":" + row.getAdapter().size());
        }
        assertEquals("[Apps:4, Games:2, Music:1, Photos:1, Tutorials:1, Videos:3]", headers.toString());
        ImageView picture = ((ImageCardView) card(browse, "Radio Stream Cast")).getMainImageView();
        // The card's picture counts as loaded once its drawable is a BitmapDrawable.
        TestSupport.runUntil("the card's picture over https", () -> picture.getDrawable() instanceof BitmapDrawable);

        // an app card opens its details; the start found the user in Spain, where it is blocked
        card(browse, "Radio Stream Cast").performClick();
        AppDetailsActivity details = start(AppDetailsActivity.class);
        assertEquals("Radio Stream Cast", text(details, R.id.app_name));
        // The start stores the user's country asynchronously, and the install button's check reads
        // it, so the wait comes before the click.
        TestSupport.runUntil("country", () -> AsyncPreferences.getInstance(app).getString(UILApplication.USER_IP_COUNTRY, null) != null);
        details.findViewById(R.id.install_on_atv_btn).performClick();
        // The latest dialog is the one the install click opened, which states that the app is
        // blocked.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals("Radio Stream Cast is not available in Spain.", title.getText().toString());

        // a video card (the user moves down to its row) runs the preroll into the video details
        fragment.setSelectedPosition(headers.indexOf("Tutorials:1"), false);
        shadowOf(Looper.getMainLooper()).idle();
        card(browse, "How to set up your Chromecast").performClick();
        start(VideoAdActivity.class);
        // The details screen is started only after the preroll, so the test waits for it instead
        // of expecting it in the queue at once.
        VideoDetailsActivity video = nextWhenStarted(VideoDetailsActivity.class);
        assertEquals("How to set up your Chromecast", text(video, R.id.vide_deatail_movie_title));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the intent the app started last, checks that it names the expected class, and builds
     * that activity through resume with that intent; an empty queue fails here with a
     * NullPointerException.
     */
    private <T extends Activity> T start(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Like start, but waits, within runUntil's 20 s limit, for the app to start something first.
     */
    private <T extends Activity> T nextWhenStarted(Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        TestSupport.runUntil(type.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * Returns the first matching card in depth-first order, and fails with the title if none is in
     * the window.
     */
    private static View card(Activity activity, String title) {
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), title, found);
        assertTrue("card " + title, !found.isEmpty());
        return found.get(0);
    }

    private static void find(View view, String title, List<View> found) {
        // getTitleText returns a CharSequence, so it is compared with contentEquals rather than
        // equals.
        if (view instanceof ImageCardView && title.contentEquals(((ImageCardView) view).getTitleText())) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), title, found);
    }
}
