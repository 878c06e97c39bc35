/*
 * Wraps Google Play Billing in a singleton that connects one shared BillingClient, loads details
 * for a yearly subscription and a perpetual in-app product, launches purchase flows and checks
 * existing purchases. Call connect first. loadProducts and startBoughtFlow do no real work until
 * it succeeds, and queryPruchases and validatePurchase call billingClient directly, so it must
 * already have been created. Overlapping connect or loadProducts calls are merged: callers are
 * queued under a lock, only the first starts the work, and every queued listener is called back on
 * the main thread when the work ends. Purchase-flow results come through the client's update
 * listener and are forwarded to the replaceable purchaseUpdated callback.
 */
package com.evdaria.chromecastapps.billing;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Take care of all biling stuff */
public class Billing {

    public static final String TAG = "Billing Class";

    /**
     * Product ids used by loadProducts: this one is queried as an in-app product, the next as a
     * subscription.
     */
    public static final String APP_FEATURES_PERPETUAL = "old_movies_perpetual";
    public static final String APP_FEATURES_YEARLY = "one_year_full_experience";

    /**
     * These static listeners are set by the public methods. The remove methods swap in no-op
     * objects rather than null, so later calls through these fields never hit null.
     */
    public static ProductsLoadedListener productsLoadedListener;
    public static StartBoughtFlowListener startBoughtFlowListener;
    public static PurchasesResponseListener purchasesResponseListener;
    public static ClientConnected clientConnectedListener;
    /**
     * Null until the first connect reaches its worker thread, which builds it once. Later connects
     * reuse the same client and its update listener.
     */
    public static BillingClient billingClient;

    /**
     * Also assigned by the constructor itself, so any constructed instance becomes the singleton.
     */
    private static Billing instance;
    /** Indicates if we are connected to billing engine */
    private boolean connected = false;
    /** Indicates if a connection request is in progress */
    private boolean connecting = false;
    /** Listeners waiting for billing client connection */
    private final List<ClientConnected> pendingConnectListeners = new ArrayList<>();

    /**
     * True while the two product queries are in flight. It is read and written only under the
     * pendingProductListeners lock.
     */
    private boolean loadingProducts = false;

    /**
     * Set when both product queries have answered. It is cleared on service disconnect, so the
     * next loadProducts queries again.
     */
    private boolean productsLoaded = false;

    /**
     * Listeners waiting for the current product load, guarded by locking the list itself.
     */
    private final List<ProductsLoadedListener> pendingProductListeners = new ArrayList<>();

    /**
     * Used to build the billing client and to look up the store package on Chromebooks.
     */
    private Application context;

    /**
     * Written by the loadProducts callbacks. Each stays null when its query failed or returned no
     * product.
     */
    public ProductDetails productDetailsPerpetual;
    public ProductDetails productDetailsSubscription;

    /**
     * Starts as a logging-only default, so the client's update listener always has a target until
     * setPurchaseUpdatedListener replaces it.
     */
    public PurchaseUpdated purchaseUpdated;

    /**
     * onLoadedOk is called even when a query failed, so callers must check the product detail
     * fields for null.
     */
    public interface ProductsLoadedListener {
        void onLoadedOk();
    }

    /**
     * Only launch failures are reported here. The purchase outcome arrives through PurchaseUpdated
     * instead.
     */
    public interface StartBoughtFlowListener {
        void onLaunchFlowError();
    }

    /**
     * Each connect request ends in exactly one of these calls, posted to the main thread, except
     * for immediate answers which run on the caller's thread.
     */
    public interface ClientConnected {
        void onConnected();

        void onError();
    }

