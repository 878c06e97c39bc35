/*
 * Shows the purchase options and routes the user on once they choose. onResume takes product
 * details from the shared Billing singleton, connecting and loading them first when neither is
 * cached, and buildPage fills the offer cards. Buying goes through startBuyFlow and restoring
 * through restorePurchase; both end in storeLicence plus a dialog, or in an error dialog whose OK
 * continues with ads. Every way out, Back and the close button included, ends in launchNextStep,
 * which clears the task. Since Billing outlives this screen, onDestroy detaches each listener the
 * screen set.
 */
package com.evdaria.chromecastapps.billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.evdaria.chromecastapps.AsyncPreferences;
import com.evdaria.chromecastapps.ChromecastTypeSelectionActivity;
import com.evdaria.chromecastapps.CustomDialogs;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.ScreenPosts;
import com.evdaria.chromecastapps.UILApplication;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Phone paywall, the last welcome screen: a perpetual licence, a yearly subscription, the
 * ad-supported option and a purchase restore. Twin of the TV paywall (atv.AtvBillingActivity).
 */
public class BillingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "BillingActivity";

    /**
     * Null until loaded. onClick and buildPage both treat null as that offer being unavailable.
     */
    protected ProductDetails productDetailsPerpetual;
    protected ProductDetails productDetailsSubscription;

    /**
     * Back counts as choosing the ad-supported option.
     */
    @Override
    public void onBackPressed() {
        // Back never returns to an earlier welcome screen; it logs continue_with_ads and moves on.
        handleWithAds();
    }

    @Override
    public void onClick(View v) {
        // A card clicked before its product details arrived does nothing.
        if (v.getId() == R.id.card_perpetual) {
            if (this.productDetailsPerpetual != null)
                startBuyFlow(this.productDetailsPerpetual);
        } else if (v.getId() == R.id.card_subscription) {
            if (this.productDetailsSubscription != null)
                startBuyFlow(this.productDetailsSubscription);
        } else if (v.getId() == R.id.card_with_ads || v.getId() == R.id.close_billing) {
            // Closing the paywall takes the same path as picking the ad-supported card.
            handleWithAds();
        } else if (v.getId() == R.id.restore_purchase) {
            restorePurchase();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Billing is shared, so late callbacks must not reach this destroyed screen.
        Billing.getInstance(getApplication()).removeProductsLoadedListener();
        Billing.getInstance(getApplication()).removeClientConnectListener();
        Billing.getInstance(getApplication()).removePurchaseResponseListener();
        Billing.getInstance(getApplication()).removeBoughtFlowListener();
        // Cleared with null, the same setter startBuyFlow uses to register its listener.
        Billing.getInstance(getApplication()).setPurchaseUpdatedListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Details already cached on the shared Billing instance are reused.
        this.productDetailsPerpetual = Billing.getInstance(getApplication()).productDetailsPerpetual;
        this.productDetailsSubscription = Billing.getInstance(getApplication()).productDetailsSubscription;

        // Loading happens only when both are missing. With one cached, the page is built from the
        // cache and the other card stays hidden.
        if (this.productDetailsPerpetual == null && this.productDetailsSubscription == null) {
            showProgress(true);
            // Products are loaded only from onConnected, because the query needs a connected
            // billing client.
            Billing.getInstance(getApplication()).connect(new Billing.ClientConnected() {
                @Override
                public void onConnected() {
                    Billing.getInstance(getApplication()).loadProducts(new Billing.ProductsLoadedListener() {
                        @Override
                        public void onLoadedOk() {
                            // Read back from Billing, since the success callback passes no
                            // details.
                            BillingActivity.this.productDetailsPerpetual = Billing.getInstance(getApplication()).productDetailsPerpetual;
                            BillingActivity.this.productDetailsSubscription = Billing.getInstance(getApplication()).productDetailsSubscription;
                            buildPage();
                        }
                    });
                }

                @Override
                public void onError() {
                    // A failed connection still builds the page. With both details null, it shows
                    // the not-available message beside the ads and restore options.
                    buildPage();
                }
            });
        } else {
            buildPage();
        }
    }

    /**
     * Shows each offer whose price can be read; with neither, the not-available message.
     */
    private void buildPage() {
        showProgress(false);

        ((TextView) findViewById(R.id.activity_billing_title)).setText(getString(R.string.enjoy_full_experience).replace("%app_name%", getString(R.string.app_name)));

        try {
            // A null anywhere on this chain, such as no details or no one-time offer, throws a
            // NullPointerException that hides the card.
            String price = this.productDetailsPerpetual.getOneTimePurchaseOfferDetails().getFormattedPrice();
            ((TextView) findViewById(R.id.price_perpetual)).setText(getString(R.string.perpetual_license) + "  " + price);
            findViewById(R.id.card_perpetual).setVisibility(View.VISIBLE);
        } catch (NullPointerException ignored) {
            findViewById(R.id.card_perpetual).setVisibility(View.GONE);
        }
        try {
            // The first pricing phase of the first subscription offer.
            String price = this.productDetailsSubscription.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            ((TextView) findViewById(R.id.price_subscription)).setText(getString(R.string.one_year_subscription) + "  " + price);
            findViewById(R.id.card_subscription).setVisibility(View.VISIBLE);
        } catch (NullPointerException ignored) {
            findViewById(R.id.card_subscription).setVisibility(View.GONE);
        }
        // Depends on whether any details loaded, not on which cards ended up visible.
        findViewById(R.id.billing_not_available).setVisibility(this.productDetailsPerpetual == null && this.productDetailsSubscription == null ? View.VISIBLE : View.GONE);

        // Setting the listener again on a rebuild replaces the old one, so a click is handled
        // once.
        findViewById(R.id.card_perpetual).setOnClickListener(this);
        findViewById(R.id.card_subscription).setOnClickListener(this);
        findViewById(R.id.card_with_ads).setOnClickListener(this);
        findViewById(R.id.close_billing).setOnClickListener(this);
        findViewById(R.id.restore_purchase).setOnClickListener(this);
    }

    /**
     * The next onboarding step: Chromecast type selection when its flag is on and it is not done
     * yet, else the post list, in a fresh task.
     */
    private void launchNextStep() {
        // The flag is a string resource compared with "true", so any other value skips type
        // selection.
        boolean showTypeSelection = getString(R.string.show_chromecast_type_selection).equals("true");
        boolean typeSelectionCompleted = AsyncPreferences.getInstance(getApplication())
                .getBoolean("chromecast_type_selection_completed", false);
        // Example: with the flag true and the completed preference still false, type selection
        // opens. Once that preference is true, or with the flag off, the post list opens.
        Intent intent = new Intent(getApplicationContext(), showTypeSelection && !typeSelectionCompleted
                ? ChromecastTypeSelectionActivity.class : ScreenPosts.class);
        // NEW_TASK with CLEAR_TASK drops the welcome screens, so Back from the next screen can't
        // come back here. NEW_TASK is also required because the start goes through the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);
        finish();
    }

    private void handleWithAds() {
        UILApplication.userAction("Billing", "continue_with_ads");
        launchNextStep();
    }

    /**
     * Queries owned purchases and overwrites the stored licence either way.
     */
    private void restorePurchase() {
        // UI work in these callbacks is posted to the main looper, so it runs on the UI thread
        // whichever thread Billing calls back on.
        showProgress(true);
        Billing.getInstance(getApplication()).connect(new Billing.ClientConnected() {
            @Override
            public void onConnected() {
                Billing.getInstance(getApplication()).queryPruchases(new Billing.PurchasesResponseListener() {
                    @Override
                    public void notPurchased() {
                        // A restore that finds nothing also revokes a licence stored earlier.
                        AsyncPreferences.getInstance(getApplication()).putBoolean(UILApplication.LICENCE_PURCHASED, false);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            showProgress(false);
                            showBillingErrorDialog(R.string.no_longer_subscription);
                        });
                    }

                    @Override
                    public void onPurchased(List<Purchase> purchases) {
                        // Only the first purchase is stored.
                        storeLicence(purchases.get(0));
                        new Handler(Looper.getMainLooper()).post(() -> {
                            showProgress(false);
                            showAlreadyPurchasedDialog();
                        });
                    }
                });
            }

            @Override
            public void onError() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    showProgress(false);
                    showBillingErrorDialog();
                });
            }
        });
    }

    private void storeLicence(Purchase purchase) {
        AsyncPreferences.getInstance(getApplication()).putBoolean(UILApplication.LICENCE_PURCHASED, true);
        // The first product id of the purchase becomes SKU_PURCHASED.
        AsyncPreferences.getInstance(getApplication()).putString(UILApplication.SKU_PURCHASED, purchase.getProducts().get(0));
        // Cached lists hold ad slots, which a licence removes.
        ((UILApplication) getApplication()).resetRecylcerViewItems();
        ((UILApplication) getApplication()).resetRecyclerViewAdapters();
    }

    private void showAlreadyPurchasedDialog() {
        // OK continues only if this screen is still alive when the dialog is answered.
        WeakReference<BillingActivity> weakAct = new WeakReference<>(this);
        CustomDialogs dialog = new CustomDialogs(this, 13, new CustomDialogs.CustomDialogsListener() {
            @Override
            public void onDismissBtnPressed() {
            }

            @Override
            public void onOkBtnPressed() {
                BillingActivity activity = weakAct.get();
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    activity.launchNextStep();
                }
            }
        });
        dialog.setTitle(getString(R.string.purchased_title));
        dialog.setCustomLayerViewElement(CustomDialogs.ELEMENT_TEXT, R.id.remove_all_text, getString(R.string.already_purchased_msg).replace("%app_name%", getString(R.string.app_name)));
        dialog.setBtnOkEnabled();
        dialog.setBtnOkMessage(getString(R.string.continue_btn));
        dialog.setDismissMessage("");
        dialog.show();
    }

    private void showBillingErrorDialog() {
        showBillingErrorDialog(R.string.billing_error_free_with_ads);
    }

    /**
     * The only way on from an error is OK, which continues with ads; dismiss does nothing.
     */
    private void showBillingErrorDialog(int message) {
        WeakReference<BillingActivity> weakAct = new WeakReference<>(this);
        CustomDialogs dialog = new CustomDialogs(this, 11, new CustomDialogs.CustomDialogsListener() {
            @Override
            public void onDismissBtnPressed() {
            }

            @Override
            public void onOkBtnPressed() {
                BillingActivity activity = weakAct.get();
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    activity.handleWithAds();
                }
            }
        });
        dialog.setTitle(getString(R.string.billing_error_title));
        dialog.setCustomLayerViewElement(CustomDialogs.ELEMENT_TEXT, R.id.remove_all_text, getString(message));
        dialog.setBtnOkEnabled();
        dialog.setBtnOkMessage(getString(R.string.accept));
        dialog.setDismissMessage("");
        dialog.show();
    }

    private void showProgress(boolean show) {
        // Wrapped in runOnUiThread so billing callbacks on any thread can call it.
        runOnUiThread(() -> findViewById(R.id.progress_layout).setVisibility(show ? View.VISIBLE : View.GONE));
    }

    private void startBuyFlow(ProductDetails productDetails) {
        // Registered before the flow starts, so it is in place when the result arrives.
        Billing.getInstance(getApplication()).setPurchaseUpdatedListener(new Billing.PurchaseUpdated() {
            @Override
            public void onUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                // ITEM_ALREADY_OWNED counts as success, so buying something already owned unlocks
                // just like a new purchase.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    showBillingErrorDialog();
                } else if (purchases != null && !purchases.isEmpty()) {
                    // Only the first purchase is kept for storeLicence, although the whole list is
                    // validated.
                    Purchase purchase = purchases.get(0);
                    // The licence is stored only once validatePurchase accepts the purchase; a
                    // rejection shows the error dialog.
                    Billing.getInstance(getApplication()).validatePurchase(purchases, new Billing.PurchasesResponseListener() {
                        @Override
                        public void notPurchased() {
                            showBillingErrorDialog();
                        }

                        @Override
                        public void onPurchased(List<Purchase> validated) {
                            storeLicence(purchase);
                            showAlreadyPurchasedDialog();
                        }
                    });
                } else {
                    // A success code with no purchase list is resolved by querying owned purchases.
                    restorePurchase();
                }
            }
        });
        // A failure to launch shows the error dialog. A flow that does launch reports back through
        // the listener registered above.
        Billing.getInstance(getApplication()).startBoughtFlow(this, productDetails, new Billing.StartBoughtFlowListener() {
            @Override
            public void onLaunchFlowError() {
                showBillingErrorDialog();
            }
        });
    }
}
