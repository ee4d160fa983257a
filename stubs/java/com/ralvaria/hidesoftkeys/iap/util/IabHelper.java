/*
 * Stand-in for the in-app billing helper (a billing service is not rebuilt here): only the members that
 * IapPurchaseService and IapQueryService call. It answers unpaid: setup succeeds, the inventory holds
 * only the purchases in OWNED_SKUS, which nothing in the app adds to (only test code may mark a SKU as
 * owned), and a purchase flow for a SKU that is not owned ends in a failure result. Listeners are
 * called at once, on the calling thread.
 */
package com.ralvaria.hidesoftkeys.iap.util;

import android.app.Activity;
import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    /** The SKUs the account owns. Package-private: the app never writes it. */
    static final Set<String> OWNED_SKUS = new CopyOnWriteArraySet<String>();

    private boolean setupDone;
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        checkSetupDone();
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(OWNED_SKUS));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        checkSetupDone();
        if (OWNED_SKUS.contains(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED,
                    "Item Already Owned"), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                    "No store stands behind this stand-in: nothing was bought"), null);
        }
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of");
        }
    }

    private void checkSetupDone() {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up");
        }
    }
}
