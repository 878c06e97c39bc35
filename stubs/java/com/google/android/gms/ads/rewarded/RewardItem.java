// Stand-in for the Google Mobile Ads SDK's RewardItem (Google Play services is not on these machines).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
