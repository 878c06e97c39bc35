// Stand-in for Google Play Billing's BillingClientStateListener (Play Billing needs the Play Store, not on these machines).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
