// Stand-in for the Google Mobile Ads SDK's AppOpenAd (Google Play services is not on these machines).
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenPlaceholderAd;

public class AppOpenAd extends FullScreenPlaceholderAd {

    private AppOpenAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * Context and adRequest are ignored, and the load always fills; the SDK's load can fail.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, AppOpenAdLoadCallback loadCallback) {
        fill(new AppOpenAd(adUnitId), loadCallback);
    }

    public void show(Activity activity) {
        showPlaceholder(activity, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
