/*
 * Fetches the geo-IP JSON with Jsoup and copies its two country fields into AsyncPreferences under
 * the UILApplication keys. It is a single static call that keeps no state between calls.
 */
package com.evdaria.chromecastapps;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Looks up this device's country on the geo-IP server (geoipjson answers
 * {"country_code":"ES","country_name":"Spain"}) and stores code and name in the preferences the
 * blocked-country rules read. Blocks while downloading, so callers run it off the main thread.
 */
public class IpJsonDataParse {
    private static final String TAG = "IpJsonDataParse";

    public static void start(Application application) {
        try {
            // Without ignoreContentType(true), Jsoup throws on a JSON content type instead of
            // returning the body. The 10000 ms timeout bounds the blocking wait.
            JSONObject json = new JSONObject(Jsoup.connect(application.getString(R.string.geoipjson))
                    .ignoreContentType(true).timeout(10000).execute().body());
            // The code is stored before the name, so if "country_name" is missing, getString
            // throws after the new code is saved and the old name stays.
            AsyncPreferences.getInstance(application).putString(UILApplication.USER_IP_COUNTRY, json.getString("country_code"));
            AsyncPreferences.getInstance(application).putString(UILApplication.USER_IP_COUNTRY_NAME, json.getString("country_name"));
            Log.d(TAG, "User country: " + json.getString("country_code"));
        } catch (Exception e) {
            // Without an answer the stored country stays as it was.
            Log.e(TAG, "Geo-IP lookup failed: " + e);
        }
    }
}
