/*
 * Replaces GuruHelper's native engine callbacks under Robolectric wherever this shadow is
 * registered, so tests run without the native library. Each method forwards its own name and
 * arguments, in declared order, to GuruTestBase.call. The tests can then assert on the sequence of
 * engine callbacks that Java code triggered instead of on native side effects. No method returns a
 * value or keeps any state of its own, so every call is recorded and nothing else happens.
 */
package com.bratelio.guruengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the engine callbacks GuruHelper's native methods would deliver. */
@Implements(GuruHelper.class)
public class ShadowGuruHelper {
    /**
     * Takes no arguments, so only the name is recorded.
     */
    @Implementation protected static void nativeUpdate() { GuruTestBase.call("nativeUpdate"); }
    /**
     * The int is passed through unchanged, so tests can match the userData a notification carried.
     */
    @Implementation protected static void onLocalNotificationEvent(int userData) { GuruTestBase.call("onLocalNotificationEvent", userData); }
    @Implementation protected static void onGameRequestDialogSucceeded() { GuruTestBase.call("onGameRequestDialogSucceeded"); }
    @Implementation protected static void onGameRequestDialogCanceled() { GuruTestBase.call("onGameRequestDialogCanceled"); }
    @Implementation protected static void onGameRequestDialogError(String error) { GuruTestBase.call("onGameRequestDialogError", error); }
    @Implementation protected static void onSocialShareSucceeded(String post, String tag) { GuruTestBase.call("onSocialShareSucceeded", post, tag); }
    @Implementation protected static void onSocialShareFailed(String post, String tag) { GuruTestBase.call("onSocialShareFailed", post, tag); }
    @Implementation protected static void onPurchaseSucceeded(String productId) { GuruTestBase.call("onPurchaseSucceeded", productId); }
    @Implementation protected static void onPurchaseFailed(String productId) { GuruTestBase.call("onPurchaseFailed", productId); }
    /**
     * The boolean availability is recorded as given, so both true and false transitions show up.
     */
    @Implementation protected static void onSupersonicVideoAvailabilityChanged(boolean available) { GuruTestBase.call("onSupersonicVideoAvailabilityChanged", available); }
    @Implementation protected static void onSupersonicRewardedVideoAdOpened() { GuruTestBase.call("onSupersonicRewardedVideoAdOpened"); }
    @Implementation protected static void onSupersonicRewardedVideoShowFail() { GuruTestBase.call("onSupersonicRewardedVideoShowFail"); }
    /**
     * Placement, reward name and amount are recorded in this order, which assertions must follow.
     */
    @Implementation protected static void onSupersonicVideoAdRewarded(String placement, String reward, int amount) { GuruTestBase.call("onSupersonicVideoAdRewarded", placement, reward, amount); }
    @Implementation protected static void onSupersonicRewardedVideoAdClosed() { GuruTestBase.call("onSupersonicRewardedVideoAdClosed"); }
    @Implementation protected static void onIronsourceInterstitialAdReady() { GuruTestBase.call("onIronsourceInterstitialAdReady"); }
    @Implementation protected static void onIronsourceInterstitialAdLoadFailed() { GuruTestBase.call("onIronsourceInterstitialAdLoadFailed"); }
    @Implementation protected static void onIronsourceInterstitialAdOpened() { GuruTestBase.call("onIronsourceInterstitialAdOpened"); }
    @Implementation protected static void onIronsourceInterstitialAdClosed() { GuruTestBase.call("onIronsourceInterstitialAdClosed"); }
    @Implementation protected static void onIronsourceInterstitialAdShowSucceeded() { GuruTestBase.call("onIronsourceInterstitialAdShowSucceeded"); }
    @Implementation protected static void onIronsourceInterstitialAdShowFailed() { GuruTestBase.call("onIronsourceInterstitialAdShowFailed"); }
    /**
     * The deep link string is forwarded as given, including null or empty.
     */
    @Implementation protected static void handleDeepLink(String deepLink) { GuruTestBase.call("handleDeepLink", deepLink); }
}
