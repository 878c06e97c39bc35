/*
 * Helpers shared by the tests. freshStart resets the static state that survives from one test's
 * application to the next. runUntil steps the main looper until a condition holds or 20 s pass,
 * and nextScreen and settle are built on it. offMainThread runs blocking calls on a short-lived
 * thread, because some of them must not run on the thread that drives the looper.
 */
package com.evdaria.chromecastapps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.android.billingclient.api.BillingClient;
import com.evdaria.chromecastapps.DB.OurDatabase;
import com.evdaria.chromecastapps.billing.Billing;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import iart.com.mymediation.MyMNative;
import iart.com.mymediation.MyMediation;
import stubs.server.StubServer;

/** Shared by the tests: a fresh process state, a main looper run to a condition, the next screen. */
public final class TestSupport {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TestSupport() {}

    /**
     * Unlike BooleanSupplier, holds may throw, so a condition can call Future.get or offMainThread
     * directly.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Each test gets a new application, but the process-wide state of the last one stays: this
     * clears the app's once-per-process flags, the cached country and settings, the ad caps and
     * cache, billing and the recorded purchases, WorkManager and the database, and serves the
     * stand-in server's default data.
     */
    public static void freshStart() throws Exception {
        // WorkManagerImpl keeps its instance in static fields; clearing them lets WorkManager be
        // set up again for the new application instead of keeping the previous test's.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        // The flag is private, so it is reset by reflection; without this,
        // startActivityInitializations would see the previous test's run.
        ReflectionHelpers.setStaticField(UILApplication.class, "activityInitializationsExecuted", false);
        UILApplication.user_ip_location = null;
        UILApplication.user_country_name = null;
        UILApplication.custom_settings = null;
        UILApplication.showed_internet_dialog = false;
        MyMediation.initialized = false;
        MyMediation.initializing = false;
        MyMediation.mAdsJson = null;
        MyMediation.cap_secs = null;
        MyMediation.last_request_timeseconds.clear();
        MyMediation.is_showing_interstitial = false;
        ReflectionHelpers.<Map<?, ?>>getStaticField(MyMNative.class, "instances").clear();
        // Passing null clears any purchase an earlier test recorded, and the billing singleton is
        // dropped so it is made again for this application.
        BillingClient.recordPurchaseForTest(null);
        ReflectionHelpers.setStaticField(Billing.class, "instance", null);
        Billing.billingClient = null;
        // The path is relative to the working directory, so tests must run from the project root.
        StubServer.setDataDir(new File("stubs/data"));
        StubServer.start();
        // Room refuses database access on the main thread by default, so the tables are cleared on
        // a worker thread, and the call waits until that is done.
        offMainThread(() -> {
            OurDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
            return null;
        });
    }

    /**
     * For a test whose start enqueued the new-content work: lets a run of it finish while this
     * test's application still stands, then cancels it, so no run of it reaches the next test.
     */
    public static void settle() throws Exception {
        // With no WorkManager instance, nothing was enqueued, so there is nothing to wait for.
        WorkManagerImpl workManager = WorkManagerImpl.getInstance();
        if (workManager == null) return;
        // Each check queries on a worker thread because the query's get blocks; it holds once no
        // run is RUNNING, including when none was ever enqueued.
        runUntil("the new-content work", () -> offMainThread(() -> {
            for (WorkInfo work : workManager.getWorkInfosForUniqueWork("check_new_content").get())
                if (work.getState() == WorkInfo.State.RUNNING) return false;
            return true;
        }));
        // Waiting on the cancel's result ensures the work is cancelled before the next test's
        // freshStart.
        offMainThread(() -> workManager.cancelUniqueWork("check_new_content").getResult().get());
    }

    /**
     * Each call has its own executor, shut down afterwards; a failure in the work reaches the
     * caller as an ExecutionException from get.
     */
    public static <T> T offMainThread(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
    }

    /** Runs the main looper about as fast as real time until the condition holds, or fails. */
    public static void runUntil(String what, Condition condition) throws Exception {
        // The condition is tested before any step, so one that already holds returns at once. The
        // 20 000 ms limit is wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // Each step moves the looper's clock 50 ms and then sleeps 20 ms of real time, so
            // delayed messages fire slightly faster than real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the app starts its next screen, and returns that intent. */
    public static Intent nextScreen() throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the array the
        // moment it is seen; a lambda cannot assign a local variable.
        runUntil("the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