    public interface PurchaseUpdated {
        void onUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases);
    }

    /**
     * onPurchased receives only purchases in the PURCHASED state, as filtered by validatePurchase.
     */
    public interface PurchasesResponseListener {
        void onPurchased(List<Purchase> purchases);

        void notPurchased();
    }

    private Billing(Application context) {
        this.context = context;
        instance = this;
        this.purchaseUpdated = new PurchaseUpdated() {
            @Override
            public void onUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                Log.d(TAG, "Default purchase updated listener called");
            }
        };
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance and
     * ignore their argument.
     */
    public static Billing getInstance(Application context) {
        if (instance == null)
            instance = new Billing(context);
        return instance;
    }

    public void loadProducts(ProductsLoadedListener listener) {
        // When not connected, the listener is told loading finished without any query, and the
        // detail fields keep whatever they held.
        if (!connected) {
            listener.onLoadedOk();
            return;
        }
        if (productsLoaded) {
            listener.onLoadedOk();
            return;
        }
        boolean alreadyLoading;
        // Adding the listener and testing and setting loadingProducts in one locked step means
        // exactly one caller starts the queries, while the others just wait in the queue.
        synchronized (pendingProductListeners) {
            pendingProductListeners.add(listener);
            alreadyLoading = loadingProducts;
            loadingProducts = true;
        }
        if (alreadyLoading) {
            Log.d(TAG, "Products load already in progress, listener queued");
            return;
        }
        productsLoadedListener = listener;
        // Counts the outstanding queries. Each callback decrements it, and whichever answers
        // second flushes the queue. Example: the subscription answers first (2→1, nothing
        // happens), then the in-app product answers (1→0), which marks the products loaded and
        // notifies every listener.
        AtomicInteger productsLoading = new AtomicInteger(2);

        // Query the subscription product
        ImmutableList<QueryProductDetailsParams.Product> queryProductDetailsParamsListSubscription = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(APP_FEATURES_YEARLY)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParamsSubscription = QueryProductDetailsParams.newBuilder()
                .setProductList(queryProductDetailsParamsListSubscription)
                .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParamsSubscription,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // get(0) throws on an empty or null list. The catch turns that into a
                            // null detail field, so a missing product never aborts the countdown
                            // below.
                            try {
                                productDetailsSubscription = productDetailsList.get(0);
                                Log.d(TAG, "Subscription:" + productDetailsSubscription.toString());
                            } catch (Exception e) {
                                productDetailsSubscription = null;
                            }
                        } else {
                            productDetailsSubscription = null;
                        }
                        // The decrement runs on every path, success or failure, so the pending
                        // listeners are always released once both responses arrive.
                        if (productsLoading.decrementAndGet() == 0) {
                            productsLoaded = true;
                            notifyPendingProductListeners();
                        }
                    }
                }
        );

