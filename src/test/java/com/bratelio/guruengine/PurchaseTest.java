/*
 * Exercises purchases from the engine's calls down to the billing client: loading the catalogue,
 * prices by internal id, buying, consuming, acknowledging, restoring, receipt verification, and
 * the offline and missing-key cases. Each test seeds the billing client with SKU details and
 * prepared or owned purchases, then launches with a store key. It calls the engine entry points or
 * bfgPurchase directly and runs settle. Results are read from nativeCalls, from notifications
 * captured by record, and from PurchaseStatus entries. Receipts are signed with STORE, whose
 * public half is the saved key, or with OTHER to make verification fail.
 */
package com.bratelio.guruengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgpurchase.GoogleInventory;
import com.telvator.bfglib.bfgpurchase.PurchaseStatus;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgpurchase.bfgPurchaseGoogle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

public class PurchaseTest extends GuruTestBase {

    /**
     * STORE's public key is the key purchases are verified against. OTHER signs receipts that must
     * fail verification.
     */
    private static final KeyPair STORE = keyPair(), OTHER = keyPair();
    /**
     * The X.509-encoded public key in Base64, the form saved as android_store_key.
     */
    private static final String KEY = Base64.getEncoder().encodeToString(STORE.getPublic().getEncoded());
    /**
     * Saved by setOnline(false) and put back by setOnline(true). Calling setOnline(true) before
     * any setOnline(false) would set a null network.
     */
    private static android.net.NetworkInfo network;
    /**
     * JUnit builds a new instance for each test, so posted and lastObject start empty every time.
     */
    private final List<String> posted = new ArrayList<>();
    private Object lastObject;

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            // The checked exception is wrapped so keyPair can initialise the static fields.
            throw new AssertionError(e);
        }
    }

    /** Records the notifications observed, as "NAME(object)". */
    public void record(NSNotification n) {
        // For example, a verification for gems_01 is recorded as
        // NOTIFICATION_VERIFICATION_SUCCEEDED(gems_01). A null object shows as (null).
        posted.add(n.getName() + "(" + n.getObject() + ")");
        lastObject = n.getObject();
    }

    private void observe(String... names) {
        // Each name is registered with the method name record, so record must keep its name and
        // its public NSNotification signature.
        for (String name : names) NSNotificationCenter.defaultCenter().addObserver(this, "record", name);
    }

    private static String sign(String json, KeyPair pair) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, then Base64: the signature format sent with each
        // purchase JSON.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    private static String purchase(String sku, String token, boolean acknowledged) {
        // For example, purchase("gems_01", "t1", false) gives orderId GPA.t1, productId gems_01,
        // purchaseToken t1 and acknowledged false, with a fixed purchaseTime.
        return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseTime\":1700000000000,\"acknowledged\":" + acknowledged + "}";
    }

    private static void prepare(String sku, String token, KeyPair pair) throws Exception {
        // Prepared purchases are never acknowledged. A consumable then waits for its consume, and
        // a non-consumable for finishPurchase.
        String json = purchase(sku, token, false);
        BillingClient.preparePurchase(json, sign(json, pair));
    }

    /** The catalogue, the saved store key (unless null) and GuruActivity launched. */
    private static GuruActivity launchStore(String key) throws Exception {
        // Each row is the SKU, the display price and the price in micros; 990000 micros is 0.99.
        String[][] products = {{"gems_01", "$0.99", "990000"}, {"gems_02", "$4.99", "4990000"}, {"remove_ads", "$2.99", "2990000"}};
        for (String[] p : products) {
            BillingClient.addSkuDetails("{\"productId\":\"" + p[0] + "\",\"type\":\"inapp\",\"price\":\"" + p[1]
                    + "\",\"price_amount_micros\":" + p[2] + ",\"price_currency_code\":\"USD\"}");
        }
        // bfgSettings is initialised before set is called. A null key saves nothing, so billing
        // cannot start.
        bfgSettings.initializeWithContext(RuntimeEnvironment.getApplication());
        if (key != null) bfgSettings.set("android_store_key", key);
        GuruActivity activity = launch();
        settle();
        // Calls made during launch are dropped, so each test compares only its own callbacks.
        nativeCalls.clear();
        return activity;
    }

    /** Runs the stand-in's answers, the UI-thread work and the engine frames they queue. */
    private static void settle() {
        // Three rounds of frame(), 60 ms of clock time in all.
        for (int i = 0; i < 3; i++) frame();
    }

    private static boolean buy(String internalId) {
        // The return value only says whether the purchase was started. The outcome arrives later
        // as onPurchaseSucceeded or onPurchaseFailed in nativeCalls.
        boolean queued = GuruActivity.bfgPurchaseProduct(internalId);
        settle();
        return queued;
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline saves the current network first, so going online can restore it.
        if (!online) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    private static String lastDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog was dismissed, so text from an old dialog is never
        // read.
        return dialog.isShowing() ? String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText()) : null;
    }

    @Test
    public void billingInitReadsProductsAndPricesArriveByInternalId() throws Exception {
        GuruActivity activity = launchStore(KEY);
        // Prices are looked up by internal id: gems_small maps to gems_01 and no_ads to
        // remove_ads. The SKU itself and unknown ids give an empty string.
        assertEquals("$0.99", GuruActivity.bfgGetProductPrice("gems_small"));
        assertEquals("$2.99", GuruActivity.bfgGetProductPrice("no_ads"));
        assertEquals("", GuruActivity.bfgGetProductPrice("gems_01"));
        assertEquals("", GuruActivity.bfgGetProductPrice("unknown"));
        bfgPurchase store = bfgPurchase.sharedInstance();
        store.cleanupService();                  // destroyed and set up again: billing connects again
        store.setupService(activity);
        settle();
        assertTrue(store.canStartPurchase("gems_01"));
    }

    @Test
    public void consumablePurchaseSucceedsIsConsumedAndVerified() throws Exception {
        observe("NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED", "NOTIFICATION_VERIFICATION_SUCCEEDED");
        GuruActivity activity = launchStore(KEY);
        prepare("gems_01", "t1", STORE);
        assertTrue(buy("gems_small"));
        // Success is reported with the internal id, not the SKU. Verification and consumption are
        // not posted until the next product-information round.
        assertEquals(List.of("onPurchaseSucceeded(gems_small)"), nativeCalls);
        assertTrue(posted.isEmpty());
        activity.onActivityResult(1, 0, null);   // a new product info round consumes the consumables
        settle();
        // Verification is posted before consumption, and both carry the SKU.
        assertEquals(List.of("NOTIFICATION_VERIFICATION_SUCCEEDED(gems_01)", "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED(gems_01)"), posted);
        // every observer (GuruActivity's notification_verification_succeeded among them) was found and ran
        assertTrue(ShadowLog.getLogsForTag("NSNotificationCenter").isEmpty());
        prepare("gems_01", "t2", STORE);         // consumed: it can be bought again
        assertTrue(buy("gems_small"));
        // Index 1, because the first purchase's success is still in the list.
        assertEquals("onPurchaseSucceeded(gems_small)", nativeCalls.get(1));
    }

    @Test
    public void failedPurchasesReportFailureAndExplain() throws Exception {
        launchStore(KEY);
        assertTrue(buy("gems_large"));           // nothing prepared: the user cancels
        assertEquals(List.of("onPurchaseFailed(gems_large)"), nativeCalls);   // and the purchase_canceled dialog
        assertEquals("Your purchase was canceled. You have not been charged.", lastDialogText());
        ShadowDialog.getLatestDialog().dismiss();
        // A receipt signed with OTHER fails verification. The purchase then fails, and
        // VERIFICATION_FAILED is stored under the SKU.
        prepare("gems_02", "t1", OTHER);
        assertTrue(buy("gems_large"));
        assertEquals("onPurchaseFailed(gems_large)", nativeCalls.get(1));
        assertEquals("VERIFICATION_FAILED", PurchaseStatus.getPurchaseStatus("gems_02").errorCode);
        ShadowDialog.getLatestDialog().dismiss();
        // An unknown internal id is refused at once and adds no callback.
        assertFalse(buy("unknown"));
        assertTrue(GuruActivity.bfgPurchaseProduct("gems_small"));
        assertFalse(GuruActivity.bfgPurchaseProduct("gems_large"));   // one purchase at a time
        settle();
        // The cancelled gems_small adds the third callback; the refused gems_large added none.
        assertEquals("onPurchaseFailed(gems_small)", nativeCalls.get(2));
        assertEquals(3, nativeCalls.size());
        ShadowDialog.getLatestDialog().dismiss();
        // Offline, the purchase is refused before it starts. A dialog explains why and no callback
        // is added.
        setOnline(false);
        assertFalse(buy("gems_small"));
        assertEquals("Google Play needs an internet connection. Please check your connection and try again.", lastDialogText());
        assertEquals(3, nativeCalls.size());
    }

    @Test
    public void restorePostInventoryAndSupportUrl() throws Exception {
        // An owned purchase that is already acknowledged and signed with STORE is what the restore
        // finds.
        String json = purchase("remove_ads", "t1", true);
        BillingClient.addOwnedPurchase(json, sign(json, STORE));
        observe("NOTIFICATION_RESTORE_SUCCEEDED", "NOTIFICATION_RESTORE_COMPLETED", "NOTIFICATION_POST_CURRENT_INVENTORY_SUCCEEDED");
        launchStore(KEY);
        bfgPurchase store = bfgPurchase.sharedInstance();
        // Ids are matched regardless of case, so REMOVE_ADS finds remove_ads. gems_01 is not owned
        // and posts nothing, and completion is posted once with a null object.
        store.restorePurchase(List.of("REMOVE_ADS", "gems_01"));
        assertEquals(List.of("NOTIFICATION_RESTORE_SUCCEEDED(remove_ads)", "NOTIFICATION_RESTORE_COMPLETED(null)"), posted);
        assertTrue(PurchaseStatus.getPurchaseStatus("remove_ads").isRestored);
        assertTrue(nativeCalls.isEmpty());       // owned and acknowledged: no purchase reported again
        // Returns true once the request is started. The inventory arrives later as the
        // notification's object.
        assertTrue(store.postCurrentInventory());
        settle();
        assertTrue(posted.get(2).startsWith("NOTIFICATION_POST_CURRENT_INVENTORY_SUCCEEDED"));
        assertTrue(((GoogleInventory) lastObject).hasPurchase("remove_ads"));
        // The support URL depends on the default locale, so the locale is fixed to US before
        // reading it.
        Locale.setDefault(Locale.US);
        assertEquals("https://www.us.games.example/help/index.html?rn=000000000000&style=mobile", store.getSupportURL());
    }

    @Test
    public void pendingPurchaseRulesLowercasingAndConsumableVersusAcknowledged() throws Exception {
        observe("NOTIFICATION_VERIFICATION_SUCCEEDED", "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED");
        GuruActivity activity = launchStore(KEY);
        bfgPurchase store = bfgPurchase.sharedInstance();
        // Product ids are trimmed and lowercased before lookup, so " Remove_ADS " finds
        // remove_ads.
        assertEquals("$2.99", store.productInformation(" Remove_ADS ").get("price"));
        prepare("remove_ads", "t1", STORE);
        assertTrue(buy("no_ads"));
        assertEquals(List.of("onPurchaseSucceeded(no_ads)"), nativeCalls);
        activity.onActivityResult(1, 0, null);   // product info round: consumes consumables only
        settle();
        assertTrue(posted.isEmpty());
        assertFalse(store.canStartPurchase("Remove_Ads"));   // one pending purchase per SKU
        store.finishPurchase(" REMOVE_ADS ");    // a non-consumable is acknowledged, stays owned
        settle();
        assertEquals(List.of("NOTIFICATION_VERIFICATION_SUCCEEDED(remove_ads)"), posted);
        // Acknowledging ends the pending state, so a new purchase may start. Buying it again
        // fails, though, because it is still owned.
        assertTrue(store.canStartPurchase("remove_ads"));
        assertTrue(buy("no_ads"));
        assertEquals("onPurchaseFailed(no_ads)", nativeCalls.get(1));
        assertEquals("ITEM_ALREADY_OWNED", PurchaseStatus.getPurchaseStatus("remove_ads").errorCode);
        ShadowDialog.getLatestDialog().dismiss();
        prepare("gems_02", "t2", STORE);         // a consumable waits for its consume
        assertTrue(buy("gems_large"));
        assertFalse(store.canStartPurchase("gems_02"));
        // consumePurchase accepts the SKU in any case. Once the purchase is consumed, the SKU can
        // be bought again.
        store.consumePurchase("GEMS_02");
        settle();
        assertEquals("NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED(gems_02)", posted.get(2));
        assertTrue(store.canStartPurchase("gems_02"));
        prepare("gems_02", "t3", STORE);
        // completePurchase on a prepared consumable leaves it pending, just like one bought
        // through the engine.
        store.completePurchase("GEMS_02");
        settle();
        assertFalse(store.canStartPurchase("gems_02"));   // bought, waiting for its consume
    }

    @Test
    public void billingWaitsForTheStoreKeyThenStarts() throws Exception {
        observe("NOTIFICATION_BILLING_INITIALIZE_FAILED", "NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED");
        launchStore(null);
        // With no saved key billing fails to start, and every failure posted carries the
        // decryption message.
        assertTrue(posted.toString(), !posted.isEmpty() && posted.stream().allMatch("NOTIFICATION_BILLING_INITIALIZE_FAILED(Decryption of purchase key failed)"::equals));
        assertEquals("", GuruActivity.bfgGetProductPrice("gems_small"));
        // Posting the decrypt-succeeded notification with the key starts billing, and the key is
        // saved in bfgSettings.
        NSNotificationCenter.postNotificationWithParameter(bfgPurchaseGoogle.NOTIFICATION_IAB_KEY_DECRYPT_SUCCEEDED, KEY);
        settle();
        assertEquals("NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED(null)", posted.get(posted.size() - 1));
        assertEquals(KEY, bfgSettings.getString("android_store_key", null));
        assertEquals("$0.99", GuruActivity.bfgGetProductPrice("gems_small"));
    }

    @Test
    public void productInfoAskedOfflineIsAskedAgainWhenConnectivityReturns() throws Exception {
        GuruActivity activity = launchStore(KEY);
        // The reset drops the catalogue. The new one has gems_01 at $1.49, with no currency code.
        BillingClient.reset();                   // the store's catalogue changes while offline
        BillingClient.addSkuDetails("{\"productId\":\"gems_01\",\"type\":\"inapp\",\"price\":\"$1.49\",\"price_amount_micros\":1490000}");
        setOnline(false);
        // A round asked while offline leaves the old price in place.
        activity.onActivityResult(1, 0, null);
        settle();
        assertEquals("$0.99", GuruActivity.bfgGetProductPrice("gems_small"));
        setOnline(true);
        // The connectivity broadcast makes the activity ask again, now that it is online.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals("$1.49", GuruActivity.bfgGetProductPrice("gems_small"));
    }
}
