// Stand-in for the Google Play Billing library (not served by the registries here): only what
// bfgPurchaseGoogle calls. The store itself is in BillingClient.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
