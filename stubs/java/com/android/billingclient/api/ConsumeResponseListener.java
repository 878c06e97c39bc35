// Stand-in for Google Play Billing's ConsumeResponseListener (Play Billing needs the Play Store, not on these machines).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
