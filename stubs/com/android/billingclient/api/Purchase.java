// Stand-in for the Google Play Billing library (not served by the registries here): only what
// bfgPurchaseGoogle calls. The store itself is in BillingClient.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A purchase read from its JSON (productId, orderId, purchaseToken, purchaseTime, acknowledged,
 * purchaseState: 4 is pending, anything else or none is purchased) and the store's signature of it.
 */
public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String json;
    private final String signature;
    private final JSONObject o;
    /**
     * The stub BillingClient's acknowledgePurchase sets this on the held object; the real Purchase
     * only reads it from its JSON.
     */
    boolean acknowledged;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        o = new JSONObject(json);
        acknowledged = o.optBoolean("acknowledged");
    }

    public int getPurchaseState() {
        return o.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOrderId() {
        return o.optString("orderId");
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return o.optString("purchaseToken");
    }

    public long getPurchaseTime() {
        return o.optLong("purchaseTime");
    }

    /**
     * This reads only productId; the real one also reads a productIds array.
     */
    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(o.optString("productId"));
        return skus;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }
}
