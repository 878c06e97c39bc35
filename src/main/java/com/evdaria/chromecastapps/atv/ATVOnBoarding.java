/*
 * Serves as the Android TV entry screen: it inflates its layout, then, once the first frame is
 * posted, runs app-wide start-up work and decides where the user goes. showPlayDialog sends
 * licensed users to the browse screen, sends others to the billing screen when billing is enabled,
 * and otherwise reveals an in-layout panel with a QR code for a promo page. The panel's dismiss
 * button and any QR encoding failure also lead to the browse screen. Each route that leaves this
 * screen finishes it, so Back does not return here.
 */
package com.evdaria.chromecastapps.atv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.WriterException;
import com.evdaria.chromecastapps.AsyncPreferences;
import com.evdaria.chromecastapps.BlogPostsSynchronization;
import com.evdaria.chromecastapps.CustomDialogs;
import com.evdaria.chromecastapps.DB.AppArticle;
import com.evdaria.chromecastapps.IpJsonDataParse;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.UILApplication;
import com.evdaria.chromecastapps.Util;

import java.lang.ref.WeakReference;
import java.util.List;

public class ATVOnBoarding extends AppCompatActivity implements View.OnClickListener {

    public static final String ATV_PLAY_DIALOG_DONTASK = "atv_play_dialog_dontask_2";
    public static final String EXTRA_SHOW_QR_DIALOG = "show_qr_dialog";
    private boolean is_first_execution;
    private boolean is_destroyed;

    private String TAG = "ATVOnBoarding";
    private AsyncPreferences preferences;
    private BlogPostsSynchronization mBlogPostsSynchronizationTask;
    /**
     * True when the launching intent asked for the QR panel; showPlayDialog then skips the licence
     * checks entirely.
     */
    private boolean mIsFromPaywall;

    /**
     * Replaces every "%app_name%" in the view's current text with the app_name string, so "Welcome
     * to %app_name%" gets the real name. The view must already hold its text, so this only works
     * after setContentView.
     */
    private void addAppNameToText(int view_id) {
        TextView tv = findViewById(view_id);
        String text = tv.getText().toString();
        text = text.replace("%app_name%", getString(R.string.app_name));
        ((TextView) findViewById(view_id)).setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra defaults to false, so a plain launch goes through the licence routing instead
        // of straight to the QR panel.
        mIsFromPaywall = getIntent().getBooleanExtra(EXTRA_SHOW_QR_DIALOG, false);

        setContentView(R.layout.atv_onboarding);

        // Run the remaining setup once the first frame has been laid out.
        findViewById(android.R.id.content).post(new Runnable() {
            @Override public void run() {
                loadAdditionalResources();
            }
        });
    }

    private void loadAdditionalResources() {
        // The posted runnable can fire after the user has already left, so start-up work is
        // skipped on a dying activity.
        if (isFinishing() || isDestroyed()) return; // In way of closing... cancel logic.

        Log.d(TAG, "After rendering code");
        UILApplication.startActivityInitializations();
        ((UILApplication) getApplication()).checkInstallReferrer();
        FirebaseAnalytics.getInstance(this);
        // The country the blocked-content rules read; the phone start's lookup never runs on TV.
        new Thread(() -> IpJsonDataParse.start(getApplication())).start();

        UILApplication.userAction("AndroidTV_onboarding", "");

        // Routing runs right after start-up work; each branch either leaves this screen or reveals
        // the QR panel.
        showPlayDialog();
    }

    /**
     * Builds a feed sync whose onSyncFinished reruns showPlayDialog, so routing waits for the sync
     * to end. The task is kept in a field so onDestroy can tear it down.
     */
    private void setStartBlogPostsSyncListener() {
        mBlogPostsSynchronizationTask = new BlogPostsSynchronization((UILApplication) getApplicationContext(),
                getString(R.string.main_notifications_feed), true, true, true,
                new BlogPostsSynchronization.Listener() {
                    @Override
                    public void onDataFetched(List<AppArticle> data) {
                        super.onDataFetched(data);
                    }

                    @Override
                    public void onSyncFinished(boolean isEmpty) {
                        super.onSyncFinished(isEmpty);
                        UILApplication.userAction("Data sync opening app", "");
                        showPlayDialog();
                    }
                });
    }

