/*
 * Each map holds one entry per SKU, so adding details or a purchase for a SKU already present
 * replaces the old entry. Lookups use the SKU exactly as given, with no case folding.
 */
package com.telvator.bfglib.bfgpurchase;

import java.util.HashMap;
import java.util.Set;

/**
 * Product details and recorded purchases, both keyed by SKU.
 */
public class GoogleInventory implements PublicInventory {

    private HashMap<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private HashMap<String, GooglePurchase> mPurchaseMap = new HashMap<String, GooglePurchase>();

    public Set<String> getSkuDetailsKeySet() {
        // A live view of the map, so it changes as details are added.
        return mSkuMap.keySet();
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public void addSkuDetails(SkuDetails skuDetails) {
        mSkuMap.put(skuDetails.mSku, skuDetails);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public void addPurchase(GooglePurchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    /** A copy with its own maps, so changes to it do not show in this inventory. */
    @Override
    public GoogleInventory clone() {
        // Only the maps are new; the SkuDetails and GooglePurchase objects inside are the same
        // ones this inventory holds.
        GoogleInventory copy = new GoogleInventory();
        copy.mSkuMap.putAll(mSkuMap);
        copy.mPurchaseMap.putAll(mPurchaseMap);
        return copy;
    } //clone
} //GoogleInventory
