/*
 * Checks in the background whether the premium item has been bought and stores the answer through
 * VersionUtil.setQuickBarPremium. startQuery throttles requests with a timestamp in default shared
 * preferences, then starts the service. onHandleIntent sets up a billing helper, and a successful
 * setup queries the inventory asynchronously. InventoryListener writes the result, notifies
 * PurchaseFragment and disposes the helper, so a later query builds a fresh one.
 */
package com.ralvaria.hidesoftkeys.iap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.PurchaseFragment;
import com.ralvaria.hidesoftkeys.iap.util.IabHelper;
import com.ralvaria.hidesoftkeys.iap.util.IabResult;
import com.ralvaria.hidesoftkeys.iap.util.Inventory;
import com.ralvaria.slf.SLF;

public class IapQueryService extends IntentService {

    private volatile IabHelper mHelper;

    private static final String QUICK_BAR_PRO = "hide_soft_keys_quick_bar_pro";

    public IapQueryService() {
        super("IapQueryService");
    }

    public static void startQuery(Context context) {
        long last = System.currentTimeMillis();
        // The stored time defaults to 0, so the first call passes. After a query at time t, a call
        // at t + 90000 ms is skipped and one at t + 121000 ms starts the service.
        if (last - PreferenceManager.getDefaultSharedPreferences(context).getLong("lastIapQuery",0) > 1000 * 60 * 2) { //every 2 mins
            // The timestamp is written before the service starts, so a query that fails or is
            // still running still holds off the next one for the full interval.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("lastIapQuery", last).commit();
            Intent iapQueryService = new Intent(context, IapQueryService.class);
            context.startService(iapQueryService);
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        SLF.d("IapQueryService.onHandleIntent mHelper=" + mHelper);
        // While mHelper is non-null, later intents start nothing; it returns to null only through
        // dispose.
        if (mHelper == null) {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            SLF.d("IapQueryService mHelper.startSetup");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    SLF.d("IapQueryService mHelper.onIabSetupFinished: " + result);
                    if (!result.isSuccess()){
                        SLF.e("Problem setting up In-app Billing: " + result);
                    } else {
                        try {
                            SLF.d("IapQueryService mHelper.queryInventoryAsync");
                            mHelper.queryInventoryAsync(new InventoryListener());
                        }
                        catch (Exception e) {
                            SLF.e("Query items error", e);
                            dispose();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    private void dispose() {
        SLF.d("IapQueryService.dispose");
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    class InventoryListener implements IabHelper.QueryInventoryFinishedListener  {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            try {
                SLF.d("IapQueryService.InventoryListener.onQueryInventoryFinished: " + result);
                if (result.isSuccess()) {
                    // A non-premium result is written too, so when the item is absent from the
                    // inventory, premium is turned off.
                    boolean mIsPremium = inventory.hasPurchase(QUICK_BAR_PRO);
                    if (!mIsPremium)
                        SLF.d("IapQueryService.InventoryListener.onQueryInventoryFinished noPurchase");
                    else
                        SLF.d("IapQueryService.InventoryListener.onQueryInventoryFinished hasPurchase");
                    VersionUtil.setQuickBarPremium(IapQueryService.this, mIsPremium);
                    PurchaseFragment.updatePro();
                } else {
                    SLF.e("onCreate.onQueryInventoryFinished: " + result);
                }
            }
            finally {
                // This sits in finally, so the helper is released on failure results and also when
                // updating the premium state throws.
                dispose();
            }
        }

    }

}
