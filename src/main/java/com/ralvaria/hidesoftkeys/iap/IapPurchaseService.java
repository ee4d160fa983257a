/*
 * Runs the in-app purchase of the premium item in a background service, for an Activity handed
 * over through a static field. purchase stores the activity and starts the service. onHandleIntent
 * creates the billing helper and starts its setup, and a successful setup launches the purchase
 * flow on the stored activity. When the flow finishes, a successful purchase of the item, or a
 * failure reporting it as already owned, marks premium in VersionUtil and notifies
 * PurchaseFragment. The activity reference is then cleared and the helper disposed.
 */
package com.ralvaria.hidesoftkeys.iap;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.PurchaseFragment;
import com.ralvaria.hidesoftkeys.iap.util.IabHelper;
import com.ralvaria.hidesoftkeys.iap.util.IabResult;
import com.ralvaria.hidesoftkeys.iap.util.Purchase;
import com.ralvaria.slf.SLF;

public class IapPurchaseService extends IntentService {

    private IabHelper mHelper;

    private static final String QUICK_BAR_PRO = "hide_soft_keys_quick_bar_pro";

    /**
     * Static, so the service instance the system creates can reach the activity given to purchase.
     * Volatile, since it is written on the caller's thread and read while the intent is handled on
     * the service's worker thread.
     */
    private static volatile Activity activity;

    public IapPurchaseService() {
        super("IapPurchaseService");
    }

    public static void purchase(Activity activity) {
        IapPurchaseService.activity = activity;
        activity.startService(new Intent(IapPurchaseService.activity, IapPurchaseService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SLF.d("IapPurchaseService.onHandleIntent (" + (mHelper == null) +")");
        // While a helper from an earlier request still exists, a new intent starts nothing.
        if (mHelper == null) {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            SLF.d("IapPurchaseService mHelper.startSetup");
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    SLF.d("IapPurchaseService mHelper.onIabSetupFinished: " + result);
                    if (!result.isSuccess()){
                        SLF.e("Problem setting up In-app Billing: " + result);
                        dispose();
                    } else {
                        SLF.d("Launch Purchase (new)");
                        launchPurchase();
                    }
                }
            });
        }
    }

    private void launchPurchase() {
        try {
            mHelper.launchPurchaseFlow(activity, QUICK_BAR_PRO, 10001,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            boolean done = false;
                            if (result.isFailure()) {
                                SLF.d("Error purchasing " + result);
                                done = (result.getResponse() == 7); //7 = ITEM_ALREADY_OWNED
                            } else if (purchase.getSku().equals(QUICK_BAR_PRO)) {
                                done = true;
                            }
                            if (done) {
                                VersionUtil.setQuickBarPremium(IapPurchaseService.this,true);
                                PurchaseFragment.updatePro();
                            }
                            // Cleared whether or not the purchase succeeded, so the service keeps
                            // no reference to the activity once the flow has reported back.
                            IapPurchaseService.activity = null;
                            dispose();

                        }
                    });
        } catch (Exception e) {
            SLF.e("IapPurchaseService.launchPurchase", e);
            dispose();
        }
    }

    private void dispose() {
        try {
            SLF.d("IapQueryService.dispose");
            if (mHelper != null) mHelper.dispose();
            mHelper = null;
        } catch (Exception e) {
            SLF.e("IapPurchaseService.launchPurchase", e);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

}
