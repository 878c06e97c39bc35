/*
 * Walks a new phone user's first launch from start to end in Robolectric. Each screen is built
 * from the intent the one before it started, checked, then clicked onward. show first asserts that
 * the intent names the expected class, so a wrong route fails at the step where it happens. Each
 * test begins with TestSupport.freshStart and ends with TestSupport.settle.
 */
package com.evdaria.chromecastapps.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdaria.chromecastapps.AsyncPreferences;
import com.evdaria.chromecastapps.ChromecastTypeSelectionActivity;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.ScreenPosts;
import com.evdaria.chromecastapps.TestSupport;
import com.evdaria.chromecastapps.UILApplication;
import com.evdaria.chromecastapps.billing.BillingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 to 4: a new user's first launch, from the launcher to the post list. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchJobTest {
    /**
     * Cast to UILApplication because the test reads its consentInformation field.
     */
    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    /**
     * Builds and sets up the activity from the routed intent itself, so any extras the previous
     * screen added reach it.
     */
    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserGoesThroughWelcomePaywallAndTypeSelectionToThePostList() throws Exception {
        // A launcher intent aimed at the start activity, as the home screen sends it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        OnBoardingNew start = show(OnBoardingNew.class, launcher.setClass(app, OnBoardingNew.class));
        Intent next = TestSupport.nextScreen();
        // consent, then the ad path, then the post_splash interstitial over the screen
        assertTrue(app.consentInformation.canRequestAds());
        assertNotNull(start.mMyMInterstitial);
        assertEquals(View.VISIBLE, start.findViewById(R.id.white_over_layer).getVisibility());

        // The welcome screen runs twice: the first continue reopens it with the second headline,
        // and the second continue leads to the paywall.
        OnBoardingWelcomeActivity welcome = show(OnBoardingWelcomeActivity.class, next);
        assertEquals(app.getString(R.string.welcome_headline_1), text(welcome, R.id.welcome_headline));
        welcome.findViewById(R.id.btn_welcome_continue).performClick();
        welcome = show(OnBoardingWelcomeActivity.class, TestSupport.nextScreen());
        assertEquals(app.getString(R.string.welcome_headline_2), text(welcome, R.id.welcome_headline));
        welcome.findViewById(R.id.btn_welcome_continue).performClick();

        BillingActivity paywall = show(BillingActivity.class, TestSupport.nextScreen());
        // Prices arrive asynchronously from billing, so the test waits for the perpetual price
        // before reading the subscription one.
        TestSupport.runUntil("the prices", () -> text(paywall, R.id.price_perpetual).contains("$4.99"));
        assertTrue(text(paywall, R.id.price_subscription).contains("$2.99"));
        // A restore with no purchase on record answers with the no-longer-subscribed text; the
        // dialog is dismissed before going on with ads.
        paywall.findViewById(R.id.restore_purchase).performClick();
        TestSupport.runUntil("the restore answer", () -> ShadowDialog.getLatestDialog() != null);
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_longer_subscription),
                ((TextView) answer.findViewById(R.id.remove_all_text)).getText().toString());
        answer.dismiss();
        paywall.findViewById(R.id.card_with_ads).performClick();

        ChromecastTypeSelectionActivity types = show(ChromecastTypeSelectionActivity.class, TestSupport.nextScreen());
        // Proceed stays disabled until a Chromecast type is picked, and the screen must already
        // hold a native ad.
        View proceed = types.findViewById(R.id.chromecast_type_button);
        assertFalse(proceed.isEnabled());
        assertTrue("native ad inside", ((ViewGroup) types.findViewById(R.id.chromecast_type_native_ad_container)).getChildCount() > 0);
        types.findViewById(R.id.radio_chromecast_android_tv).performClick();
        assertTrue(proceed.isEnabled());
        proceed.performClick();
        // The picked type is stored under this key as android_tv.
        assertEquals("android_tv", AsyncPreferences.getInstance(app).getString("chromecast_type_preference", null));

        ScreenPosts posts = show(ScreenPosts.class, TestSupport.nextScreen());
        RecyclerView list = posts.findViewById(R.id.recyclerview);
        // Once the list has posts, both onboarding steps are marked done; later launches read
        // these flags to skip the steps.
        TestSupport.runUntil("the post list", () -> list.getAdapter().getItemCount() > 0);
        assertTrue(AsyncPreferences.getInstance(app).getBoolean("welcome_onboarding_completed", false));
        assertTrue(AsyncPreferences.getInstance(app).getBoolean("chromecast_type_selection_completed", false));
    }
}
