package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play billing, which can't be had here. It answers unpaid: it starts owning
 * nothing, knowing no product's details and taking no payment, so a purchase screen's result buys
 * nothing. Only tests fill {@link #owned} and {@link #details} or set {@link #paid}.
 */
public class BillingHelper {
    public interface PurchaseListener {
        /** error is null when the product was bought. */
        void onPurchaseFinished(String productId, String error);
    }

    public static class BillingException extends Exception {
        BillingException(String message) {
            super(message);
        }
    }

    public final List<String> owned = new ArrayList<>();
    /** A product's id to its description and price. */
    public final Map<String, String[]> details = new HashMap<>();
    public boolean paid = false;

    final Activity activity;
    int requestCode;
    String productId;
    PurchaseListener purchaseListener;

    public BillingHelper(Activity activity) {
        this.activity = activity;
    }

    /** Setup always succeeds. */
    public void startSetup(Runnable onReady) {
        onReady.run();
    }

    public List<String> queryOwned() {
        return new ArrayList<>(owned);
    }

    /** Returns the description and the price. */
    public String[] queryDetails(String productId) throws BillingException {
        String[] found = details.get(productId);
        if (found == null) {
            throw new BillingException("Item unavailable: " + productId);
        }
        return found;
    }

    /** Opens the purchase screen; its result must come back through handleActivityResult. */
    public void launchPurchaseFlow(String productId, int requestCode, PurchaseListener listener) {
        this.productId = productId;
        this.requestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("productId", productId), requestCode);
    }

    public boolean isPurchaseFlowInProgress() {
        return purchaseListener != null;
    }

    /** True only for the result of the purchase screen that is open. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != this.requestCode) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(productId, "Purchase cancelled");
        } else if (!paid) {
            listener.onPurchaseFinished(productId, "Payment declined");
        } else {
            owned.add(productId);
            listener.onPurchaseFinished(productId, null);
        }
        return true;
    }

    /** Drops a purchase flow in progress; the helper is not used again. */
    public void dispose() {
        purchaseListener = null;
    }
}
