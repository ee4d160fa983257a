/*
 * Checks in the background whether root access can be set up, optionally behind a progress dialog
 * the user cannot cancel, and then runs the given listener on the UI thread. The result lives in
 * the static suAvailable, which all instances share: null means untested, and isSuAvailable and
 * isSuTested read it.
 */
package com.ralvaria.hidesoftkeys;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvaria.hidesoftkeys.util.ProcessUtil;
import com.ralvaria.slf.SLF;

import java.util.List;
import java.util.concurrent.Callable;

public class RootAvailableTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog dialog = null;
    private Context context = null;
    private List<String> suResult = null;
    /**
     * Volatile because doInBackground writes it on a worker thread while the static getters read
     * it from other threads.
     */
    private static volatile Boolean suAvailable = null;

    private static String suVersion = "none";
    private static String suVersionInternal = "not available";
    private boolean showProgress;
    private Callable<Void> rootListener;

    public RootAvailableTask(Context context, boolean showProgress, Callable<Void> rootListener) {
        this.context = context;
        this.showProgress = showProgress;
        this.rootListener = rootListener;
    }

    public RootAvailableTask setContext(Context context) {
        return this;
    }

    @Override protected void onPreExecute() {
        if (showProgress) {
            dialog = new ProgressDialog(context);
            dialog.setTitle("Check root");
            dialog.setMessage("Check root access...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override protected Void doInBackground(Void... params) {
        // A true result from an earlier run skips the retries; null or false starts them again.
        if (suAvailable == null || !suAvailable) {
            // retry root initialization up to 10 times, one second apart
            for (int i = 0; i < 10; i++) {
                suAvailable = ProcessUtil.init(context);
                if (suAvailable) break;
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }

    @Override protected void onPostExecute(Void result) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
            }
        }

        // The listener runs whether or not root was gained, and it gets no result, so it has to
        // read isSuAvailable itself. Its exceptions are logged, not passed on.
        if (rootListener != null) {
            try {
                rootListener.call();
            } catch (Exception ex) {
                SLF.e("RootAvailableTask", ex);
            }
        }
    }

    public static boolean isSuAvailable() {
        return suAvailable != null && suAvailable;
    }

    public static String getSuVersion() {
        return suVersion;
    }

    public static String getSuVersionInternal() {
        return suVersionInternal;
    }

    public static boolean isSuTested() {
        return suAvailable != null;
    }
}
