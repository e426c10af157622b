/*
 * Holds one mutable status object per product id. It is created on the first request and the same
 * object is returned for that id for the rest of the process, so fields one caller sets are seen
 * by every later caller.
 */
package com.telvator.bfglib.bfgpurchase;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

import java.util.HashMap;

/**
 * Last known state of a purchase, per product id (a null or empty id is a key like any other).
 */
public class PurchaseStatus {

    public static boolean serviceIsStarted = false;
    private static HashMap<String, PurchaseStatus> statuses = new HashMap<String, PurchaseStatus>();
    public String errorCode;
    public boolean isRestored;

    public static PurchaseStatus getPurchaseStatus(String productId) {
        PurchaseStatus status = statuses.get(productId);
        if (status == null) {
            status = new PurchaseStatus();
            statuses.put(productId, status);
        }
        return status;
    } //getPurchaseStatus

    /** Sets errorCode to the name of the Google response code; -100 is a failed verification. */
    public void translateGoogleResponseCodeToErrorCode(int googleResponseCode) {
        // Example: USER_CANCELED gives "USER_CANCELED", while any code not listed, such as
        // FEATURE_NOT_SUPPORTED or ERROR itself, gives "ERROR".
        switch (googleResponseCode) {
            case BillingResponseCode.OK: errorCode = "OK"; break;
            case BillingResponseCode.USER_CANCELED: errorCode = "USER_CANCELED"; break;
            case BillingResponseCode.SERVICE_DISCONNECTED: errorCode = "SERVICE_DISCONNECTED"; break;
            case BillingResponseCode.SERVICE_UNAVAILABLE: errorCode = "SERVICE_UNAVAILABLE"; break;
            case BillingResponseCode.BILLING_UNAVAILABLE: errorCode = "BILLING_UNAVAILABLE"; break;
            case BillingResponseCode.ITEM_UNAVAILABLE: errorCode = "ITEM_UNAVAILABLE"; break;
            case BillingResponseCode.DEVELOPER_ERROR: errorCode = "DEVELOPER_ERROR"; break;
            case BillingResponseCode.ITEM_ALREADY_OWNED: errorCode = "ITEM_ALREADY_OWNED"; break;
            case BillingResponseCode.ITEM_NOT_OWNED: errorCode = "ITEM_NOT_OWNED"; break;
            // This value must differ from every BillingResponseCode constant above, or the switch
            // fails to compile with duplicate case labels.
            case -100: errorCode = "VERIFICATION_FAILED"; break;
            default: errorCode = "ERROR"; break;
        }
    } //translateGoogleResponseCodeToErrorCode
} //PurchaseStatus
