/*
 * Fetches the settings document over HTTP on an AsyncTask worker and parses it there.
 * onPostExecute then runs on the main thread and calls exactly one of the listener's two methods.
 * A null result is the only failure signal: any exception during the download or the parse becomes
 * null, which leads to onFail.
 */
package iart.com.mymediation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the custom settings JSON of a package (custom_settings_json_url followed by the
 * package name) and hands its "ads" and "cap_secs" objects to the listener on the main thread.
 * "ads" is required; a missing "cap_secs" is passed as null, which means no caps.
 */
public class MyMediationDataParse extends AsyncTask<String, String, MyMediationDataParse.InternalObject> {
    private static String TAG = "MyMediationDataParse";
    private String url;
    private OnRemoteDownloadedListener listener;

    public interface OnRemoteDownloadedListener {
        void onFail();

        void onSuccess(JSONObject ads, JSONObject cap_secs);
    }

    /**
     * The parsed result passed from the background thread to onPostExecute.
     */
    public static class InternalObject {
        JSONObject ads;
        JSONObject cap_secs;
    }

    public MyMediationDataParse(Context context, String package_name, OnRemoteDownloadedListener listener) {
        // The package name is appended with no separator, so the resource value must end exactly
        // where the name should begin.
        this.url = context.getString(R.string.custom_settings_json_url) + package_name;
        this.listener = listener;
    }

    @Override
    protected InternalObject doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            StringBuilder body = new StringBuilder();
            // readLine drops line endings, so each one is restored as '\n' before the body is
            // parsed.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line).append('\n');
                }
            } finally {
                // This runs whether reading succeeds or throws, so the connection is released
                // before an exception reaches the outer catch.
                connection.disconnect();
            }
            JSONObject json = new JSONObject(body.toString());
            InternalObject result = new InternalObject();
            // getJSONObject throws when "ads" is missing or is not an object, which ends in
            // onFail; optJSONObject on the next line returns null instead.
            result.ads = json.getJSONObject("ads");
            result.cap_secs = json.optJSONObject("cap_secs");
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Custom settings download failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(InternalObject result) {
        if (result == null) {
            listener.onFail();
        } else {
            listener.onSuccess(result.ads, result.cap_secs);
        }
    }
}
