// Stand-in for the IronSource LevelPlay ad service (not rebuilt here): only what GuruActivity calls.
// It keeps what it was told and has no ads unless a test's own call makes one available.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    private static volatile String sAppKey;
    private static volatile AD_UNIT[] sAdUnits;
    private static volatile Thread sInitThread;
    private static volatile String sUserId;
    private static volatile Boolean sConsent;
    private static volatile LevelPlayRewardedVideoListener sRewardedListener;
    private static volatile LevelPlayInterstitialListener sInterstitialListener;
    /** The loaded rewarded video's placement, or null when none is available. */
    private static volatile Placement sRewarded;
    private static volatile boolean sInterstitialReady;
    private static final Set<String> sCapped = Collections.synchronizedSet(new HashSet<String>());

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        sAdUnits = adUnits;
        sInitThread = Thread.currentThread();
        sAppKey = appKey;
    }

    public static void setUserId(String userId) { sUserId = userId; }

    public static void setConsent(boolean consent) { sConsent = consent; }

    /** Nothing is on screen in the stand-in, so the activity's lifecycle changes nothing. */
    public static void onPause(Activity activity) { }

    public static void onResume(Activity activity) { }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) { sRewardedListener = listener; }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) { sInterstitialListener = listener; }

    public static boolean isRewardedVideoAvailable() { return sRewarded != null; }

    /** Before init every placement is capped. */
    public static boolean isRewardedVideoPlacementCapped(String placementName) { return isCapped(placementName); }

    public static void showRewardedVideo() { showRewardedVideo(null); }

    /** Opens, rewards (with the placement of that name) and closes the available video, which is used up. */
    public static void showRewardedVideo(String placementName) {
        Placement ad = sRewarded;
        LevelPlayRewardedVideoListener l = sRewardedListener;
        IronSourceError error = showError(ad != null, placementName);
        // The video is used up and nothing reloads it, whereas the real SDK loads the next
        // rewarded video on its own.
        if (error == null) sRewarded = null;
        if (l == null) return;
        if (error != null) {
            l.onAdShowFailed(error, null);
            return;
        }
        AdInfo info = new AdInfo();
        // The callbacks run at once on the calling thread in this fixed order, while the real SDK
        // sends them later and onAdRewarded may arrive before or after onAdClosed.
        l.onAdOpened(info);
        l.onAdRewarded(placementName == null ? ad : new Placement(placementName, ad.getRewardName(), ad.getRewardAmount()), info);
        l.onAdClosed(info);
    }

    public static boolean isInterstitialReady() { return sInterstitialReady; }

    public static boolean isInterstitialPlacementCapped(String placementName) { return isCapped(placementName); }

    public static void showInterstitial() { showInterstitial(null); }

    public static void showInterstitial(String placementName) {
        LevelPlayInterstitialListener l = sInterstitialListener;
        IronSourceError error = showError(sInterstitialReady, placementName);
        if (error == null) sInterstitialReady = false;
        if (l == null) return;
        if (error != null) {
            l.onAdShowFailed(error, null);
            return;
        }
        AdInfo info = new AdInfo();
        l.onAdOpened(info);
        l.onAdShowSucceeded(info);
        l.onAdClosed(info);
    }

    private static boolean isCapped(String placementName) {
        return sAppKey == null || sCapped.contains(placementName);
    }

    private static IronSourceError showError(boolean available, String placementName) {
        if (!available) return new IronSourceError(509, "No ads to show");
        if (placementName != null && isCapped(placementName)) return new IronSourceError(524, "Placement " + placementName + " is capped");
        return null;
    }

    // ---- test hooks ----

    public static String getAppKey() { return sAppKey; }

    public static AD_UNIT[] getAdUnits() { return sAdUnits; }

    /** The thread init ran on (null before init). */
    public static Thread getInitThread() { return sInitThread; }

    public static String getUserId() { return sUserId; }

    /** Null until setConsent is called. */
    public static Boolean getConsent() { return sConsent; }

    /** Loads a rewarded video whose reward is the placement's; the listener hears onAdAvailable. */
    public static void makeRewardedVideoAvailable(Placement placement) {
        sRewarded = placement;
        if (sRewardedListener != null) sRewardedListener.onAdAvailable(new AdInfo());
    }

    /** Loads an interstitial; the listener hears onAdReady. */
    public static void makeInterstitialReady() {
        sInterstitialReady = true;
        if (sInterstitialListener != null) sInterstitialListener.onAdReady(new AdInfo());
    }

    public static void capPlacement(String placementName) {
        sCapped.add(placementName);
    }

    public static void reset() {
        sAppKey = null;
        sAdUnits = null;
        sInitThread = null;
        sUserId = null;
        sConsent = null;
        sRewardedListener = null;
        sInterstitialListener = null;
        sRewarded = null;
        sInterstitialReady = false;
        sCapped.clear();
    }
}
