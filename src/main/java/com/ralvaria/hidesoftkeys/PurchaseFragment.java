/*
 * Shows the upgrade preference screen and keeps its single pro_upgrade entry in step with the
 * premium state. Clicking the entry calls IapPurchaseService.purchase and then starts a new
 * IapQueryService query. The static handler exists only between onStart and onStop. During that
 * time updatePro can be called from elsewhere and is handled on the main thread; at other times
 * the call is dropped.
 */
package com.ralvaria.hidesoftkeys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.iap.IapPurchaseService;
import com.ralvaria.hidesoftkeys.iap.IapQueryService;
import com.ralvaria.slf.SLF;

public class PurchaseFragment extends PreferenceFragment {

    private static StatusChangeHandler statusChangeHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.purchase_pref_layout);

        getActivity().getActionBar().setTitle(R.string.upgrade);

        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        Preference pref = findPreference("pro_upgrade");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                IapPurchaseService.purchase(getActivity());
                IapQueryService.startQuery(getActivity());
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // updatePro runs right after the handler is created, so the entry shows the current state
        // each time the screen starts.
        statusChangeHandler = new StatusChangeHandler(getActivity().getMainLooper());

        updatePro();
    }

    @Override
    public void onStop() {
        super.onStop();

        statusChangeHandler = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static entry point; posts UPDATE_PRO only while a handler exists.
     */
    public static void updatePro() {
        if (statusChangeHandler != null) {
            Message msg = statusChangeHandler.obtainMessage(StatusChangeHandler.UPDATE_PRO);
            statusChangeHandler.sendMessage(msg);
        }
    }

    class StatusChangeHandler extends Handler {

        public final static int UPDATE_PRO = 0;

        public StatusChangeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // A premium user sees the entry disabled with the finished title and summary;
                // otherwise it stays clickable and shows the upgrade texts.
                if (msg.what == UPDATE_PRO) {
                    Preference pref = findPreference("pro_upgrade");
                    boolean isPremium = VersionUtil.isQuickBarPremium(getActivity());
                    pref.setEnabled(!isPremium);
                    pref.setTitle(isPremium ? R.string.pro_upgrade_finished : R.string.pro_upgrade);
                    pref.setSummary(isPremium ? R.string.pro_upgrade_finished_summary : R.string.pro_upgrade_summary);
                }
            } catch (Exception e) {
            	SLF.e("StatusChangeHandler", e);
            }
        }

    }

}
