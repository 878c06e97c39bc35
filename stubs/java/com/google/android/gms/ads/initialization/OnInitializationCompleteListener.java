// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener (Google Play services is not on these machines).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
