/*
 * Turns game events into single informational log lines under the bfgGameReporting tag, each a
 * fixed event name followed by key=value pairs. It also holds one deep-link listener for other
 * code to read back. No call depends on another, and string concatenation writes null values as
 * the text null.
 */
package com.telvator.bfglib.bfgreporting;

import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.deeplinking.bfgDeepLinkListener;

import java.util.Map;

/**
 * Game events. There is no reporting server in this program: each event is written to the log with
 * its name and values.
 */
public class bfgGameReporting {

    private static final String TAG = "bfgGameReporting";
    private static final bfgGameReporting sharedInstance = new bfgGameReporting();
    /**
     * Only stored and returned here. A later setDeepLinkListener replaces the earlier listener,
     * and passing null clears it.
     */
    private bfgDeepLinkListener deepLinkListener;

    public static bfgGameReporting sharedInstance() {
        return sharedInstance;
    }

    public void setDeepLinkListener(bfgDeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public bfgDeepLinkListener getDeepLinkListener() {
        return deepLinkListener;
    }

    public void logCustomPlacement(String placement) {
        bfgLog.i(TAG, "custom_placement placement=" + placement);
    }

    public void logLevelStart(String level) {
        bfgLog.i(TAG, "level_start level=" + level);
    }

    public void logLevelFinished(String level) {
        bfgLog.i(TAG, "level_finished level=" + level);
    }

    /**
     * additionalDetails is appended through its toString, so its entries appear in the map's own
     * iteration order, and a null map prints as null.
     */
    public void logCustomEvent(String name, int value, int level, String details1, String details2, String details3, Map<String, String> additionalDetails) {
        bfgLog.i(TAG, "custom_event name=" + name + " value=" + value + " level=" + level + " details1=" + details1
                + " details2=" + details2 + " details3=" + details3 + " additional=" + additionalDetails);
    }

    public void logRewardedVideoSeenWithProvider(String provider, String location) {
        bfgLog.i(TAG, "rewarded_video_seen provider=" + provider + " location=" + location);
    }
}
