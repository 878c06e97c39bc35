/*
 * Runs the app from its launcher for a human to watch, and prints what each screen shows. After
 * the first activity, a loop advances the main looper in 100 ms steps while real time passes too,
 * so background work keeps moving. Each activity the app starts is built in turn, and each new
 * dialog is printed once. The run ends once start.seconds (default 20) pass with no new activity.
 */
package com.evdaria.chromecastapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.evdaria.chromecastapps.onboarding.OnBoardingNew;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * The start: Robolectric is the host. It starts the stand-in server, lets Robolectric create
 * UILApplication from the manifest, starts the launcher activity as a phone (or, with
 * -Dstart.tv=true, as a leanback TV) would, runs the main looper as the app leaves it and prints
 * each screen the app shows on its own. It taps nothing. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The server is started once for the class, before the app is created, so the app's requests
     * at start get answers.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void start() throws Exception {
        // The leanback feature and the television qualifier are set before any activity is built,
        // so the app's feature checks and its resource choice both see a TV.
        if (Boolean.getBoolean("start.tv")) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
            RuntimeEnvironment.setQualifiers("+television");
        }
        // Android creates the manifest's providers with the application; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.evdaria.chromecastapps.androidx-startup");
        // The intent names OnBoardingNew directly instead of resolving the launcher filter;
        // StartTest checks that these agree.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), OnBoardingNew.class);
        Activity screen = show(launcher);
        Dialog dialog = null;
        // The quiet window is reset whenever a new screen appears: with the default of 20, a
        // screen appearing at 5 s moves the end to 25 s.
        long quietUntil = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
        while (System.currentTimeMillis() < quietUntil) {
            // idleFor advances the looper's clock, running delayed messages, and the sleep gives
            // other threads real time to deliver results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // getNextStartedActivity removes the intent it returns. Intents with no component are
            // not built and do not reset the window.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = show(next);
                quietUntil = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            // Dialogs are compared by identity, so the same dialog is printed only once; it is
            // labelled with the last activity built.
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                print("dialog over " + screen.getClass().getSimpleName(), latest.getWindow().getDecorView());
            }
        }
    }

    /**
     * Builds the activity named by the intent through create, start and resume, then idles the
     * looper so work it posted runs before its texts are read.
     */
    private static Activity show(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(type.getName(), activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(String title, View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + title);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE (INVISIBLE or GONE) is skipped together with all of its
        // children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, and newlines become spaces so each text prints as one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
