/*
 * Sits between the purchase flow and reporting for Google purchases. start hands the product id
 * straight back to bfgPurchase._beginPurchase. sendSDKPurchaseServicesRequest logs the success
 * through bfgReporting and then posts the verification notification. No state is kept beyond the
 * lazily made shared instance.
 */
package com.telvator.bfglib.bfgpurchase;

import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgreporting.bfgReporting;

/**
 * Purchase-services step of a Google purchase. There is no purchase-services server here: a
 * purchase goes on to the store at once, and a finished one is reported through bfgReporting.
 */
public class bfgVerificationGoogle {

    private static bfgVerificationGoogle sharedInstance = null;

    public static bfgVerificationGoogle sharedInstance() {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (sharedInstance == null) {
            sharedInstance = new bfgVerificationGoogle();
        }
        return sharedInstance;
    } //sharedInstance

    /** Continues the purchase of the standardized product id (posts NOTIFICATION_PURCHASE_ASKUSER). */
    public void start(String productId) {
        bfgPurchase.sharedInstance()._beginPurchase(productId);
    } //start

    /** Reports an acknowledged or consumed purchase and posts NOTIFICATION_VERIFICATION_SUCCEEDED with its SKU. */
    public void sendSDKPurchaseServicesRequest(GooglePurchase purchase) {
        // Logging runs before the post, so observers of the notification act on a purchase that
        // has already been logged.
        bfgReporting.sharedInstance().logPurchaseSucceeded(purchase.getSku(), purchase.getOrderId());
        NSNotificationCenter.postNotificationWithParameter("NOTIFICATION_VERIFICATION_SUCCEEDED", purchase.getSku());
    } //sendSDKPurchaseServicesRequest
} //bfgVerificationGoogle
