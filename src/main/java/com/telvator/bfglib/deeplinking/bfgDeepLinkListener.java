/*
 * Callback for a received deep link, given the link, all of its properties and an error string.
 */
package com.telvator.bfglib.deeplinking;

import java.util.Map;

public interface bfgDeepLinkListener {

    void onDeepLinkReceived(String deepLink, Map<String, String> allProperties, String error);
}
