// Stand-in for the Google Play Billing library (not served by the registries here): only what
// bfgPurchaseGoogle calls. Answers unpaid: the store is an in-memory catalogue and purchase list,
// empty until a test's own calls fill them (addSkuDetails, addOwnedPurchase, preparePurchase;
// reset empties all). startConnection reports OK; a billing flow delivers the purchase prepared
// for its SKU, which is then owned, or else USER_CANCELED. Listeners run on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * These are only some of the real codes; the library also defines ERROR (6),
     * FEATURE_NOT_SUPPORTED (-2) and SERVICE_TIMEOUT (-3).
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * Shared in memory by all clients; the real library gets the catalogue and the user's
     * purchases from Google Play.
     */
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<String, SkuDetails>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();    // by purchase token
    private static final Map<String, Purchase> prepared = new HashMap<String, Purchase>();       // by SKU

    /** Test hook: puts a product in the catalogue (SkuDetails JSON). */
    public static void addSkuDetails(String json) throws JSONException {
        SkuDetails details = new SkuDetails(json);
        catalogue.put(details.getSku(), details);
    }

    /** Test hook: the user already owns this purchase (Purchase JSON and its signature). */
    public static void addOwnedPurchase(String json, String signature) throws JSONException {
        Purchase purchase = new Purchase(json, signature);
        owned.put(purchase.getPurchaseToken(), purchase);
    }

    /** Test hook: the next billing flow for the purchase's productId delivers this purchase. */
    public static void preparePurchase(String json, String signature) throws JSONException {
        Purchase purchase = new Purchase(json, signature);
        prepared.put(purchase.getSkus().get(0), purchase);
    }

    /** Test hook: empties the catalogue, the owned and the prepared purchases. */
    public static void reset() {
        catalogue.clear();
        owned.clear();
        prepared.clear();
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real client uses it to bind to the Google Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This builds with no listener or without enablePendingPurchases, where the real builder
         * throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // This always reports OK and never calls onBillingServiceDisconnected; the real connection
        // can fail or drop.
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener responseListener) {
        post(() -> {
            List<Purchase> list = new ArrayList<Purchase>();
            for (Purchase purchase : owned.values()) {
                if (ready && typeOf(purchase.getSkus().get(0)).equals(skuType)) list.add(purchase);
            }
            responseListener.onQueryPurchasesResponse(result(code(true)), list);
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        post(() -> {
            List<SkuDetails> list = new ArrayList<SkuDetails>();
            for (String sku : params.skus) {
                if (ready && catalogue.containsKey(sku) && typeOf(sku).equals(params.type)) list.add(catalogue.get(sku));
            }
            responseListener.onSkuDetailsResponse(result(code(true)), list);
        });
    }

    /**
     * No purchase screen is shown and the activity is never used; the real library opens Google
     * Play's purchase UI on that activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        for (Purchase purchase : owned.values()) {
            if (purchase.getSkus().get(0).equals(sku)) return result(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        final Purchase purchase = prepared.remove(sku);
        if (purchase != null) owned.put(purchase.getPurchaseToken(), purchase);
        post(() -> {
            if (purchase != null) listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            else listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final Purchase purchase = ready ? owned.get(params.purchaseToken) : null;
        if (purchase != null) purchase.acknowledged = true;
        post(() -> responseListener.onAcknowledgePurchaseResponse(result(code(purchase != null))));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final Purchase purchase = ready ? owned.remove(params.purchaseToken) : null;
        post(() -> responseListener.onConsumeResponse(result(code(purchase != null)), params.purchaseToken));
    }

    /** The type of a SKU as the catalogue gives it: SUBS or else INAPP. */
    private static String typeOf(String sku) {
        SkuDetails details = catalogue.get(sku);
        return details != null && SkuType.SUBS.equals(details.getType()) ? SkuType.SUBS : SkuType.INAPP;
    }

    private int code(boolean known) {
        return !ready ? BillingResponseCode.SERVICE_DISCONNECTED : known ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
