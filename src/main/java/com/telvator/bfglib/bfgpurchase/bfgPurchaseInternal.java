/*
 * Subclasses implement the five lifecycle hooks, and the public service methods only forward to
 * them. Ids whose product query could not run offline are queued. The first queued id subscribes
 * this object to the connectivity post from GuruHelper's receiver, and each later change that
 * finds a network asks for all queued ids at once.
 */
package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgConnectivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the store implementations. Maps the service calls onto the activity lifecycle methods
 * and keeps the product information table and the products to query again once online.
 */
public abstract class bfgPurchaseInternal extends bfgPurchase {

    /** Product information per lowercased SKU. Empty until the first product query returns. */
    protected Hashtable<String, Object> mProductInformation = new Hashtable<String, Object>();
    protected String mCurrentUserId;
    protected String mCurrentUserMarketplace;
    /** Created, and the connectivity observer added, with the first retry registration. */
    private Set<String> mProductInfoRetryIds = null;

    abstract void onCreate(Activity activity);
    abstract void onStart();
    abstract void onPause();
    abstract void onResume();
    abstract void onDestroy();

    @Override
    public void setupService(Activity activity) {
        onCreate(activity);
    }

    @Override
    public void stopUsingService() {
        onPause();
    }

    @Override
    public void resumeUsingService() {
        onResume();
    }

    @Override
    public void cleanupService() {
        onDestroy();
    }

    /**
     * Keeps the products whose information could not be asked for while offline. They are asked
     * for again when connectivity returns.
     */
    protected void registerForProductInfoRetry(List<String> productIds) {
        if (mProductInfoRetryIds == null) {
            mProductInfoRetryIds = new LinkedHashSet<String>();
            // The observer is kept for the life of this object and found by reflection, so the
            // handler must stay public, keep this exact name and take one NSNotification.
            NSNotificationCenter.defaultCenter().addObserver(this, "notification_product_info_retry", "BFG_CONNECTIVITY_CHANGED_NOTIFICATION");
        }
        mProductInfoRetryIds.addAll(productIds);
    } //registerForProductInfoRetry

    public void notification_product_info_retry(NSNotification n) {
        // Connectivity posts come when the connection is lost as well as when it returns, hence
        // the availability check.
        if (!mProductInfoRetryIds.isEmpty() && bfgConnectivity.networkIsAvailable()) {
            // The ids are copied and the set cleared before the query, so ids registered again
            // during the query stay queued, and the set is never changed while it is being read.
            List<String> productIds = new ArrayList<String>(mProductInfoRetryIds);
            mProductInfoRetryIds.clear();
            acquireProductInformation(productIds);
        }
    } //notification_product_info_retry
} //bfgPurchaseInternal
