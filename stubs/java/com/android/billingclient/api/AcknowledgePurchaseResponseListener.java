// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (Play Billing needs the Play Store, not on these machines).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
