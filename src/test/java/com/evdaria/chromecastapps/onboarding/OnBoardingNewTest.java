/*
 * Checks where the start activity routes from stored preferences: the two completion flags choose
 * the next screen, a last-run timestamp under ten seconds old skips the interstitial, and a stored
 * licence skips consent and ads. launch builds the start from a launcher intent, and routedTo
 * reads the class of the next screen through TestSupport.
 */
package com.evdaria.chromecastapps.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.evdaria.chromecastapps.AsyncPreferences;
import com.evdaria.chromecastapps.ChromecastTypeSelectionActivity;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.ScreenPosts;
import com.evdaria.chromecastapps.TestSupport;
import com.evdaria.chromecastapps.UILApplication;
import com.evdaria.chromecastapps.billing.Billing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The routing rules of OnBoardingNew.startApp, the ten-second rule and the paid start. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingNewTest {
    private final UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
    /**
     * The app's own preference store, written before launch to set up each case.
     */
    private final AsyncPreferences prefs = AsyncPreferences.getInstance(app);

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    private OnBoardingNew launch() {
        return Robolectric.buildActivity(OnBoardingNew.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, OnBoardingNew.class)).setup().get();
    }

    private static String routedTo() throws Exception {
        return TestSupport.nextScreen().getComponent().getClassName();
    }

    @Test
    public void laterLaunchesSkipTheStepsAlreadyDone() throws Exception {
        // With welcome done the start routes to type selection; once type selection is done as
        // well, it goes straight to the post list.
        prefs.putBoolean("welcome_onboarding_completed", true);
        launch();
        assertEquals(ChromecastTypeSelectionActivity.class.getName(), routedTo());

        prefs.putBoolean("chromecast_type_selection_completed", true);
        launch();
        assertEquals(ScreenPosts.class.getName(), routedTo());
    }

    @Test
    public void aLaunchWithinTenSecondsOfTheLastSkipsTheInterstitial() throws Exception {
        // Nine seconds ago, in epoch seconds like the stored value, so it falls inside the
        // ten-second window.
        long lastRun = System.currentTimeMillis() / 1000 - 9;
        prefs.putLong("last_run_timestamp", lastRun);
        OnBoardingNew start = launch();
        assertEquals(OnBoardingWelcomeActivity.class.getName(), routedTo());
        // Consent still runs, since its information object exists, but no interstitial is built
        // and the overlay stays hidden.
        assertNotNull("consent still runs", app.consentInformation);
        assertNull(start.mMyMInterstitial);
        assertEquals(View.GONE, start.findViewById(R.id.white_over_layer).getVisibility());
        // A skipped launch does not rewrite the timestamp, so the window is measured from the last
        // launch that was not skipped.
        assertEquals("a skipped launch keeps the window", lastRun, prefs.getLong("last_run_timestamp", 0));
    }

    @Test
    public void aPaidUserSkipsConsentAndAds() throws Exception {
        // The purchase is recorded and the billing check is run before launch; waiting for
        // LICENCE_PURCHASED makes sure the routing sees the licence.
        BillingClient.recordPurchaseForTest(Billing.APP_FEATURES_PERPETUAL);
        // the start's billing check, let finish before the routing
        UILApplication.startActivityInitializations();
        TestSupport.runUntil("the licence", () -> prefs.getBoolean(UILApplication.LICENCE_PURCHASED, false));
        // The purchased product id is stored along with the licence flag.
        assertEquals(Billing.APP_FEATURES_PERPETUAL, prefs.getString(UILApplication.SKU_PURCHASED, ""));

        OnBoardingNew start = launch();
        assertEquals(OnBoardingWelcomeActivity.class.getName(), routedTo());
        // For a paid user consent information is never created and no interstitial is built.
        assertNull(app.consentInformation);
        assertNull(start.mMyMInterstitial);
    }
}