// Query the in-app product
        ImmutableList<QueryProductDetailsParams.Product> queryProductDetailsParamsListInApp = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(APP_FEATURES_PERPETUAL)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParamsInApp = QueryProductDetailsParams.newBuilder()
                .setProductList(queryProductDetailsParamsListInApp)
                .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParamsInApp,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            try {
                                productDetailsPerpetual = productDetailsList.get(0);
                                Log.d(TAG, "Perpetual:" + productDetailsPerpetual.toString());
                            } catch (Exception e) {
                                productDetailsPerpetual = null;
                            }
                        } else {
                            productDetailsPerpetual = null;
                        }
                        // Same countdown as the subscription callback. The order in which the two
                        // responses arrive does not matter.
                        if (productsLoading.decrementAndGet() == 0) {
                            productsLoaded = true;
                            notifyPendingProductListeners();
                        }
                    }
                }
        );
    }

    /**
     * Reports at once if already connected. Otherwise it queues the listener and, for the first
     * caller only, starts the connection on a new thread with a 5000 ms timeout.
     */
    public void connect(ClientConnected clientConnected) {
        if (connected) {
            clientConnected.onConnected();
            return;
        }
        // Unsupported devices fail synchronously and are never queued, so they cannot hold up
        // other waiters.
        if (!isBillingSupported()) {
            Log.e(TAG, "Billing not supported on this device");
            clientConnected.onError();
            return;
        }
        boolean alreadyConnecting;
        // Same queue-and-flag pattern as loadProducts: only the first caller goes on to start a
        // connection.
        synchronized (pendingConnectListeners) {
            pendingConnectListeners.add(clientConnected);
            alreadyConnecting = connecting;
            connecting = true;
        }
        if (alreadyConnecting) {
            Log.d(TAG, "Connection already in progress, listener queued");
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Bound to the main looper, so the timeout runnable runs on the main thread even
                // though it is scheduled from this worker thread.
                final Handler handler = new Handler(Looper.getMainLooper());

                // Create timeout runnable
                final Runnable timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Fails every queued listener and clears connecting, so a later connect
                        // call can try again.
                        if (!connected) {
                            Log.e(TAG, "Billing connection timeout");
                            notifyPendingConnectListeners(false);
                        }
                    }
                };

                // Schedule timeout
                handler.postDelayed(timeoutRunnable, 5000);

                try {
                    if (billingClient == null) {
                        // Reads purchaseUpdated when each update arrives rather than capturing it,
                        // so setPurchaseUpdatedListener takes effect without rebuilding the
                        // client.
                        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchaseList) {
                                if (purchaseList != null)
                                    Log.d(TAG, "PurchasesList:" + purchaseList.toString());
                                else Log.d(TAG, "PurchasesList: null");
                                if (purchaseUpdated != null) {
                                    purchaseUpdated.onUpdated(billingResult, purchaseList);
                                } else {
                                    Log.e(TAG, "PurchaseUpdated listener is null");
                                }
                            }
                        };

                        // Pending purchases must be enabled here. Such purchases reach
                        // validatePurchase in a non-PURCHASED state and are filtered out there.
                        billingClient = BillingClient.newBuilder(context)
                                .setListener(purchasesUpdatedListener)
                                .enablePendingPurchases()
                                .build();
                    }

                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                            // Cancels the timeout first, so a result that arrives within 5000 ms
                            // is never followed by a timeout failure.
                            handler.removeCallbacks(timeoutRunnable);

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Set before notifying, so a listener that calls connect or
                                // loadProducts from its callback sees the client as connected.
                                connected = true;
                                notifyPendingConnectListeners(true);
                            } else {
                                notifyPendingConnectListeners(false);
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            // Marks the connection and the cached products as stale. No listener
                            // is told and no reconnect happens here; the next connect call starts
                            // over.
                            connected = false;
                            productsLoaded = false;
                            handler.removeCallbacks(timeoutRunnable);
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building or starting the client fails all queued
                    // listeners and resets connecting.
                    handler.removeCallbacks(timeoutRunnable);
                    notifyPendingConnectListeners(false);
                }
            }
        });
        t.start();
    }

    /**
     * This and the following remove methods replace the stored listener with one that does
     * nothing.
     */
    public void removeProductsLoadedListener() {
        productsLoadedListener = new ProductsLoadedListener() {
            public void onLoadedOk() {

            }
        };
    }

    public void removeClientConnectListener() {
        clientConnectedListener = new ClientConnected() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onError() {

            }
        };
    }

    public void removeBoughtFlowListener() {
        startBoughtFlowListener = new StartBoughtFlowListener() {
            @Override
            public void onLaunchFlowError() {

            }
        };
    }

    public void removePurchaseResponseListener() {
        purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onPurchased(List purchases) {

            }

            @Override
            public void notPurchased() {

            }
        };
    }

    /**
     * Only Chromebooks are checked, and every other device reports true. On a Chromebook the Play
     * Store package must be installed: getPackageInfo throws when it is missing, and that throw
     * yields false.
     */
    private boolean isBillingSupported() {
        if (isChromebook()) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo("com.android.vending", 0);
                if (info != null)
                    return true;
                else return false;
            } catch (Exception e) {
                return false;
            }
        } else
            return true;
    }

    private boolean isChromebook() {
        // Both conditions must hold, compared in lower case. For example, a Google-made device
        // whose model contains "Chromebook" matches.
        return Build.MANUFACTURER.toLowerCase().contains("google") &&
                Build.MODEL.toLowerCase().contains("chromebook");
    }

    /**
     * The new callback is picked up by the client's update listener on the next purchase update.
     */
    public void setPurchaseUpdatedListener(PurchaseUpdated purchaseUpdated) {
        this.purchaseUpdated = purchaseUpdated;
    }

    public void startBoughtFlow(Activity activity, ProductDetails productDetails, StartBoughtFlowListener listener) {
        startBoughtFlowListener = listener;
        if (connected) {
            try {
                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
                // In-app products are launched without an offer token. Subscriptions take the
                // token of the first entry in their offer list.
                if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                    productDetailsParamsList = ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );
                } else {
                    productDetailsParamsList = ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                    .build()
                    );
                }

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // An OK result only means the purchase screen was shown. Success or cancellation
                // is delivered later to purchaseUpdated.
                BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    startBoughtFlowListener.onLaunchFlowError();
                }
                // Purchase result will come through onPurchasesUpdated PurchasesUpdatedListener
            } catch (NullPointerException e) {
                // Reached when productDetails is null, when a subscription has no offer list, or
                // when billingClient is null. Each of these is reported as a launch error.
                startBoughtFlowListener.onLaunchFlowError();
            }
        } else
            startBoughtFlowListener.onLaunchFlowError();
    }

    /**
     * Checks subscriptions first and queries in-app products only if that yields nothing. For
     * example, with no active subscription but an owned perpetual item, the second query's list
     * goes to validatePurchase. The answer goes to the listener stored in the static field, which
     * is the one from the most recent call.
     */
    public void queryPruchases(PurchasesResponseListener listener) {
        purchasesResponseListener = listener;
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                new com.android.billingclient.api.PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List purchaseList) {
                        // A non-OK result and an empty list are treated alike: both fall through
                        // to the in-app query.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchaseList.isEmpty()) {
                            validatePurchase(purchaseList, purchasesResponseListener);
                        } else
                            billingClient.queryPurchasesAsync(
                                    QueryPurchasesParams.newBuilder()
                                            .setProductType(BillingClient.ProductType.INAPP)
                                            .build(),
                                    new com.android.billingclient.api.PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(BillingResult billingResult, List purchaseList) {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchaseList.isEmpty()) {
                                                validatePurchase(purchaseList, purchasesResponseListener);
                                            } else {
                                                // Reached only when neither product type returned
                                                // any purchases.
                                                purchasesResponseListener.notPurchased();
                                            }
                                        }
                                    }
                            );
                    }
                }
        );
    }

    /**
     * Keeps only PURCHASED entries and acknowledges just the first if needed, then reports the
     * full filtered list. If none are complete, notPurchased is called synchronously.
     */
    public void validatePurchase(List purchasesList, PurchasesResponseListener listener) {
        final List<Purchase> completedPurchases = new ArrayList<>();
        for (Object item : purchasesList) {
            Purchase candidate = (Purchase) item;
            if (candidate.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                completedPurchases.add(candidate);
            }
        }
        if (completedPurchases.isEmpty()) {
            Log.d(TAG, "No completed purchases found");
            listener.notPurchased();
            return;
        }
        Purchase purchase = completedPurchases.get(0);
        // An unacknowledged purchase delays onPurchased until the acknowledge call answers.
        // Purchases that are already acknowledged are reported at once.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    Log.d(TAG, "Pruchase acknowledge");
                    // Called whatever the acknowledge result is, so a failed acknowledgement still
                    // reports the purchases as bought.
                    listener.onPurchased(completedPurchases);
                }
            });
        } else {
            listener.onPurchased(completedPurchases);
        }
    }

    // Removes known test purchases from the list
    List cleanTestPurchasesHack(List oldPurchases) {
        // Removes matching entries in place through the iterator, which avoids the
        // ConcurrentModificationException a remove on the list inside a for-each loop would raise.
        // The caller's list is changed and returned.
        Iterator it = oldPurchases.iterator();
        while (it.hasNext()) {
            Purchase purchase = (Purchase) it.next();
            if (purchase.getOrderId().equals("GPA.3322-0639-8090-37880")) {
                it.remove();
                continue;
            }
            if (purchase.getOrderId().equals("GPA.3327-8776-9396-49370")) {
                it.remove();
                continue;
            }
        }
        return oldPurchases;
    }

    private void notifyPendingProductListeners() {
        final List<ProductsLoadedListener> listeners;
        // Takes a snapshot and clears the queue under the lock, and resets loadingProducts so a
        // later load can start. The listeners then run on the main thread outside the lock, so a
        // callback may call loadProducts without deadlocking.
        synchronized (pendingProductListeners) {
            listeners = new ArrayList<>(pendingProductListeners);
            pendingProductListeners.clear();
            loadingProducts = false;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ProductsLoadedListener listener : listeners) {
                    listener.onLoadedOk();
                }
            }
        });
    }

    private void notifyPendingConnectListeners(final boolean success) {
        final List<ClientConnected> listeners;
        // Same snapshot-and-clear pattern. Clearing connecting lets a new connect start after a
        // failure or timeout, and the success flag decides which method each queued listener gets.
        synchronized (pendingConnectListeners) {
            listeners = new ArrayList<>(pendingConnectListeners);
            pendingConnectListeners.clear();
            connecting = false;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ClientConnected listener : listeners) {
                    if (success) {
                        listener.onConnected();
                    } else {
                        listener.onError();
                    }
                }
            }
        });
    }
}
