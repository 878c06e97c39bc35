package com.evdaria.chromecastapps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdaria.chromecastapps.DB.OurDatabase;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.server.StubServer;

/** Shared by the tests: the stand-in server, a clean database and a main looper run to a condition. */
public final class TestSupport {
    private TestSupport() {}

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the stand-in server on its default data and empties the process-wide database. */
    public static void freshStart() throws Exception {
        StubServer.setDataDir(new java.io.File("stubs/data"));
        StubServer.start();
        offMainThread(() -> {
            OurDatabase.getDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
            return null;
        });
    }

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
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
