/*
 * Null check for parameters: it logs the parameter's name under the bfgAssert tag and returns true
 * so that callers can return early.
 */
package com.telvator.bfglib.bfgutils;

public class bfgAssert {

    /**
     * True, with an error logged, when the parameter is null.
     */
    public static boolean nullParameter(Object parameter, String name) {
        if (parameter == null) {
            bfgLog.e("bfgAssert", "null parameter: " + name);
            return true;
        }
        return false;
    }
}
