/*
 * Singleton composite that forwards deep-link attribution calls to a list of plugins built by a
 * factory in initialize(). getInstance() blocks on a gateway until initialize() has filled the
 * plugin list, so initialize() must run first. Event calls fan out to each plugin in list order,
 * while lookups return the first non-null plugin answer.
 */
package com.telvator.bfglib.DeepLinkAttribution;

import android.content.Context;

import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgutils.Gateway;
import com.telvator.bfglib.bfgutils.bfgAssert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeepLinkAttributionMgr implements IDeepLinkAttributionPlugin {

    private static final String                   TAG               = DeepLinkAttributionMgr.class.getSimpleName();
    private static final DeepLinkAttributionMgr   sInstance         = new DeepLinkAttributionMgr();
    private static final Gateway                  sGateway          = new Gateway(TAG);
    /**
     * Null until initialize() assigns it, and every instance method iterates it, so they all
     * require initialization first.
     */
    private              List<IDeepLinkAttributionPlugin> mPlugins = null;

    public static final String VENDOR_NAME_APPS_FLYER = "AppsFlyer";

    //Block creation of this class
    private DeepLinkAttributionMgr() {
    }

    public static DeepLinkAttributionMgr getInstance() {
        // Blocks the caller until initialize() opens the gateway, so the returned instance already
        // has its plugins.
        sGateway.waitUntilOpen();
        return sInstance;
    }

    public static void initialize() {
        Context context = bfgManager.getBaseContext();

        sInstance.mPlugins = new DeepLinkAttributionPluginFactory().getPlugins(context);

        // Opened only after mPlugins is assigned, which releases waiting getInstance() callers
        // with the list in place.
        sGateway.open();
    }


    @Override
    public boolean isEnabled() {
        boolean enabled = false;

        // An empty list counts as disabled; otherwise the result is true only if every plugin is
        // enabled, stopping at the first false, so plugins reporting true, false, true give false
        // and the third is never asked.
        if (mPlugins.size() == 0) {
            enabled = false;
        } else {
            enabled = true;
            for (IDeepLinkAttributionPlugin plugin : mPlugins) {
                if (enabled) {
                    enabled = plugin.isEnabled();
                } else {
                    break;
                }
            }
        }

        return enabled;
    }

    @Override
    public void trackPurchase(double eventRevenue, String currency, String contentId, String contentType) {
        // Forwards only when currency, contentId and contentType are all non-null, since each
        // nullParameter check is negated.
        if (!bfgAssert.nullParameter(currency,"currency") && !bfgAssert.nullParameter(contentId,"productId") && ! bfgAssert.nullParameter(contentType,"transactionId")){
            for (IDeepLinkAttributionPlugin plugin : mPlugins) {
                plugin.trackPurchase(eventRevenue, currency, contentId, contentType);
            }
        }
    }

    @Override
    public void logAnalytic(String eventName) {
        // Supplies an empty map so plugins receive non-null analytics data.
        logAnalytic(eventName, new HashMap<String, Object>());
    }

    @Override
    public void logAnalytic(String eventName, Map<String, Object> analyticsData){
        for (IDeepLinkAttributionPlugin plugin : mPlugins) {
            plugin.logAnalytic(eventName, analyticsData);
        }
    }

    @Override
    public void logDeepLink(String deepLink, Map<String, String> deepLinkQueryData, String attributionBlob, int openType){
        for (IDeepLinkAttributionPlugin plugin : mPlugins) {
            plugin.logDeepLink(deepLink, deepLinkQueryData, attributionBlob, openType);
        }
    }

    @Override
    public String getVendorDeviceId(String vendorName) {
        String vendorDeviceId = null;

        // Plugins are asked in list order and the first non-null id is returned without querying
        // the rest; null results when none answer or the list is empty.
        for (IDeepLinkAttributionPlugin plugin : mPlugins) {
            vendorDeviceId = plugin.getVendorDeviceId(vendorName);
            if(vendorDeviceId != null) {
                return vendorDeviceId;
            }
        }

        return vendorDeviceId;
    }

    @Override
    public String getDeveloperKey(String vendorName) {
        String developerKey = null;

        // Same first-non-null search as getVendorDeviceId, returning null when no plugin knows the
        // vendor.
        for (IDeepLinkAttributionPlugin plugin : mPlugins) {
            developerKey = plugin.getDeveloperKey(vendorName);
            if(developerKey != null) {
                return developerKey;
            }
        }

        return developerKey;
    }
}
