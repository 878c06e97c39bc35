// Stand-in for the Google Mobile Ads SDK's AdMobAdapter (Google Play services is not on these machines):
// only the class that keys the AdMob network extras of an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
