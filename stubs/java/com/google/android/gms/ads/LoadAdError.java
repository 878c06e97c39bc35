// Stand-in for the Google Mobile Ads SDK's LoadAdError (Google Play services is not on these machines).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
