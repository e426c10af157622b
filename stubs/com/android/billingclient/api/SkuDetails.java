// Stand-in for the Google Play Billing library (not served by the registries here): only what
// bfgPurchaseGoogle calls. The store itself is in BillingClient.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Product details read from their JSON (productId, type, price, price_amount_micros, price_currency_code, title, description). */
public class SkuDetails {
    private final String json;
    private final JSONObject o;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        o = new JSONObject(json);
    }

    public String getSku() {
        return o.optString("productId");
    }

    public String getType() {
        return o.optString("type");
    }

    public String getPrice() {
        return o.optString("price");
    }

    public long getPriceAmountMicros() {
        return o.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return o.optString("price_currency_code");
    }

    public String getTitle() {
        return o.optString("title");
    }

    public String getDescription() {
        return o.optString("description");
    }

    public String getOriginalJson() {
        return json;
    }
}
