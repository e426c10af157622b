/*
 * sharedInstance() creates the Google store implementation on its first call and returns that same
 * object afterwards. The four service methods are mapped by bfgPurchaseInternal onto onCreate,
 * onPause, onResume and onDestroy. The remaining methods are product queries, purchase steps and
 * inventory access, with deprecated no-argument variants kept beside the ones that take ids.
 */
package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Intent;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Public face of the purchase layer. sharedInstance() holds the one store implementation of this
 * build (Google Play).
 */
public abstract class bfgPurchase {

    private static bfgPurchase sharedInstance = null;

    public static bfgPurchase sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new bfgPurchaseGoogle();
        }
        return sharedInstance;
    } //sharedInstance

    public abstract void setupService(Activity activity);
    public abstract void stopUsingService();
    public abstract void resumeUsingService();
    public abstract void cleanupService();

    public abstract void defineConsumableSKUs(Set<String> productIds);
    public abstract String getAppstoreName();
    public abstract boolean acquireProductInformation(String productId);
    public abstract boolean acquireProductInformation(List<String> productIds);
    public abstract Hashtable<String, Object> productInformation(String productId);
    @Deprecated
    public abstract Hashtable<String, Object> productInformation();
    public abstract void restorePurchase(String productId);
    public abstract void restorePurchase(List<String> productIds);
    @Deprecated
    public abstract void restorePurchase();
    public abstract boolean canStartPurchase(String productId);
    @Deprecated
    public abstract boolean canStartPurchase();
    public abstract boolean beginPurchase(String productId);
    @Deprecated
    public abstract boolean beginPurchase();
    public abstract boolean _beginPurchase(String productId);
    public abstract void completePurchase(String productId);
    public abstract void completeSubscriptionPurchase(String productId);
    public abstract void finishPurchase(String productId);
    public abstract void consumePurchase(String productId);
    /**
     * PublicInventory declares no methods, so a caller must cast the result to read anything from
     * it.
     */
    public abstract PublicInventory getVolatileInventory();
    public abstract void setCurrentUser(String currentUserId);
    public abstract void setCurrentUserMarketplace(String currentUserMarketplace);
    public abstract String getSupportURL();
    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    public abstract boolean postCurrentInventory();
} //bfgPurchase
