// Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback (Google Play services is not on these machines).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
