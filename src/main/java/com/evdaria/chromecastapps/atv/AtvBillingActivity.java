/*
 * Shows an Android TV purchase screen with a one-time licence card, a yearly subscription card, a
 * free-with-ads card and a restore button. onResume takes the product details cached on the
 * Billing singleton, or connects and loads them first, and then buildPage fills in prices, hides
 * cards it cannot price and wires clicks. Buying registers a purchase-updated listener on Billing
 * before the store flow starts, so the result comes back through that listener. Validated or
 * restored purchases are written to AsyncPreferences under "billing_licence_purchase" and
 * "sku_purchased" and end in a dialog. onDestroy calls the singleton's remove methods for each
 * kind of listener this screen may register.
 */
package com.evdaria.chromecastapps.atv;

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
import com.evdaria.chromecastapps.CustomDialogs;
import com.evdaria.chromecastapps.R;
import com.evdaria.chromecastapps.UILApplication;
import com.evdaria.chromecastapps.billing.Billing;

import java.lang.ref.WeakReference;
import java.util.List;

public class AtvBillingActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "AtvBillingActivity";

    /**
     * Copied from the Billing singleton; null means that product is not loaded, and onClick then
     * ignores taps on its card.
     */
    protected ProductDetails productDetailsPerpetual;
    protected ProductDetails productDetailsSubscription;

    @Override
    public void onBackPressed() {
        // Back behaves like the with-ads card: it opens onboarding in a cleared task and finishes
        // this screen.
        handleWithAds();
    }

    @Override
    public void onClick(View v) {
        // One listener serves all four clickable views, dispatching on the view id set in
        // buildPage.
        if (v.getId() == R.id.atv_billing_card_perpetual) {
            if (this.productDetailsPerpetual != null)
                startBuyFlow(this.productDetailsPerpetual);
        } else if (v.getId() == R.id.atv_billing_card_subscription) {
            if (this.productDetailsSubscription != null)
                startBuyFlow(this.productDetailsSubscription);
        } else if (v.getId() == R.id.atv_billing_card_with_ads) {
            handleWithAds();
        } else if (v.getId() == R.id.atv_billing_restore) {
            restorePurchase();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_atv_billing);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Billing is a process-wide singleton, so the callbacks this activity handed it are
        // cleared when the activity dies.
        Billing.getInstance(getApplication()).removeProductsLoadedListener();
        Billing.getInstance(getApplication()).removeClientConnectListener();
        Billing.getInstance(getApplication()).removePurchaseResponseListener();
        Billing.getInstance(getApplication()).removeBoughtFlowListener();
        // Clears the listener installed by startBuyFlow, which captures this activity.
        Billing.getInstance(getApplication()).setPurchaseUpdatedListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read in onResume rather than onCreate, so coming back to the screen picks up products
        // loaded in the meantime.
        this.productDetailsPerpetual = Billing.getInstance(this.getApplication()).productDetailsPerpetual;
        this.productDetailsSubscription = Billing.getInstance(this.getApplication()).productDetailsSubscription;

        // A network round trip happens only when both are missing; if just one is loaded, the page
        // is built with the other card hidden and no retry.
        if (this.productDetailsPerpetual == null && this.productDetailsSubscription == null) {
            showProgress(true);
            Billing.getInstance(getApplication()).connect(new Billing.ClientConnected() {
                @Override
                public void onConnected() {
                    Billing.getInstance(getApplication()).loadProducts(new Billing.ProductsLoadedListener() {
                        @Override
                        public void onLoadedOk() {
                            // The loaded details are read again from the singleton, because the
                            // load fills its fields rather than returning them.
                            AtvBillingActivity.this.productDetailsPerpetual = Billing.getInstance(AtvBillingActivity.this.getApplication()).productDetailsPerpetual;
                            AtvBillingActivity.this.productDetailsSubscription = Billing.getInstance(AtvBillingActivity.this.getApplication()).productDetailsSubscription;
                            buildPage();
                        }
                    });
                }

                @Override
                public void onError() {
                    // On connection failure both fields stay null, so buildPage takes the
                    // not-available branch.
                    buildPage();
                }
            });
        } else {
            buildPage();
        }
    }

    private void buildPage() {
        // showProgress posts through runOnUiThread, so this also works when buildPage is reached
        // from a billing callback.
        showProgress(false);

        ((TextView)this.findViewById(R.id.atv_billing_title)).setText(getString(R.string.enjoy_full_experience).replace("%app_name%", getString(R.string.app_name)));

        // With at least one product present, each card is priced on its own; a failure on one card
        // does not hide the other.
        if (this.productDetailsPerpetual != null || this.productDetailsSubscription != null) {
            try {
                // A null field or a product without a one-time offer throws NullPointerException
                // here, which hides the card; for example, subscription loaded and perpetual null
                // shows only the subscription card.
                String price = this.productDetailsPerpetual.getOneTimePurchaseOfferDetails().getFormattedPrice();
                ((TextView)findViewById(R.id.atv_price_perpetual)).setText(getString(R.string.perpetual_license) + "  " + price);
                findViewById(R.id.atv_billing_card_perpetual).setVisibility(View.VISIBLE);
            } catch (NullPointerException ignored) {
                findViewById(R.id.atv_billing_card_perpetual).setVisibility(View.GONE);
            }

            try {
                // Shows the price of the first pricing phase of the first subscription offer; a
                // null along that chain hides the subscription card the same way.
                String price = this.productDetailsSubscription.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                ((TextView)findViewById(R.id.atv_price_subscription)).setText(getString(R.string.one_year_subscription) + "  " + price);
                findViewById(R.id.atv_billing_card_subscription).setVisibility(View.VISIBLE);
            } catch (NullPointerException ignored) {
                findViewById(R.id.atv_billing_card_subscription).setVisibility(View.GONE);
            }
        } else {
            // Neither product is available, so both purchase cards are hidden and the
            // not-available message is shown.
            findViewById(R.id.atv_billing_card_perpetual).setVisibility(View.GONE);
            findViewById(R.id.atv_billing_card_subscription).setVisibility(View.GONE);
            findViewById(R.id.atv_billing_not_available).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.atv_billing_card_perpetual).setOnClickListener(this);
        findViewById(R.id.atv_billing_card_subscription).setOnClickListener(this);
        findViewById(R.id.atv_billing_card_with_ads).setOnClickListener(this);
        findViewById(R.id.atv_billing_restore).setOnClickListener(this);
        // Default D-pad focus goes to the perpetual card, or to the subscription card when the
        // perpetual one is hidden.
        View focus = findViewById(R.id.atv_billing_card_perpetual);
        if (findViewById(R.id.atv_billing_card_perpetual).getVisibility() != View.VISIBLE) { focus = findViewById(R.id.atv_billing_card_subscription); }
        focus.requestFocus();
    }

    private void handleWithAds() {
        Intent loginIntent = new Intent(this.getApplicationContext(), ATVOnBoarding.class);
        // The intent is started from the application context, which needs NEW_TASK; CLEAR_TASK
        // removes this screen so Back from onboarding cannot return here.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Asks onboarding to open with its QR dialog shown.
        loginIntent.putExtra(ATVOnBoarding.EXTRA_SHOW_QR_DIALOG, true);
        this.getApplicationContext().startActivity(loginIntent);
        AtvBillingActivity.this.finish();
    }

    private void launchTvBrowse() {
        // Same cleared-task launch as handleWithAds, but into the browse screen after a purchase.
        Intent mainIntent = new Intent(this.getApplicationContext(), TvBrowseActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.getApplicationContext().startActivity(mainIntent);
        AtvBillingActivity.this.finish();
    }

    private void restorePurchase() {
        // Restore connects first, then queries owned purchases; every outcome hides the progress
        // and shows a dialog.
        showProgress(true);
        Billing.getInstance(this.getApplication()).connect(new Billing.ClientConnected() {
            @Override
            public void onConnected() {
                Billing.getInstance(AtvBillingActivity.this.getApplication()).queryPruchases(new Billing.PurchasesResponseListener() {
                    @Override
                    public void notPurchased() {
                        // The stored flag is reset to false before the error dialog, so a lapsed
                        // purchase stops counting as bought.
                        AsyncPreferences.getInstance(AtvBillingActivity.this.getApplication()).putBoolean("billing_licence_purchase", false);
                        // Dialogs and views must be touched on the main thread, and this
                        // callback's thread is not fixed here, so the UI work is posted to the
                        // main looper.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            showProgress(false);
                            showBillingErrorDialog();
                        });
                    }

                    @Override
                    public void onPurchased(List<Purchase> purchases) {
                        // Marks the licence as bought and stores the first product id of the first
                        // returned purchase as the owned SKU, then resets the cached list items
                        // and adapters held by the application.
                        AsyncPreferences.getInstance(AtvBillingActivity.this.getApplication()).putBoolean("billing_licence_purchase", true);
                        String sku = purchases.get(0).getProducts().get(0);
                        AsyncPreferences.getInstance(AtvBillingActivity.this.getApplication()).putString("sku_purchased", sku);
                        ((UILApplication)AtvBillingActivity.this.getApplication()).resetRecylcerViewItems();
                        ((UILApplication)AtvBillingActivity.this.getApplication()).resetRecyclerViewAdapters();
                        new Handler(Looper.getMainLooper()).post(() -> {
                            showProgress(false);
                            showAlreadyPurchasedDialog();
                        });
                    }
                });
            }

            @Override
            public void onError() {
                // A failed connection is reported with the same error dialog as "not purchased",
                // which offers the free-with-ads path.
                new Handler(Looper.getMainLooper()).post(() -> {
                    showProgress(false);
                    showBillingErrorDialog();
                });
            }
        });
    }

    private void showAlreadyPurchasedDialog() {
        // The dialog listener holds only a weak reference and checks that the activity is still
        // alive before navigating, so a late OK tap on a closing screen does nothing.
        WeakReference<AtvBillingActivity> weakAct = new WeakReference<>(this);
        CustomDialogs alertDialogProVersion = new CustomDialogs(this, 13, new CustomDialogs.CustomDialogsListener() {
            @Override
            public void onDismissBtnPressed() {

            }

            @Override
            public void onOkBtnPressed() {
                AtvBillingActivity activity = weakAct.get();
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    // After a successful purchase or restore, OK leads to the browse screen.
                    activity.launchTvBrowse();
                }
            }
        });

        alertDialogProVersion.setTitle(getString(R.string.purchased_title));
        alertDialogProVersion.setCustomLayerViewElement(CustomDialogs.ELEMENT_TEXT, R.id.remove_all_text, getString(R.string.already_purchased_msg).replace("%app_name%", getString(R.string.app_name)));
        alertDialogProVersion.setBtnOkEnabled();
        alertDialogProVersion.setBtnOkMessage(getString(R.string.continue_btn));
        alertDialogProVersion.setDismissMessage("");
        alertDialogProVersion.show();
    }

    private void showBillingErrorDialog() {
        WeakReference<AtvBillingActivity> weakAct = new WeakReference<>(this);
        CustomDialogs alertDialogBillingErrorMessage = new CustomDialogs(this, 11, new CustomDialogs.CustomDialogsListener() {
            @Override
            public void onDismissBtnPressed() {

            }

            @Override
            public void onOkBtnPressed() {
                AtvBillingActivity activity = weakAct.get();
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    // OK on the error dialog falls back to the free-with-ads path.
                    activity.handleWithAds();
                }

            }
        });

        alertDialogBillingErrorMessage.setTitle(getString(R.string.billing_error_title));
        alertDialogBillingErrorMessage.setCustomLayerViewElement(CustomDialogs.ELEMENT_TEXT, R.id.remove_all_text, getString(R.string.billing_error_free_with_ads));
        alertDialogBillingErrorMessage.setBtnOkEnabled();
        alertDialogBillingErrorMessage.setBtnOkMessage(getString(R.string.accept));
        alertDialogBillingErrorMessage.setDismissMessage("");
        alertDialogBillingErrorMessage.show();
    }

    private void showProgress(boolean show) {
        // Wrapped in runOnUiThread so billing callbacks on other threads can call it.
        runOnUiThread(() -> findViewById(R.id.atv_billing_progress_layout).setVisibility(show ? View.VISIBLE : View.GONE));
    }

    private void startBuyFlow(ProductDetails productDetails) {
        // The listener is set before startBoughtFlow so the store's result cannot arrive with no
        // one listening.
        Billing.getInstance(this.getApplication()).setPurchaseUpdatedListener(new Billing.PurchaseUpdated() {
            @Override
            public void onUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                // Only OK and ITEM_ALREADY_OWNED go forward; any other code, such as a user
                // cancel, shows the error dialog.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK && billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    showBillingErrorDialog();
                } else if (purchases != null && !purchases.isEmpty()) {
                    // Kept in its own variable because the inner onPurchased parameter shadows
                    // this list; the stored SKU is taken from this first purchase.
                    Purchase purchase = purchases.get(0);
                    Billing.getInstance(AtvBillingActivity.this.getApplication()).validatePurchase(purchases, new Billing.PurchasesResponseListener() {
                        @Override
                        public void notPurchased() {
                            showBillingErrorDialog();
                        }

                        @Override
                        public void onPurchased(List<Purchase> purchases) {
                            ((UILApplication)AtvBillingActivity.this.getApplication()).resetRecylcerViewItems();
                            ((UILApplication)AtvBillingActivity.this.getApplication()).resetRecyclerViewAdapters();

                            // Same preference keys as restorePurchase, so both paths leave
                            // identical state.
                            AsyncPreferences.getInstance(AtvBillingActivity.this.getApplication()).putBoolean("billing_licence_purchase", true);
                            String sku = purchase.getProducts().get(0);
                            AsyncPreferences.getInstance(AtvBillingActivity.this.getApplication()).putString("sku_purchased", sku);
                            showAlreadyPurchasedDialog();
                        }
                    });
                } else {
                    // A success code with no purchase list, as can happen for ITEM_ALREADY_OWNED,
                    // falls back to querying the store through restorePurchase.
                    restorePurchase();
                }
            }
        });
        Billing.getInstance(this.getApplication()).startBoughtFlow(this, productDetails, new Billing.StartBoughtFlowListener() {
            @Override
            public void onLaunchFlowError() {
                // Only a failure to launch the store UI is reported here; purchase results arrive
                // through the listener set above.
                showBillingErrorDialog();
            }
        });
    }
}
