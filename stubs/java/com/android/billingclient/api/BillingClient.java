// Stand-in for Google Play Billing's BillingClient (Play Billing needs the Play Store, not on these
// machines). It connects at once; products and prices come from the products file
// (stubs/data/billing/products.properties relative to the working directory, or the path in the
// system property stubs.billing.products). The store's account is unpaid: it holds only purchases
// that a test recorded with recordPurchaseForTest. A buy flow of a product the account holds ends
// OK with that purchase; any other ends USER_CANCELED. Every answer comes on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingClient {

    private static final String TAG = "BillingClient";

    /** System property naming the products file; relative paths start at the working directory. */
    public static final String PRODUCTS_FILE_PROPERTY = "stubs.billing.products";

    private static final List<Purchase> purchases = new CopyOnWriteArrayList<>();
    private static int purchaseCount;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, while Play Billing binds its billing service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test-only: records that the store account bought productId (a product of the products
     * file), as a completed, not yet acknowledged purchase. null forgets every recorded purchase.
     * Nothing in the app calls this.
     */
    public static synchronized void recordPurchaseForTest(String productId) {
        if (productId == null) {
            purchases.clear();
            return;
        }
        String type = loadProducts().getProperty(productId + ".type");
        if (type == null)
            throw new IllegalArgumentException("No product " + productId + " in " + productsFile());
        int n = ++purchaseCount;
        purchases.add(new Purchase(productId, type, "GPA.TEST-" + n, "token-" + productId + "-" + n));
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Setup always ends OK and onBillingServiceDisconnected is never called, whereas Play
        // Billing reports a lost connection to the Play Store service through that callback.
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        Properties products = loadProducts();
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            String id = product.getProductId();
            if (product.getProductType().equals(products.getProperty(id + ".type")))
                found.add(new ProductDetails(id, product.getProductType(), products.getProperty(id + ".title"),
                        products.getProperty(id + ".price"), products.getProperty(id + ".period")));
        }
        Log.d(TAG, "queryProductDetailsAsync: " + found);
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams item = params.getProductDetailsParamsList().get(0);
        final Purchase owned = findPurchase(item.getProductDetails().getProductId(), null);
        Log.d(TAG, "launchBillingFlow " + item.getProductDetails().getProductId() + " offer " + item.getOfferToken()
                + (owned != null ? ": bought" : ": cancelled"));
        mainHandler.post(() -> {
            if (owned != null)
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(owned));
            else
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases)
            if (purchase.getProductType().equals(params.getProductType()))
                found.add(purchase);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = findPurchase(null, params.getPurchaseToken());
        if (purchase != null)
            purchase.acknowledge();
        final BillingResult billingResult = ownedResult(purchase);
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Purchase purchase = findPurchase(null, params.getPurchaseToken());
        if (purchase != null)
            purchases.remove(purchase);
        final BillingResult billingResult = ownedResult(purchase);
        mainHandler.post(() -> listener.onConsumeResponse(billingResult, params.getPurchaseToken()));
    }

    private static Purchase findPurchase(String productId, String purchaseToken) {
        for (Purchase purchase : purchases)
            if (purchase.getProducts().get(0).equals(productId) || purchase.getPurchaseToken().equals(purchaseToken))
                return purchase;
        return null;
    }

    private static BillingResult ownedResult(Purchase purchase) {
        return purchase != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static String productsFile() {
        return System.getProperty(PRODUCTS_FILE_PROPERTY, "stubs/data/billing/products.properties");
    }

    private static Properties loadProducts() {
        Properties products = new Properties();
        try (InputStream in = new FileInputStream(productsFile())) {
            products.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the products file " + productsFile(), e);
        }
        return products;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here. Play Billing's build() throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks are made here, so a null listener still builds. Play Billing's build() throws
         * when no purchases-updated listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /**
     * Play Billing also defines FEATURE_NOT_SUPPORTED (-2) and SERVICE_TIMEOUT (-3), which this
     * stub leaves out.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}
