/*
 * Counts satisfaction triggers in AsyncPreferences and shows a rating dialog on the first trigger
 * and then on every third one. All of the dialog's buttons share one click listener. Yes and no
 * both set the answered flag, which stops all later counting and prompts. Yes opens this package's
 * store page, while no swaps the buttons for a feedback section inside the same dialog. The
 * feedback and back buttons close the dialog without recording anything more.
 */
package com.evdaria.chromecastapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Asks the user whether they enjoy the app after an action they came back from. A happy user is
 * sent to the app's store page to rate it, an unhappy one is offered the feedback page. Once
 * answered, it is never asked again.
 */
public class AppRaterCustomized {
    private static final String TAG = "AppRaterCustomized";
    private static final String TRIGGERS_KEY = "satisfaction_triggers";
    private static final String ANSWERED_KEY = "satisfaction_answered";
    /** The prompt shows on the first trigger and then on every third one until it is answered. */
    private static final int TRIGGERS_BETWEEN_PROMPTS = 3;

    /**
     * Must run on the main thread with a live activity, because it builds and shows a Dialog at
     * once. The counter is saved before the prompt check, so triggers that show nothing still
     * count.
     */
    public static void satisfactionTrigger(Activity activity) {
        AsyncPreferences preferences = AsyncPreferences.getInstance(activity);
        if (preferences.getBoolean(ANSWERED_KEY, false)) {
            return;
        }
        long triggers = preferences.getLong(TRIGGERS_KEY, 0) + 1;
        preferences.putLong(TRIGGERS_KEY, triggers);
        // Trace: triggers 1, 4 and 7 leave remainder 1 and show the prompt, while 2, 3, 5 and 6
        // return here.
        if (triggers % TRIGGERS_BETWEEN_PROMPTS != 1) {
            return;
        }
        UILApplication.userAction("satisfaction", "show");
        final Dialog dialog = new Dialog(activity, R.style.RatingDialog);
        dialog.setContentView(R.layout.activity_app_ratr_custom_screen);
        // The listener holds the activity only weakly, and clicks that arrive after the activity
        // is gone do nothing.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                int id = view.getId();
                // No keeps the dialog open and reveals the feedback section, while every other
                // button dismisses the dialog first.
                if (id == R.id.rattr_no) {
                    UILApplication.userAction("satisfaction", "no");
                    AsyncPreferences.getInstance(activity).putBoolean(ANSWERED_KEY, true);
                    dialog.findViewById(R.id.rattr_buttons_section).setVisibility(View.GONE);
                    dialog.findViewById(R.id.rattr_feedback_section).setVisibility(View.VISIBLE);
                    return;
                }
                dialog.dismiss();
                if (id == R.id.rattr_yes) {
                    UILApplication.userAction("satisfaction", "yes");
                    AsyncPreferences.getInstance(activity).putBoolean(ANSWERED_KEY, true);
                    try {
                        // The market scheme throws ActivityNotFoundException when no app handles
                        // it, so the web store address serves as the fallback.
                        openUrl(activity, "market://details?id=" + activity.getPackageName());
                    } catch (ActivityNotFoundException e) {
                        openUrl(activity, "http://play.google.com/store/apps/details?id=" + activity.getPackageName());
                    }
                } else if (id == R.id.rattr_feedback) {
                    UILApplication.userAction("satisfaction", "feedback");
                    openUrl(activity, activity.getString(R.string.feedback_url));
                }
            }
        };
        dialog.findViewById(R.id.rattr_yes).setOnClickListener(listener);
        dialog.findViewById(R.id.rattr_no).setOnClickListener(listener);
        dialog.findViewById(R.id.rattr_feedback).setOnClickListener(listener);
        // The back button matches none of the branches in the listener, so it only dismisses the
        // dialog.
        dialog.findViewById(R.id.rattr_no_back).setOnClickListener(listener);
        dialog.show();
    }

    private static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
