/*
 * The fields are package-private and are written directly by store code in this package. Only
 * price, micros, currency, title and description have getters, and each is null until it is
 * written.
 */
package com.telvator.bfglib.bfgpurchase;

/**
 * Product details copied from the store's answer.
 */
public class SkuDetails {

    String mItemType;
    String mType;
    String mSku;
    String mPrice;
    String mTitle;
    String mDescription;
    String mJson;
    String mCurrencyCode;
    String mPriceMicros;
    double mPriceDouble;

    public String getPrice() {
        return mPrice;
    }

    public String getPriceMicros() {
        return mPriceMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
} //SkuDetails
