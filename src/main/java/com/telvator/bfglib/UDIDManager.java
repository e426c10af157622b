/*
 * Synchronized so that two first calls cannot create and store different ids; bfgSettings must be
 * initialized, and the id lasts until the app's data is cleared.
 */
package com.telvator.bfglib;

import java.util.UUID;

public class UDIDManager {

    /**
     * A random id, made on the first call and kept in bfgSettings, so it stays the same across runs.
     */
    public static synchronized String bfgUDID() {
        String udid = bfgSettings.getString("bfg_udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            bfgSettings.set("bfg_udid", udid);
        }
        return udid;
    }
}
