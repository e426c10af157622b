// Stand-in for the Google Play Billing library (not served by the registries here): only what
// bfgPurchaseGoogle calls. The store itself is in BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
