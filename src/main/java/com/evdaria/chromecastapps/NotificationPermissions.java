/*
 * Wraps the notification permission behind one check, one request and one result filter. An
 * activity calls getNotificationPermission, forwards its onRequestPermissionsResult to
 * requestPermissionsResulted, and gets onAllow or onDeny. Only the Android 13+ path produces such
 * a result; the settings screen shown on older versions reports nothing back.
 */
package com.evdaria.chromecastapps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * The notification permission: on Android 13 and later it is a runtime permission; before that
 * notifications are on unless the user turned them off in the app's settings.
 */
public class NotificationPermissions {
    private static final String TAG = "NotificationPermissions";
    /**
     * Links the request made here to the result filtered below. It must differ from any other
     * request code used by the same activity.
     */
    private static final int REQUEST_CODE = 1001;

    /**
     * Receives exactly one of the two calls for each matching result.
     */
    public interface RequestPermissionResultCallback {
        void onAllow();
        void onDeny();
    }

    public static boolean isNotificationsGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later, the runtime permission decides whether notifications may be
            // posted.
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        // Before Android 13, this reflects the app-wide notification switch in system settings.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Asks for the runtime permission; the answer arrives in the activity's
     * onRequestPermissionsResult. Before Android 13 the app's notification settings open instead.
     */
    public static void getNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        } else {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
        }
    }

    /**
     * Passes on only the answer to getNotificationPermission's request.
     */
    public static void requestPermissionsResulted(int requestCode, String[] permissions, int[] grantResults,
                                                  RequestPermissionResultCallback callback) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Android delivers empty result arrays when the request is interrupted; that case counts
        // as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onAllow();
        } else {
            callback.onDeny();
        }
    }
}