    private void showInternetError() {
        // The listener holds the activity only weakly; if it has been collected by the time OK is
        // pressed, the press does nothing.
        final WeakReference<Activity> activityRef = new WeakReference<>(this);

        CustomDialogs customNoInternet = new CustomDialogs(this,
                9,
                new CustomDialogs.CustomDialogsListener() {
                    @Override
                    public void onOkBtnPressed() {
                        Activity activity = activityRef.get();
                        if (activity == null) return;
                        // Closes this activity and every activity below it in the same task, which
                        // exits the app's visible stack.
                        activity.finishAffinity();
                    }

                    @Override
                    public void onDismissBtnPressed() {
                    }
                });
        customNoInternet.setTitle(getString(R.string.downloading_issue_title));
        customNoInternet.setBtnOkMessage(getString(R.string.exit));
        // The user can only leave through the exit button, not by tapping outside the dialog.
        customNoInternet.setCanceledOnTouchOutside(false);
        customNoInternet.show();
        UILApplication.showed_internet_dialog = true;
    }


    /**
     * Decision order: paywall origin first, then licence, then the billing flag. For example, an
     * unlicensed user with billing_enabled set to "true" lands on the billing screen, and with any
     * other value sees the QR panel.
     */
    private void showPlayDialog() {
        if (mIsFromPaywall) {
            showQrDialog();
            return;
        }

        // A paid build sets "paid"; a bought or restored licence sets LICENCE_PURCHASED.
        boolean isPremiun = AsyncPreferences.getInstance(getApplication()).getBoolean(
                "paid", false) || AsyncPreferences.getInstance(getApplication()).getBoolean(
                UILApplication.LICENCE_PURCHASED, false);
        // Only the exact resource text "true" enables billing; "True" or "1" count as off.
        boolean isBillingEnabled = getString(R.string.billing_enabled).equals("true");

        // A licence wins over billing, so paying users never see the paywall again.
        if (isPremiun) {
            launchApp();
        } else if (isBillingEnabled) {
            launchPaywall();
        } else {
            showQrDialog();
        }
    }

    private void launchPaywall() {
        final Intent intent = new Intent(getApplicationContext(), AtvBillingActivity.class);
        // startActivity is called on the application context, which Android requires to carry
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        finish();
    }

    private void launchApp() {
        final Intent intent = new Intent(getApplicationContext(), TvBrowseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplicationContext().startActivity(intent);
        finish();
    }

    /**
     * The QR "dialog" is a panel already in this layout; the spinner is hidden and the panel shown
     * only after the code has been encoded.
     */
    private void showQrDialog() {
        UILApplication.userAction("ATV_recommend_android_version", "show");
        try {
            String promo_url = getString(R.string.a4cc_promo_url)
                    .replace("%package_name%", getPackageName());
            ((ImageView) findViewById(R.id.qr_code)).setImageBitmap(Util.generateQrCode(promo_url));
            findViewById(R.id.atv_dialog_dismiss).setOnClickListener(this);
            findViewById(R.id.progressBar3).setVisibility(View.INVISIBLE);
            findViewById(R.id.atv_dialog).setVisibility(View.VISIBLE);
        } catch (WriterException wre) {
            FirebaseCrashlytics.getInstance().recordException(wre);
            // On an encoding failure the user goes straight to browsing instead of seeing an empty
            // panel.
            launchApp();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.atv_dialog_dismiss) {
            launchApp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives the dismiss button D-pad focus so a remote can act on it without navigating first.
        findViewById(R.id.atv_dialog_dismiss).requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        is_destroyed = true;
        // The sync task exists only if setStartBlogPostsSyncListener ran, so it may be null here.
        if (mBlogPostsSynchronizationTask != null) {
            mBlogPostsSynchronizationTask.destroy();
        }
        mBlogPostsSynchronizationTask = null;
    }
}
