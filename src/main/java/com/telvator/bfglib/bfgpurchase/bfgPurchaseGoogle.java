/*
 * Connects the shared purchase API to Google Play Billing through one BillingClient tied to the
 * first activity passed to onCreate. The connection starts only once a decrypted store key and a
 * network are present, and it is retried from onStart, onResume, key-decryption and connectivity
 * notifications, gated by shouldStartBillingSystem and billingIsInitialized. Product details from
 * asynchronous queries are copied into the inventory and the product-information table. Purchases
 * reported by the client, or found by the owned-purchase queries, all pass through
 * processPurchasesUpdated, where a signature check decides whether they become pending. A purchase
 * runs canStartPurchase, beginPurchase, completePurchase (launching the Google UI) and finally
 * finishPurchase, which consumes or acknowledges it; results go out as notifications and
 * PurchaseStatus codes.
 */
package com.telvator.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgConnectivity;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgreporting.bfgReporting;
import com.telvator.bfglib.bfgutils.bfgAssert;
import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgTextUtils;
import com.telvator.bfglib.bfgutils.bfgUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads and replaces the inherited mProductInformation table and sets the inherited user fields;
 * every Google-specific state lives in the fields below.
 */
public class bfgPurchaseGoogle extends bfgPurchaseInternal {

    private static final String TAG = "bfgPurchaseGoogle";
    /**
     * The constructor routes both decryption notifications to the same handler, which tells
     * success from failure only by whether the notification object is null.
     */
    public static final String NOTIFICATION_IAB_KEY_DECRYPT_SUCCEEDED = "NOTIFICATION_IAB_KEY_DECRYPT_SUCCEEDED";
    public static final String NOTIFICATION_IAB_KEY_DECRYPT_FAILED = "NOTIFICATION_IAB_KEY_DECRYPT_FAILED";
    public static final String appstoreName = "Google";
    /**
     * SKUs that finishPurchase consumes rather than acknowledges, and that restorePurchase never
     * reports. defineConsumableSKUs stores the caller's set itself, so SKUs added later by
     * consumePurchase also land in that set.
     */
    protected Set<String> autoConsumableSkus = new HashSet<String>();
    /**
     * Replaced by a fresh clone after every successful product-details response, so a reference
     * returned earlier by getVolatileInventory can go stale.
     */
    private GoogleInventory googleInventory = new GoogleInventory();
    /**
     * Keyed by the SKU string exactly as Google returns it, while lookups use the trimmed
     * lower-case product id, so an entry is found only when the returned SKU already has that
     * form.
     */
    private HashMap<String, com.android.billingclient.api.SkuDetails> googleSkuDetailsList = new HashMap<String, com.android.billingclient.api.SkuDetails>(googleInventory.getSkuDetailsKeySet().size());
    private Activity owningActivity = null;
    /**
     * Set by onCreate, by a failed setup, by a disconnect and by network loss; cleared just before
     * startConnection and in onDestroy. Atomic, because the billing callbacks and activity
     * lifecycle calls both touch it.
     */
    private AtomicBoolean shouldStartBillingSystem = new AtomicBoolean(false);
    private BillingClient billingClient;
    /**
     * Verified but unfinished purchases, keyed by first SKU, waiting for finishPurchase; at most
     * one per SKU, and canStartPurchase refuses a product that still has an entry here.
     */
    private HashMap<String, Purchase> pendingGooglePurchases = new HashMap<>();
    /**
     * Order ids already acknowledged or consumed by this object. Nothing removes them, so a later
     * owned-purchase query that still reports such an order does not make it pending again or
     * repeat its success notifications.
     */
    private HashSet<String> completedOrderIds = new HashSet<>();
    /**
     * Keyed by the standardized product id and read back by the purchase's first SKU when a
     * GooglePurchase is built.
     */
    private HashMap<String, String> purchaseDeveloperPayload = new HashMap<String, String>();
    private boolean billingIsInitialized = false;
    /**
     * Raw id from the last successful beginPurchase; used as the failing SKU when a failed update
     * arrives without any purchases.
     */
    private String currentProductId = null;
    /**
     * One-shot guard: only the first offline start attempt posts an initialize-failed
     * notification; it is re-armed after a successful setup.
     */
    boolean sendInitFailedNotificationIfNoNetwork = true;
    /**
     * Only logs the result. The pending entry was already removed by confirmPurchaseAsync before
     * this callback runs, so a failure here does not restore it.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                bfgLog.w(TAG, String.format("Google failed to acknowledge purchase completion. Error was (%d) '%s'", billingResult.getResponseCode(), billingResult.getDebugMessage()));
            } else {
                bfgLog.debug(TAG, "Purchase acknowledged by Google and completed");
            }
        }
    };

    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(@NonNull BillingResult billingResult, String purchaseToken) {
            // The token is resolved through the pending map, so a purchase removed from it (for
            // example by the network-loss handler) yields no SKU and only a log line.
            String sku = findSkuByPurchaseToken(purchaseToken);
            if (!bfgTextUtils.isEmpty(sku)) {
                int billingResponseCode = billingResult.getResponseCode();
                if (billingResponseCode == BillingResponseCode.OK) {
                    bfgLog.debug(TAG, String.format("Consumed %s", sku));
                    // The pending entry is dropped only when consumption succeeds; after a failure
                    // it stays, and finishPurchase can try again.
                    pendingGooglePurchases.remove(sku);
                    NSNotificationCenter.postNotificationWithParameter("NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED", sku);
                } else {
                    bfgLog.debug(TAG, String.format("Consumption of %s failed: '%s'", sku, billingResult.getDebugMessage()));
                    // The failure notification carries the message text as its object, while the
                    // status code is recorded under the SKU.
                    postNotificationAndUpdatePurchaseStatus("NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", String.format("Consumption of %s failed: '%s'", sku, billingResult.getDebugMessage()), sku, billingResponseCode);
                }
            } else {
                bfgLog.d(TAG, String.format("Didn't find SKU for a purchase (%s). Should never happen", purchaseToken));
            }
        }
    };
    private String googleStoreKey;

    /**
     * Package-private: instances are created inside the library. A stored key from an earlier
     * decryption lets billing start without waiting for the decrypt notification.
     */
    bfgPurchaseGoogle() {
        super();

        googleStoreKey = bfgSettings.getString("android_store_key", null);

        // The observers name their handler methods by string, so these strings must match the
        // public methods notification_iab_key_decrypt and notification_connectivity_changed.
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_iab_key_decrypt", NOTIFICATION_IAB_KEY_DECRYPT_SUCCEEDED);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_iab_key_decrypt", NOTIFICATION_IAB_KEY_DECRYPT_FAILED);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_connectivity_changed", "BFG_CONNECTIVITY_CHANGED_NOTIFICATION");
    }

    /**
     * Builds the client only on the first call; a repeat with the same activity does nothing and a
     * different activity is logged and ignored until onDestroy clears owningActivity.
     */
    @Override
    void onCreate(Activity activity) {

        if (bfgAssert.nullParameter(activity, "activity")) {
            return;
        }

        if(owningActivity == null) {
            owningActivity = activity;
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(new PurchasesUpdatedListener(){
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                            // New purchases, cancellations and errors from the billing UI all
                            // reach processPurchasesUpdated through this listener.
                            bfgPurchaseGoogle.this.processPurchasesUpdated(billingResult, purchases);
                        }
                    })
                    .enablePendingPurchases()
                    .build();
            
            shouldStartBillingSystem.set(true);  //allows startBillingIfStopped() to start the connection
            startBillingIfStopped();
        }
        else if(activity != owningActivity)
            bfgLog.e(TAG, "The caller attempted to start the same billing service from two different activities. Ignored");
    } //onCreate
    
    @Override
    void onPause() {
        // Nothing to do. Keeping the vendor billing connected

    }

    @Override
    void onStart() {
        
         // Reconnects if an earlier setup failed, the service disconnected, or the connection
         // never started.
         startBillingIfStopped();
    } //onStart

    /**
     * Acts only with an activity, a client and the start flag set. Without a key it asks for
     * decryption and leaves the flag set, so the key handler's later call can still connect.
     */
    private void startBillingIfStopped() {

        if(owningActivity != null && billingClient != null && shouldStartBilling()) {
            if (googleStoreKey == null) {
                bfgUtils.getAndroidStoreKey();   // Kick off decryption of the store key; billing starts once the key arrives
            } else if (networkIsAvailable()){
                // Cleared before connecting so that onStart, onResume or a connectivity change
                // arriving while setup is under way does not open a second connection.
                shouldStartBillingSystem.set(false);   //So we won't call startConnection() again

                billingClient.startConnection(new BillingClientStateListener(){
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        processBillingSetupFinished(billingResult);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        processBillingServiceDisconnected();
                    }
                });
            } else {
                // Reporting a disconnect also sets the start flag again, so the connectivity
                // handler can connect once the network returns.
                if (sendInitFailedNotificationIfNoNetwork) {
                    sendInitFailedNotificationIfNoNetwork = false;
                    // this will make the flow that expects a notification after network becomes available proceed
                    processBillingServiceDisconnected();
                }
            }
        }
    }

    /**
     * Example: flag set but setup already succeeded gives false, so a working connection is never
     * restarted.
     */
    private boolean shouldStartBilling() {
        // No further connection attempt is made while a successful setup stands.
        return shouldStartBillingSystem.get() && !billingIsInitialized;
    }

    private void processBillingSetupFinished(@NonNull BillingResult billingResult) {
        // On success the owned in-app and subscription purchases are queried right away, so
        // purchases left from earlier sessions are picked up without waiting for onResume.
        if (billingRequestWasSuccessful(billingResult)) {
            NSNotificationCenter.postNotification("NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED");
            billingIsInitialized = true;
            PurchaseStatus.serviceIsStarted = true;
            sendInitFailedNotificationIfNoNetwork = true;
            checkForPendingPurchases();
        } else {
            NSNotificationCenter.postNotificationWithParameter("NOTIFICATION_BILLING_INITIALIZE_FAILED", billingResult.getDebugMessage());
            PurchaseStatus.serviceIsStarted = false;
            // Re-arms the start flag so the next onStart, onResume or connectivity change retries
            // the connection.
            shouldStartBillingSystem.set(true);
        }
    }

    private void processBillingServiceDisconnected() {
        bfgLog.d(TAG, "onBillingServiceDisconnected - Unable to start purchasing. Will try again on next Activity resume");
        NSNotificationCenter.postNotificationWithParameter("NOTIFICATION_BILLING_INITIALIZE_FAILED", "Billing service disconnected");
        PurchaseStatus.serviceIsStarted = false;
        // Clearing the initialized flag makes checkForPendingPurchases fall back to
        // startBillingIfStopped until a new setup succeeds.
        billingIsInitialized = false;
        shouldStartBillingSystem.set(true);  //set to true so we attempt restart on next Activity resume
    }

    @Override
    void onResume() {
        // Also serves as a reconnect attempt, because checkForPendingPurchases calls
        // startBillingIfStopped whenever billing is not ready.
        checkForPendingPurchases();
    }

    /**
     * Queries the owned in-app and subscription purchases and processes them
     * as if they were new purchases. Called with every onResume.
     */
    private void checkForPendingPurchases() {
        // Requires both a finished setup and a ready client; otherwise it only tries to start
        // billing, and owned purchases are checked again after the next successful setup.
        if (billingIsInitialized && billingClientIsReady()) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                    // Only non-empty OK lists are passed on. A failed query is dropped here,
                    // because processPurchasesUpdated would report any non-OK result as a purchase
                    // failure for currentProductId.
                    if (billingResult.getResponseCode() == BillingResponseCode.OK &&
                            (list != null) &&
                            list.size() > 0) {

                        processPurchasesUpdated(billingResult, list); // it handles the list internally
                    }
                }
            });

            // Subscriptions are queried separately; the two answers arrive independently and each
            // is processed on its own.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK &&
                            (list != null) &&
                            list.size() > 0) {

                        processPurchasesUpdated(billingResult, list); // it handles the list internally
                    }
                }
            });
        } else {
            startBillingIfStopped();
        }
    }

    @Override
    void onDestroy() {
        
        // With the client gone and the flag cleared, nothing reconnects until a later onCreate
        // builds a new client.
        if(billingClient != null) {
            billingClient.endConnection();
            billingClient = null;

            shouldStartBillingSystem.set(false);
        }
        billingIsInitialized = false;
        // Releasing the activity lets the next onCreate, from any activity, build a fresh client.
        owningActivity = null;
    } //onDestroy

    @Override
    public void defineConsumableSKUs(Set<String> productIds) {

        // A null argument clears the consumable set instead of keeping the previous one.
        if (productIds != null)
            autoConsumableSkus = productIds;
        else
            autoConsumableSkus = new HashSet<String>();

    } //defineConsumableSKUs

    @Override
    public String getAppstoreName() {
        return appstoreName;
    }

    /**
     * Wraps the single id in a list; the list version does the work.
     */
    @Override
    public boolean acquireProductInformation(String productId) {

        if (bfgAssert.nullParameter(productId, "productId")) {
            return false;
        }

        List<String> productIds = new ArrayList<String>();
        productIds.add(productId);
        return acquireProductInformation(productIds);
    } //acquireProductInformation

    @Override
    public boolean acquireProductInformation(List<String> productIds) {
        // Offline, the ids are handed to the inherited retry list and false is returned. Online,
        // true only means the asynchronous query was issued; the outcome arrives as
        // NOTIFICATION_PURCHASE_PRODUCTINFORMATION with an empty-string object, or as its _FAILED
        // variant.
        if (bfgAssert.nullParameter(productIds, "productIds")) return false;

        // If we don't have network...
        if (!bfgManager.sharedInstance().checkForInternetConnection(true)) {
            // Keep track of the products for which we want to query later
            registerForProductInfoRetry(productIds);
            return false;
        }

        // Ids are lower-cased with the default locale but not trimmed here, unlike
        // standardizeProductId.
        updateInventory(listToLowerCase(productIds), "NOTIFICATION_PURCHASE_PRODUCTINFORMATION", "");

        return true;
    } //acquireProductInformation

    /**
     * Returns null for an empty or unknown id and before any details response; otherwise returns
     * the per-product table built in updateProductInformationFromUpdatedInventory.
     */
    @Override
    public Hashtable<String, Object> productInformation(String productId) {

        if (bfgAssert.nullParameter(productId, "productId")) {
            return null;
        }

        Hashtable<String, Object> returnValue = null;

        if (!TextUtils.isEmpty(productId)) {
            // Example: "  Gold_Pack " becomes "gold_pack" before the lookup.
            String key = standardizeProductId(productId);
            returnValue = (Hashtable<String, Object>) mProductInformation.get(key);
        } else {
            bfgLog.d(TAG, "Unexpected empty productId in productInformation");
        } //if-else

        return returnValue;
    } //productInformation

    @Deprecated
    @Override
    public Hashtable<String, Object> productInformation() {
        // Deprecated no-argument form; always returns null.
        return null;
    } //productInformation

    private void updateInventory(List<String> productIds, String successNotification, Object notificationObject) {
        // Uses the default product-information failure notification and posts the caller's object
        // rather than the inventory on success.
        updateInventory(productIds, successNotification, "NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED", notificationObject, false);
    } //updateInventory

    private boolean billingRequestWasSuccessful(BillingResult billingResult) {
        if (bfgAssert.nullParameter(billingResult, "billingResult")) return false;

        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            bfgLog.i(TAG, String.format("Billing was not successful. ResponseCode=%d, Message='%s'", billingResult.getResponseCode(), billingResult.getDebugMessage()));
            return false;
        }

        return true;
    } //billingRequestWasSuccessful

    /**
     * Copies Google's details into the library's own SkuDetails type, which the inventory and
     * product table are built from.
     */
    private SkuDetails createBfgSkuDetailsFromGoogleSkuDetails(com.android.billingclient.api.SkuDetails googleSkuDetails) {
        SkuDetails bfgSkuDetails = new SkuDetails();
        // The Google type string is stored in both type fields.
        bfgSkuDetails.mItemType = bfgSkuDetails.mType = googleSkuDetails.getType();
        bfgSkuDetails.mSku = googleSkuDetails.getSku();
        bfgSkuDetails.mPrice = googleSkuDetails.getPrice();
        bfgSkuDetails.mTitle = googleSkuDetails.getTitle();
        bfgSkuDetails.mDescription = googleSkuDetails.getDescription();
        bfgSkuDetails.mJson = googleSkuDetails.getOriginalJson();
        bfgSkuDetails.mCurrencyCode = googleSkuDetails.getPriceCurrencyCode();
        bfgSkuDetails.mPriceMicros = Long.toString(googleSkuDetails.getPriceAmountMicros());
        // Example: 1990000 micros gives mPriceMicros "1990000" and mPriceDouble 1.99.
        bfgSkuDetails.mPriceDouble = googleSkuDetails.getPriceAmountMicros() / 1000000d;

        return bfgSkuDetails;
    } //createBfgSkuDetailsFromGoogleSkuDetails

    /**
     * Queries the ids as in-app products. On success the details are merged, then the success
     * notification carries the inventory when postInventory is true and the caller's object
     * otherwise; on failure the caller's object is always posted.
     */
    private void updateInventory(List<String> productIds, String successNotification, String failureNotification, Object notificationObject, boolean postInventory) {
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        if (productIds != null) {
            skuDetailsParamsBuilder.setSkusList(productIds).setType(BillingClient.SkuType.INAPP);
        }

        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener(){
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<com.android.billingclient.api.SkuDetails> skuDetailsList) {
                if(billingRequestWasSuccessful(billingResult)) {
                    processSkuDetailsResponse(skuDetailsList);
                    Object notificationParameter = (postInventory ? googleInventory : notificationObject);
                    NSNotificationCenter.postNotificationWithParameter(successNotification, notificationParameter);
                } else {
                    NSNotificationCenter.postNotificationWithParameter(failureNotification, notificationObject);
                }
            }
        });
    } //updateInventory

    private void processSkuDetailsResponse(List<com.android.billingclient.api.SkuDetails> skuDetailsListFromGoogle) {
        // Works on a clone and publishes it in one assignment at the end, so the live inventory is
        // replaced only after the product table has been rebuilt. The clone keeps entries from
        // earlier queries, so SKUs accumulate across queries.
        GoogleInventory temporaryInventory = googleInventory.clone();
        updateInventoryWithUpdatedProductDetails(temporaryInventory, skuDetailsListFromGoogle);
        mProductInformation = updateProductInformationFromUpdatedInventory(temporaryInventory);
        googleInventory = temporaryInventory;
    } //processSkuDetailsResponse

    /**
     * Adds each returned product to the given inventory and, directly, to googleSkuDetailsList; a
     * null list adds nothing but still rechecks owned purchases.
     */
    private void updateInventoryWithUpdatedProductDetails(GoogleInventory inventory, List<com.android.billingclient.api.SkuDetails> skuDetailsListFromGoogle) {
        if(skuDetailsListFromGoogle != null) {
            for (com.android.billingclient.api.SkuDetails googleSkuDetails : skuDetailsListFromGoogle) {
                inventory.addSkuDetails(createBfgSkuDetailsFromGoogleSkuDetails(googleSkuDetails));
                // Filling this map first matters because processPurchasesUpdated ignores purchases
                // whose SKU has no entry, so purchases reported before their details arrived are
                // taken up by the recheck below.
                googleSkuDetailsList.put(googleSkuDetails.getSku(), googleSkuDetails); //a duplicate of googleInventory data but it's faster to flatten this way
            }
        }

        //Now the list is up to date and we can figure out which purchases the user already owns and have been automatically acknowledged
        //we may have a pending purchase that the caller didn't call finishPurchase on so re-query for anything we might have
        checkForPendingPurchases();

    } //updateInventoryWithUpdatedProductDetails

    /**
     * Rebuilds the whole table from every SKU in the inventory, not only the ones just queried.
     * Each value holds price, priceMicros, currency, title and description, keyed by SKU.
     */
    private Hashtable<String, Object> updateProductInformationFromUpdatedInventory(GoogleInventory tempInventory) {
        Hashtable<String, Object> productInfo = new Hashtable<String, Object>(tempInventory.getSkuDetailsKeySet().size());

        for(String sku : tempInventory.getSkuDetailsKeySet()) {
            Hashtable<String, Object> localProductInformation = new Hashtable<String, Object>();
            SkuDetails bfgSkuDetails = tempInventory.getSkuDetails(sku);
            localProductInformation.put("price", bfgSkuDetails.getPrice());
            localProductInformation.put("priceMicros", bfgSkuDetails.getPriceMicros());
            localProductInformation.put("currency", bfgSkuDetails.getCurrencyCode());
            localProductInformation.put("title", bfgSkuDetails.getTitle());
            localProductInformation.put("description", bfgSkuDetails.getDescription());
            productInfo.put(sku, localProductInformation);
        }

        return productInfo;
    } //updateProductInformationFromUpdatedInventory

    /**
     * Wraps the single id in a list for the list version.
     */
    @Override
    public void restorePurchase(String productId) {
        if (bfgAssert.nullParameter(productId, "productId")) return;

        ArrayList<String> products = new ArrayList<String>();
        products.add(productId);
        restorePurchase(products);
    } //restorePurchase

    /**
     * Reports only SKUs held as purchases in the inventory, which recordNonConsumablePurchase
     * fills from acknowledged purchases, and never consumable SKUs. Example: ["Gold", "Sword"]
     * with only "sword" owned and non-consumable posts RESTORE_SUCCEEDED for "sword", then
     * RESTORE_COMPLETED.
     */
    @Override
    public void restorePurchase(List<String> productIds) {
        if (bfgAssert.nullParameter(productIds, "productIds")) return;

        for (String productId : listToLowerCase(productIds)) {
            if (googleInventory.hasPurchase(productId) && !autoConsumableSkus.contains(productId)) {
                PurchaseStatus.getPurchaseStatus(productId).isRestored = true;
                NSNotificationCenter.postNotificationWithParameter("NOTIFICATION_RESTORE_SUCCEEDED", productId);
            }
        }

        // Posted on every call, even when no product matched.
        NSNotificationCenter.postNotification("NOTIFICATION_RESTORE_COMPLETED");
    } //restorePurchase

    /**
     * Checks in order: empty id, network, client readiness, known product details, then any
     * pending purchase. Each refusal writes its own error code into the product's PurchaseStatus
     * under the id as given; only the network case also arms a later billing restart.
     */
    @Override
    public boolean canStartPurchase(String productId) {
        if (bfgTextUtils.isEmpty(productId)) {
            bfgLog.e(TAG, "Empty product id, cannot start purchase.");
            PurchaseStatus.getPurchaseStatus(productId).errorCode = "DEVELOPER_ERROR";
            bfgReporting.sharedInstance().logPurchaseError(18, -1, 1, "", "NullOrEmptyProductId");
            return false;
        }

        if (!networkIsAvailable()) {
            bfgLog.e(TAG, "The device is not connected to the internet.");
            PurchaseStatus.getPurchaseStatus(productId).errorCode = "SERVICE_UNAVAILABLE";
            startBillingAfterNetworkBecomesAvailable();
            return false;
        }

        if (!billingClientIsReady()) {
            bfgLog.e(TAG, "The device has purchase disabled");
            PurchaseStatus.getPurchaseStatus(productId).errorCode = "BILLING_UNAVAILABLE";
            bfgReporting.sharedInstance().logPurchaseError(10, -1, 1, "", productId);
            return false;
        }

        String productId_lower = standardizeProductId(productId);
        // The product must appear in both the Google details map and the product table under its
        // standardized id, so acquireProductInformation has to succeed first.
        if (!googleSkuDetailsList.containsKey(productId_lower) || !mProductInformation.containsKey(productId_lower)) {
            PurchaseStatus.getPurchaseStatus(productId).errorCode = "ITEM_UNAVAILABLE";
            bfgLog.e(TAG, String.format("No product information for '%s'", productId_lower));
            bfgReporting.sharedInstance().logPurchaseError(3, -1, 1, "", productId_lower);
            return false;
        } else {
            // A pending purchase of the same product blocks a new one until finishPurchase clears
            // it.
            if(!pendingGooglePurchases.containsKey(productId_lower)) {
                return true;  //we're all good.
            } else {
                //The pending purchase of this product has to be finished before a second one can start.
                PurchaseStatus.getPurchaseStatus(productId).errorCode = "ITEM_ALREADY_OWNED";
                bfgLog.w(TAG, String.format("Can't start purchase of '%s' until its existing purchase request is confirmed", productId));
                return false;
            }
        }

    } //canStartPurchase

    @Deprecated
    @Override
    public boolean canStartPurchase() {
        // Deprecated no-argument form; always refuses.
        return false;
    } //canStartPurchase

    @Override
    public boolean beginPurchase(String productId) {
        if (bfgAssert.nullParameter(productId, "productId")) return false;

        // On any refusal the code written by canStartPurchase is overwritten with
        // SERVICE_DISCONNECTED, so callers see that code whatever the cause.
        if (!canStartPurchase(productId)) {
            PurchaseStatus.getPurchaseStatus(productId).errorCode = "SERVICE_DISCONNECTED";
            bfgLog.e(TAG, "beginPurchase aborted: canStartPurchase returned false. May not have Internet connection.");
            return false;
        }

        // Kept as given, not standardized; it names the product when a later failure arrives
        // without purchase data.
        currentProductId = productId;

        PurchaseStatus.getPurchaseStatus(productId).errorCode = "IN_PROGRESS";

        // Hands the standardized id to the verification singleton; the Google purchase UI itself
        // is launched later by completePurchase.
        bfgVerificationGoogle.sharedInstance().start(standardizeProductId(productId));
        return true;
    } //beginPurchase

    @Override
    public boolean _beginPurchase(String productId) {

        // Only asks the game to confirm with the user; always returns true.
        NSNotificationCenter.postNotificationWithParameter("NOTIFICATION_PURCHASE_ASKUSER", productId);

        return true;
    } //_beginPurchase

    @Deprecated
    @Override
    public boolean beginPurchase() {
        // Deprecated no-argument form; logs and returns false.
        bfgLog.w(TAG, "Attempt to use deprecated beginPurchase() method; Ignored");
        return false;
    } //beginPurchase

    /**
     * Deprecated; only logs a warning.
     */
    @Deprecated
    public void cancelPurchase(String productId) {
        //No longer supported
        bfgLog.w(TAG, "Use of deprecated/unsupported method: cancelPurchase");
    } //cancelPurchase

    /**
     * Launches the Google purchase flow; the result arrives later through processPurchasesUpdated.
     */
    @Override
    public void completePurchase(String productId) {
        continuePurchaseFlowLaunch(productId);
    } //completePurchase

    /**
     * Stores the extra data as the developer payload of the product's purchase and then
     * completes the purchase like completePurchase(productId).
     * @param productId Product ID
     * @param extraData Developer payload passed on with the purchase.
     */
    @Deprecated
    public void completePurchase(String productId, String extraData) {
        // Stored before the launch so that createBfgGooglePurchase can attach it when the purchase
        // is reported.
        purchaseDeveloperPayload.put(standardizeProductId(productId), extraData);
        completePurchase(productId);
    }

    /**
     * Subscriptions take the same launch path as in-app products.
     */
    @Override
    public void completeSubscriptionPurchase(String productId) {
        //There is no difference between the methods in this library. Just call the normal version.
        completePurchase(productId);
    } //completeSubscriptionPurchase

    private void continuePurchaseFlowLaunch(String productId) {
        // All the readiness checks run again here, because time may pass and the connection may
        // drop between beginPurchase and this call.
        if (!PrerequisitesHaveBeenMetToContinuePurchaseFlowLaunch(productId)) return;

        bfgLog.d(TAG, "Purchasing " + productId);
        // STARTED is posted before the launch, so a launch failure follows it with
        // NOTIFICATION_PURCHASE_FAILED.
        NSNotificationCenter.postNotificationWithParameter("NOTIFICATION_PURCHASE_STARTED", productId);

        com.android.billingclient.api.SkuDetails skuDetails = googleSkuDetailsList.get(standardizeProductId(productId));
        if (skuDetails != null) {
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

            // The UI is attached to the activity supplied by bfgManager, not to owningActivity.
            BillingResult googleResponse = billingClient.launchBillingFlow(bfgManager.sharedInstance().getSafeParentViewController(), params);
            int responseCode = googleResponse.getResponseCode();
            // We successfully launched the billing UI
            if(responseCode == BillingResponseCode.OK) return;

            // Only a non-OK launch is reported here; an OK launch reports its outcome later
            // through the purchases-updated listener.
            postNotificationAndUpdatePurchaseStatus("NOTIFICATION_PURCHASE_FAILED", productId, productId, responseCode);

        } else {
            bfgLog.w(TAG, String.format("Attempt to start purchase on an unavailable product: '%s'", productId));
            // The id is mapped to the product table but has no Google details, so the status is
            // set from ITEM_UNAVAILABLE.
            postNotificationAndUpdatePurchaseStatus("NOTIFICATION_PURCHASE_FAILED", productId, productId, BillingResponseCode.ITEM_UNAVAILABLE);
        }
    } //continuePurchaseFlowLaunch

    /**
     * Any refusal is reported as BILLING_UNAVAILABLE with a failure notification, whatever check
     * failed.
     */
    private boolean PrerequisitesHaveBeenMetToContinuePurchaseFlowLaunch(String productId) {
        if (!canStartPurchase(productId)) {
            bfgLog.e(TAG, "Purchase not available or connectivity unavailable.  Purchase request for " + productId + " failed.");
            postNotificationAndUpdatePurchaseStatus("NOTIFICATION_PURCHASE_FAILED", productId, productId, BillingResponseCode.BILLING_UNAVAILABLE);
            return false;
        }
        return true;
    } //PrerequisitesHaveBeenMetToContinuePurchaseFlowLaunch

    /**
     * Handles both live updates and owned-purchase query results. An OK result processes the
     * completed purchases; a failed result marks each listed SKU as failed, or currentProductId
     * when no purchases came back, as when the user cancels.
     */
    private void processPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingResponseCode.OK) {

            // Purchases in the pending state are skipped here and picked up by a later query once
            // Google reports them as purchased.
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                // Only look for purchases that have completed so far (i.e., PurchaseState 1 means Purchased/Completed)
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    String sku = getFirstSku(purchase);
                    // Purchases of products with no queried details are ignored until an inventory
                    // update rechecks them.
                    if(googleSkuDetailsList.containsKey(sku)) {
                        //The purchase should be added to the inventory and pending if it's not acknowledged
                        if(purchase.isAcknowledged()) {
                            // Already acknowledged: only recorded in the inventory, so
                            // restorePurchase can report it, with no success notification.
                            recordNonConsumablePurchase(purchase);
                        } else if (!pendingGooglePurchases.containsKey(sku) && !completedOrderIds.contains(purchase.getOrderId())) {
                            // A SKU that is already pending or an order already finished here is
                            // skipped, so repeated queries post success only once per purchase.
                            if(purchaseWasVerified(purchase)) {
                                bfgLog.debug(TAG, String.format("Pending purchase for '%s' - %s", sku, purchase));
                                // Success is posted while the purchase is still pending; it leaves
                                // this map only through finishPurchase, or when the network-loss
                                // handler clears the map.
                                pendingGooglePurchases.put(sku, purchase);
                                // Even though the purchase still has to be finished, we will post the Succeeded notification
                                postNotificationAndUpdatePurchaseStatus("NOTIFICATION_PURCHASE_SUCCEEDED", sku, sku, responseCode);
                                NSNotificationCenter.postNotificationWithParameter("NOTIFICATION_PURCHASE_SUCCEEDED_WITH_RECEIPT", createBfgGooglePurchase(purchase, googleSkuDetailsList.get(sku)));
                            } else {
                                // A missing or invalid signature posts a failure with -100 passed
                                // as the response code.
                                postNotificationAndUpdatePurchaseStatus("NOTIFICATION_PURCHASE_FAILED", sku, sku, -100);
                            }
                        }
                    }
                } // purchase.getPurchaseState() == PurchaseState.PURCHASED

            } // for
        } else if (purchases != null && !purchases.isEmpty()) {
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                String sku = getFirstSku(purchase);
                processPurchaseFailure(sku, billingResult);
            }
        } else {
            // Example: the user backs out of the UI and the listener gets a non-OK code with no
            // purchases, so the failure is recorded against the last product begun.
            processPurchaseFailure(currentProductId, billingResult);
        }
    } //processPurchasesUpdated

    /**
     * Needs known product details; without them the purchase is not added to the inventory.
     */
    private void recordNonConsumablePurchase(Purchase purchase) {
        com.android.billingclient.api.SkuDetails skuDetails = googleSkuDetailsList.get(getFirstSku(purchase));
        if(skuDetails != null) {
            //create a bfg purchase. One top level object that has purchase and skuDetails
            //and add it to the inventory.
            GooglePurchase bfgGooglePurchase = createBfgGooglePurchase(purchase, skuDetails);
            googleInventory.addPurchase(bfgGooglePurchase);
        }
    }

    private void processPurchaseFailure(String sku, BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        bfgLog.debug(TAG, String.format("Error in purchase completion: SKU='%s' BillingResponseCode=%d, Error='%s'", sku, responseCode, billingResult.getDebugMessage()));
        // Logs the response code with the SKU in both identifier slots, then sets the status and
        // posts the failure.
        bfgReporting.sharedInstance().logPurchaseError(4, responseCode, 3, sku, sku);

        // Note the billing library does not return any other data that we can use.
        postNotificationAndUpdatePurchaseStatus("NOTIFICATION_PURCHASE_FAILED", sku, sku, responseCode);
    } //processPurchaseFailure

    /**
     * A purchase counts as verified only with a non-empty signature that Security.verifyPurchase
     * accepts for the JSON under the decrypted store key.
     */
    private boolean purchaseWasVerified(Purchase purchase) {
        String purchaseData = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        if (TextUtils.isEmpty(signature)) {
            bfgReporting.sharedInstance().logPurchaseError(15, -1, 5, getFirstSku(purchase), getFirstSku(purchase));
            bfgLog.e(TAG, "Missing signature.");
            return false;
        }

        if (Security.verifyPurchase(googleStoreKey, purchaseData, signature))
            return true;
        else {
            bfgReporting.sharedInstance().logPurchaseError(13, -1, 5, getFirstSku(purchase), getFirstSku(purchase));
            bfgLog.e(TAG, String.format("Purchase signature verification FAILED for SKU %s. Possible fraudulent purchase attempt.\nPurchase: %s\nSignature: %s", getFirstSku(purchase), purchaseData, signature));
            return false;
        }
    } //purchaseWasVerified

    /**
     * Sends a finished purchase, with its product details, to the purchase services through the
     * verification singleton; without details it only logs.
     */
    private void sendPurchaseFinishedMtsMessage(Purchase purchase) {
        com.android.billingclient.api.SkuDetails skuDetails = googleSkuDetailsList.get(getFirstSku(purchase));
        if(skuDetails != null) {
            GooglePurchase bfgGooglePurchase = createBfgGooglePurchase(purchase, skuDetails);
            // Purchase time is in milliseconds; it is turned into whole seconds minus one.
            // Example: 5000 ms gives "4".
            bfgGooglePurchase.setServerTxTime(Long.toString((purchase.getPurchaseTime() / 1000) - 1));
            bfgVerificationGoogle.sharedInstance().sendSDKPurchaseServicesRequest(bfgGooglePurchase);
        } else {
            bfgLog.e(TAG, "BUG: Missing SKU details for purchase of SKU: " + getFirstSku(purchase));
        }
    } //sendPurchaseFinishedMtsMessage

    private GooglePurchase createBfgGooglePurchase(Purchase purchase, com.android.billingclient.api.SkuDetails skuDetails) {
      // Falls back to the in-app type when no product details are given.
      String type = skuDetails != null ? skuDetails.getType() : BillingClient.SkuType.INAPP;
      // The developer payload is read by first SKU and is null when completePurchase was not given
      // extra data.
      GooglePurchase bfgGooglePurchase = new GooglePurchase(type, purchase.getOriginalJson(), purchase.getSignature(), purchaseDeveloperPayload.get(getFirstSku(purchase)));
      String currencyCode = skuDetails.getPriceCurrencyCode();
      // A missing currency code is recorded as USD.
      bfgGooglePurchase.setCurrencyCode( currencyCode != null ? currencyCode : "USD" );
      bfgGooglePurchase.setPriceMicros(Long.toString(skuDetails.getPriceAmountMicros()));
      bfgGooglePurchase.setPrice(skuDetails.getPrice());
      bfgGooglePurchase.setPriceDouble(skuDetails.getPriceAmountMicros() / 1000000d);
      return bfgGooglePurchase;
    } //createBfgGooglePurchase

    /**
     * Does nothing for a null id or a product with no pending purchase. Otherwise a SKU in the
     * consumable set is consumed and any other is acknowledged.
     */
    @Override
    public void finishPurchase(String productId) {
        if (productId != null) {
            String standardizedProductId = standardizeProductId(productId);

            if(pendingGooglePurchases.containsKey(standardizedProductId)) {
                if(purchaseShouldBeConsumed(standardizedProductId)) {
                    consumePurchaseAsync(standardizedProductId);
                } else {
                    confirmPurchaseAsync(standardizedProductId);
                }
            }
        }
    } //finishPurchase

    @Override
    public void consumePurchase(String productId) {
        String standardizedProductId = standardizeProductId(productId);
        // The SKU stays in the consumable set, so later purchases of it are consumed too and
        // restorePurchase no longer reports it.
        autoConsumableSkus.add(standardizedProductId);
        finishPurchase(standardizedProductId);
    } //consumePurchase

    private boolean purchaseShouldBeConsumed(String sku) {
        return autoConsumableSkus.contains(sku);
    } //purchaseShouldBeConsumed

    /**
     * Acknowledges through the client, then at once records the order id and reports the purchase
     * to the purchase services, without waiting for the acknowledgement result.
     */
    private void confirmPurchaseAsync(String sku) {
        bfgLog.debug(TAG, String.format("Confirming non-consumable purchase of %s", sku));
        Purchase purchase = pendingGooglePurchases.get(sku);
        if (purchase != null) {
            // An already acknowledged purchase is not acknowledged or reported again; it is only
            // removed from the pending map.
            if(!purchase.isAcknowledged()){
                AcknowledgePurchaseParams ackPurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(ackPurchaseParams, acknowledgePurchaseResponseListener);
                completedOrderIds.add(purchase.getOrderId());
                // Report the finished purchase to the purchase services
                sendPurchaseFinishedMtsMessage(purchase);
            }
            // Removed here, unlike the consume path, which waits for a successful callback;
            // completedOrderIds keeps later queries from making it pending again.
            pendingGooglePurchases.remove(sku);
        }
    } // confirmPurchaseAsync

    /**
     * Asks Google to consume the pending purchase; the pending entry stays until the consume
     * listener sees OK.
     */
    private void consumePurchaseAsync(String sku) {
        bfgLog.debug(TAG, String.format("Confirming consumable purchase of %s", sku));

        Purchase purchase = pendingGooglePurchases.get(sku);

        if (purchase != null) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
            // The order id is recorded and the purchase reported before the consume result is
            // known.
            completedOrderIds.add(purchase.getOrderId());
            sendPurchaseFinishedMtsMessage(purchase);
        } else {
            // With no pending purchase the failure carries a message as its object and a status
            // set from ITEM_NOT_OWNED.
            postNotificationAndUpdatePurchaseStatus("NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", String.format("Purchase info for %s doesn't exist. Can't consume the item.", sku), sku, BillingResponseCode.ITEM_NOT_OWNED);
        }

    } //consumePurchaseAsync

    /**
     * Deprecated no-argument form; only logs an error.
     */
    @Deprecated
    @Override
    public void restorePurchase() {
        // this functionality doesn't exist in the Google IAB. The methods that replace this are restorePurchase(String) and restorePurchase(List)
        bfgLog.e(TAG, "Attempt to use default product ID. No longer a supported feature.");
    } //restorePurchase

    /**
     * Linear scan of the pending purchases; returns null when no pending purchase has this token.
     */
    private String findSkuByPurchaseToken(String purchaseToken) {
        for (Purchase purchase : pendingGooglePurchases.values()) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return getFirstSku(purchase);
            }
        }

        // No purchase with this token found
        return null;
    } //findSkuByPurchaseToken

    @Override
    public PublicInventory getVolatileInventory() {
        // Returns the live inventory object itself, which the next details response replaces.
        return googleInventory;
    } //getVolatileInventory

    @Override
    public void setCurrentUser(String currentUserId) {
        mCurrentUserId = currentUserId;
    } //setCurrentUser

    @Override
    public void setCurrentUserMarketplace(String currentUserMarketplace) {
        mCurrentUserMarketplace = currentUserMarketplace;
    } //setCurrentUserMarketplace

    /**
     * Fills the two placeholders of the help-page template with the support id from the app
     * resources and the default locale's country code in lower case, for example "GB" becomes
     * "gb".
     */
    @Override
    public String getSupportURL() {
        String template = "https://www.VAR_COUNTRY_CODE.games.example/help/index.html?rn=VAR_SUPPORT_ID&style=mobile";
        String supportId = bfgUtils.getStringFromRes("BFGCONST_GOOGLE_SUPPORT_ID");
        String url = template.replace("VAR_SUPPORT_ID", supportId);
        url = url.replace("VAR_COUNTRY_CODE", Locale.getDefault().getCountry().toLowerCase(Locale.ROOT));

        return url;
    } //getSupportURL

    /**
     * Deprecated; the billing library delivers results through listeners, so this only logs and
     * returns false.
     */
    @Deprecated
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        //No longer supported.
        bfgLog.w(TAG, "Use of unsupported method: handleActivityResult");

        return false;
    } //handleActivityResult

    /**
     * Re-queries every SKU with known details; on success the notification carries the newly
     * published inventory, on failure it carries null. Returns true once the query is issued.
     */
    @Override
    public boolean postCurrentInventory() {
        //For this one we'll let the library go get the latest sku details and then pass the inventory back on success.

        List<String> thingsToQuery = new ArrayList<String>();
        thingsToQuery.addAll(googleSkuDetailsList.keySet());

        // The extra bool tells updateInventory to post the inventory instead of the notification object on success.
        updateInventory(thingsToQuery, "NOTIFICATION_POST_CURRENT_INVENTORY_SUCCEEDED", "NOTIFICATION_POST_CURRENT_INVENTORY_FAILED", null, true);

        return true;
    } //postCurrentInventory

    /***
     Private Utility Functions
     */

    private boolean billingClientIsReady() {

        // The null check comes first because onDestroy sets the client to null.
        return billingClient != null && billingClient.isReady();
    } //billingClientIsReady

    private List<String> listToLowerCase(List<String> productIds) {

        // Lower-cases each id with the default locale, without trimming.
        List<String> lowercaseIds = new ArrayList<String>();

        // An exception, such as a null element, ends the loop and returns the ids converted so
        // far; example: ["A", null, "B"] gives ["a"].
        try {
            for (String productId : productIds) {
                lowercaseIds.add(productId.toLowerCase(Locale.getDefault()));
            }
        } catch (Exception e) {
            bfgLog.e(TAG, e.getMessage());
        }

        return lowercaseIds;
    } //listToLowerCase

    /**
     * Trims and lower-cases with the default locale; example: " Sword " becomes "sword". A null id
     * throws.
     */
    private String standardizeProductId(String productId) {
        return productId.trim().toLowerCase(Locale.getDefault());
    } //standardizeProductId

    private boolean networkIsAvailable() {

        return bfgConnectivity.networkIsAvailable();
    } //networkIsAvailable

    /**
     * Sets the start flag only when the client is not ready, so a client that is still connected
     * is not started again.
     */
    private void startBillingAfterNetworkBecomesAvailable() {

        shouldStartBillingSystem.set(!billingClientIsReady()); //only need to try again if the manager wasn't already in a running state before being stopped
    } //startBillingAfterNetworkBecomesAvailable

    private void postNotificationAndUpdatePurchaseStatus(String notificationName, Object object, String productId, int googleResponseCode) {
        // The status is kept under the standardized id, while the posted object may be a message
        // rather than the id.
        PurchaseStatus.getPurchaseStatus(standardizeProductId(productId)).translateGoogleResponseCodeToErrorCode(googleResponseCode);
        NSNotificationCenter.postNotificationWithParameter(notificationName, object);
    } //postNotificationAndUpdatePurchaseStatus

    /**
     * A null object means decryption failed: a billing initialize failure is posted and nothing
     * starts.
     */
    public void notification_iab_key_decrypt(NSNotification n) {

        String decryptedKey = (String) n.getObject();
        if (decryptedKey == null) {
            bfgLog.e(TAG, "Decryption of purchase key failed. Cannot start billing service.");
            NSNotificationCenter.postNotificationWithParameter("NOTIFICATION_BILLING_INITIALIZE_FAILED", "Decryption of purchase key failed");
            return;
        } //if

        String savedDecryptedKey = bfgSettings.getString("android_store_key", null);
        // The new key is saved and billing is started when no key is held yet or the held key
        // differs, ignoring case, from the saved one.
        if (googleStoreKey == null || !googleStoreKey.equalsIgnoreCase(savedDecryptedKey)) {
            googleStoreKey = decryptedKey;
            bfgSettings.set("android_store_key", decryptedKey);
            //billing could not start without a key, so try again now
            startBillingIfStopped();
        } //if
    } //notification_iab_key_decrypt

    //A notification that the network state has changed
    public void notification_connectivity_changed(NSNotification n) {
        //Cases: network available /un-available, Purchase service [running/stopped]
        if (networkIsAvailable()) {
            // Starts billing if it is stopped, then queries owned purchases; while the client is
            // not yet ready the query only retries the start, and the owned purchases are checked
            // after setup succeeds.
            startBillingIfStopped();
            //On returning to valid lib state, re-check the pending purchases
            checkForPendingPurchases();
        } else {
            //the library has probably already disconnected from its last known connection
            pendingGooglePurchases.clear();
            // The pending map was cleared just above, so finishPurchase ignores those SKUs until
            // the owned-purchase queries rebuild the entries after reconnecting.
            startBillingAfterNetworkBecomesAvailable();
        }
    } //notification_connectivity_changed

    /**
     * Only the first SKU of a purchase is used as its key; a null purchase or SKU list gives an
     * empty string.
     */
    private String getFirstSku(Purchase purchase) {
        if(purchase != null && purchase.getSkus() != null)
            return purchase.getSkus().get(0);
        else
            return "";
    }
} //bfgPurchaseGoogle
