// Stand-in for the Google Mobile Ads SDK's AdLoadCallback (Google Play services is not on these machines).
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
