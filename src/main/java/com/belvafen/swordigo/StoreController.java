/*
 * Wraps the billing helper and passes each outcome to every registered listener, in the order they
 * were added. connect runs setup and then announces onConnected, queryPurchases reports each owned
 * product as restored, and fetchProduct and purchaseProduct report success or failure for one
 * product. The helper is made in the constructor and set to null by dispose, after which
 * isPurchaseFlowInProgress answers false. The other methods use the helper without a check, so
 * they expect to be called before dispose.
 */
package com.belvafen.swordigo;

import com.android.vending.billing.BillingHelper;

import java.util.ArrayList;
import java.util.List;

/** Sells and restores products through the billing helper and reports each result to its listeners. */
public class StoreController {
    /** The purchase screen's request code. */
    static final int PURCHASE_REQUEST = 10001;

    public interface EventListener {
        void onConnected();
        void onProductFetched(StoreProduct product);
        void onProductFetchFailed(String productId, String reason);
        void onPurchaseSucceeded(StorePurchase purchase);
        void onPurchaseFailed(String productId, String errorMessage);
        void onPurchaseRestored(StorePurchase purchase);
    }

    final MainActivity activity;
    final List<EventListener> listeners = new ArrayList<>();
    public BillingHelper helper;

    public StoreController(MainActivity activity) {
        this.activity = activity;
        helper = new BillingHelper(activity);
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public void connect() {
        helper.startSetup(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onConnected();
                }
            }
        });
    }

    public void queryPurchases() {
        // Each owned id gives every listener its own new StorePurchase; an empty list reports
        // nothing.
        for (String productId : helper.queryOwned()) {
            for (EventListener listener : listeners) {
                listener.onPurchaseRestored(new StorePurchase(productId));
            }
        }
    }

    /** Started by the engine. */
    public void fetchProduct(String productId) {
        try {
            // details[0] is the description and details[1] the price. If the lookup throws, each
            // listener gets the exception's message instead and no product is fetched.
            String[] details = helper.queryDetails(productId);
            for (EventListener listener : listeners) {
                listener.onProductFetched(new StoreProduct(productId, details[0], details[1]));
            }
        } catch (BillingHelper.BillingException e) {
            for (EventListener listener : listeners) {
                listener.onProductFetchFailed(productId, e.getMessage());
            }
        }
    }

    /** Started by the engine on the game thread; the purchase screen is opened on the UI thread. */
    public void purchaseProduct(final String productId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listeners get the id the result carries; a null error means bought, and any
                // other text is passed on as the failure message.
                helper.launchPurchaseFlow(productId, PURCHASE_REQUEST, new BillingHelper.PurchaseListener() {
                    @Override
                    public void onPurchaseFinished(String productId, String error) {
                        for (EventListener listener : listeners) {
                            if (error == null) {
                                listener.onPurchaseSucceeded(new StorePurchase(productId));
                            } else {
                                listener.onPurchaseFailed(productId, error);
                            }
                        }
                    }
                });
            }
        });
    }

    public boolean isPurchaseFlowInProgress() {
        return helper != null && helper.isPurchaseFlowInProgress();
    }

    public void dispose() {
        // After the first call helper is null, so a second call does nothing.
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }
}
