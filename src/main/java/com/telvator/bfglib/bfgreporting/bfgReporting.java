/*
 * Writes purchase outcomes as single informational log lines under the bfgReporting tag, each an
 * event name followed by key=value pairs. bfgVerificationGoogle calls logPurchaseSucceeded for
 * finished purchases.
 */
package com.telvator.bfglib.bfgreporting;

import com.telvator.bfglib.bfgutils.bfgLog;

/**
 * Purchase events. There is no reporting server in this program: each event is written to the log.
 */
public class bfgReporting {

    private static final String TAG = "bfgReporting";
    private static final bfgReporting sharedInstance = new bfgReporting();

    public static bfgReporting sharedInstance() {
        return sharedInstance;
    }

    /**
     * The error code, billing response and stage are written as raw integers, with no mapping to
     * names.
     */
    public void logPurchaseError(int errorCode, int billingResponseCode, int stage, String detail, String productId) {
        bfgLog.i(TAG, "purchase_error code=" + errorCode + " billing_response=" + billingResponseCode + " stage=" + stage
                + " detail=" + detail + " product=" + productId);
    }

    public void logPurchaseSucceeded(String productId, String orderId) {
        bfgLog.i(TAG, "purchase_succeeded product=" + productId + " order=" + orderId);
    }
}
