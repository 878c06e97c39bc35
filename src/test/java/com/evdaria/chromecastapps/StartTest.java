package com.evdaria.chromecastapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.android.billingclient.api.BillingClient;
import com.evdaria.chromecastapps.atv.ATVOnBoarding;
import com.evdaria.chromecastapps.billing.Billing;
import com.evdaria.chromecastapps.onboarding.OnBoardingNew;
import com.evdaria.chromecastapps.onboarding.OnBoardingWelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import iart.com.mymediation.MyMediation;

/** The start: the manifest's launcher runs, with the stand-ins, to its first routing. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        resetStartState();
    }

    @After
    public void tearDown() throws Exception {
        resetStartState();
    }

    /** Clears the process-wide state a start leaves behind (the app's once-per-process flags,
     *  the cached country, the ad caps, billing, recorded purchases and WorkManager, once the
     *  new-content work it runs at once has finished). */
    public static void resetStartState() throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance();
        if (workManager != null) {
            TestSupport.runUntil("the new-content work", () -> TestSupport.offMainThread(() -> {
                for (WorkInfo work : workManager.getWorkInfosForUniqueWork("check_new_content").get())
                    if (work.getState() == WorkInfo.State.RUNNING) return false;
                return true;
            }));
        }
        setStatic(UILApplication.class, "activityInitializationsExecuted", false);
        UILApplication.user_ip_location = null;
        UILApplication.user_country_name = null;
        UILApplication.custom_settings = null;
        MyMediation.last_request_timeseconds.clear();
        BillingClient.recordPurchaseForTest(null);
        setStatic(Billing.class, "instance", null);
        Billing.billingClient = null;
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the app starts its next screen, and returns that intent. */
    public static Intent nextScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        TestSupport.runUntil("the next screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void launcherRunsToItsRouting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String launcherClass = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(OnBoardingNew.class.getName(), launcherClass);

        OnBoardingNew start = Robolectric.buildActivity(OnBoardingNew.class, launcher.setClassName(app, launcherClass)).setup().get();
        assertEquals(app.getResources().getStringArray(R.array.onboarding_copies)[0],
                ((TextView) start.findViewById(R.id.preparing_catalog_status_text)).getText().toString());

        Intent next = nextScreen();
        assertEquals(OnBoardingWelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("screen", 0));
        assertTrue(start.isFinishing());
        TestSupport.runUntil("the start settles", () -> UILApplication.custom_settings != null);
        assertNull("routed once", shadowOf(app).getNextStartedActivity());

        // A leanback TV: its launcher is ATVOnBoarding, and the phone launcher hands over to it
        Intent tvLauncher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(ATVOnBoarding.class.getName(), app.getPackageManager().resolveActivity(tvLauncher, 0).activityInfo.name);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        OnBoardingNew onTv = Robolectric.buildActivity(OnBoardingNew.class, launcher).setup().get();
        assertEquals(ATVOnBoarding.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onTv.isFinishing());
    }
}
