/*
 * Small helpers that read the app context from bfgManager or post through the notification center.
 */
package com.telvator.bfglib.bfgutils;

import android.content.Context;

import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgpurchase.bfgPurchaseGoogle;

public class bfgUtils {

    /**
     * The string resource of that name, or "" when there is none.
     */
    public static String getStringFromRes(String name) {
        Context context = bfgManager.getBaseContext();
        // getIdentifier returns 0 when the app's package has no string of that name, and that 0
        // becomes an empty result instead of a lookup failure.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The store key ships hidden and this program has no decoder for it, so the decryption always
     * fails: billing starts only with a key already saved in bfgSettings as android_store_key.
     */
    public static void getAndroidStoreKey() {
        // Nothing is decoded or returned; the only effect is this failure notification, posted
        // with a null parameter.
        NSNotificationCenter.postNotificationWithParameter(bfgPurchaseGoogle.NOTIFICATION_IAB_KEY_DECRYPT_FAILED, null);
    }
}
