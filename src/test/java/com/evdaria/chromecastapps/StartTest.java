/*
 * Checks that the manifest's launcher is OnBoardingNew and follows its first routing. On a phone
 * it shows the first onboarding copy, starts OnBoardingWelcomeActivity with screen 1 exactly once,
 * and finishes. On a leanback TV it hands over to ATVOnBoarding instead. setUp clears process
 * state, and tearDown waits for the new-content work to finish and then cancels it.
 */
package com.evdaria.chromecastapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.evdaria.chromecastapps.atv.ATVOnBoarding;
import com.evdaria.chromecastapps.onboarding.OnBoardingNew;
import com.evdaria.chromecastapps.onboarding.OnBoardingWelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the manifest's launcher runs, with the stand-ins, to its first routing. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.settle();
    }

    @Test
    public void launcherRunsToItsRouting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity goes through the manifest's intent filters, so this checks the declared
        // launcher rather than a chosen class.
        String launcherClass = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(OnBoardingNew.class.getName(), launcherClass);

        OnBoardingNew start = Robolectric.buildActivity(OnBoardingNew.class, launcher.setClassName(app, launcherClass)).setup().get();
        // The status text must be the first entry of onboarding_copies.
        assertEquals(app.getResources().getStringArray(R.array.onboarding_copies)[0],
                ((TextView) start.findViewById(R.id.preparing_catalog_status_text)).getText().toString());

        Intent next = TestSupport.nextScreen();
        assertEquals(OnBoardingWelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(1, next.getIntExtra("screen", 0));
        assertTrue(start.isFinishing());
        // The check that nothing more was started is only meaningful after the start has loaded
        // custom_settings, since routing may run after that.
        TestSupport.runUntil("the start settles", () -> UILApplication.custom_settings != null);
        assertNull("routed once", shadowOf(app).getNextStartedActivity());

        // A leanback TV: its launcher is ATVOnBoarding, and the phone launcher hands over to it
        Intent tvLauncher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(ATVOnBoarding.class.getName(), app.getPackageManager().resolveActivity(tvLauncher, 0).activityInfo.name);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // launcher now carries OnBoardingNew's class name, because Intent.setClassName changed it
        // in place; with leanback on, the same activity must route to the TV launcher and finish.
        OnBoardingNew onTv = Robolectric.buildActivity(OnBoardingNew.class, launcher).setup().get();
        assertEquals(ATVOnBoarding.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onTv.isFinishing());
    }
}
