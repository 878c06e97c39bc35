/*
 * Wraps one private SharedPreferences file, named from the package, behind a process-wide instance
 * whose string, boolean and long getters and setters all share it. Each setter opens its own
 * editor and applies one value, so a read right after a put already sees it before the disk write
 * ends.
 */
package com.evdaria.chromecastapps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one shared file for the whole process. Writes use apply(), so they land in
 * memory at once and reach the disk in the background without blocking the caller.
 */
public class AsyncPreferences {
    private static final String TAG = "AsyncPreferences";
    private static AsyncPreferences instance;
    /**
     * Always an application context, so the singleton holds no activity.
     */
    private final Context context;
    private final SharedPreferences preferences;

    private AsyncPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The instance is rebuilt only when the process's Application object changes. Any activity or
     * service context passed in maps to the same application context.
     */
    public static synchronized AsyncPreferences getInstance(Context context) {
        // One instance per application object (a test host creates a new one for every test)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AsyncPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
