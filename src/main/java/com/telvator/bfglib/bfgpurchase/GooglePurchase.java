/*
 * Built from the store's purchase JSON and signature, which are kept verbatim. The price fields
 * start unset and are filled later through the setters.
 */
package com.telvator.bfglib.bfgpurchase;

import com.telvator.bfglib.bfgutils.bfgLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google purchase with its price data. The SKU and order id are read from the purchase JSON.
 */
public class GooglePurchase {

    private static final String TAG = "GooglePurchase";
    String mItemType;
    String mOriginalJson;
    String mSignature;
    String mDeveloperPayload;
    String mSku;
    String mOrderId;
    String mServerTxTime;
    String mCurrencyCode;
    String mPriceMicros;
    String mPrice;
    double mPriceDouble;

    public GooglePurchase(String itemType, String jsonPurchaseInfo, String signature, String developerPayload) {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mDeveloperPayload = developerPayload;
        try {
            JSONObject o = new JSONObject(jsonPurchaseInfo);
            // optString gives an empty string for a missing field, so readable JSON without
            // productId yields an empty SKU rather than null.
            mSku = o.optString("productId");
            mOrderId = o.optString("orderId");
        } catch (JSONException e) {
            bfgLog.e(TAG, "Unreadable purchase JSON: " + e.getMessage());
        }
    } //GooglePurchase

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setServerTxTime(String serverTxTime) {
        mServerTxTime = serverTxTime;
    }

    public void setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
    }

    public void setPriceMicros(String priceMicros) {
        mPriceMicros = priceMicros;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public void setPriceDouble(double priceDouble) {
        mPriceDouble = priceDouble;
    }
} //GooglePurchase
