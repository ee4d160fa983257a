/*
 * Hosts the settings screens built from preference headers and connects them to root-based hiding
 * of the navigation bar. On each start, while su is not yet confirmed, a RootAvailableTask runs
 * with a callback. That callback either shows a no-root dialog, or may show a warning once and
 * then runs SetupTask, whose Runnable re-applies hiding when the hideSoftKeys preference is set.
 * The static StatusChangeHandler exists only between onStart and onStop. Other components can call
 * updateMainSwitch or showIncompatibleDialog from any thread and have the work done on the main
 * thread; calls made while no activity is started are dropped. The static visible flag records
 * whether this screen is in the foreground.
 */
package com.ralvaria.hidesoftkeys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.iap.IapQueryService;
import com.ralvaria.hidesoftkeys.notification.NotificationService;
import com.ralvaria.hidesoftkeys.trigger.NavBarService;
import com.ralvaria.hidesoftkeys.util.NavBarUtils;
import com.ralvaria.hidesoftkeys.util.ToastUtil;
import com.ralvaria.slf.SLF;

import eu.chainfire.libsuperuser.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Main and settings activity for the hide software keys application.
 * 
 * This activitiy also supports the root requests for setting the visibility of the navigation bar.
 * 
 */
public class MainActivity extends PreferenceActivity {

    private Switch mainSwitch;

    /**
     * Shared with the static entry points below; it is created on the main looper in onStart and
     * cleared in onStop, so a null value means posted requests are skipped.
     */
    private static StatusChangeHandler statusChangeHandler;

    /**
     * Static, so the warning dialog appears at most once per process even when onStart runs again;
     * this is on top of the persisted softKeysWarning opt-out.
     */
    private static boolean softKeysWarningDisplayed;

    /**
     * Volatile because the static isVisible may be read from other components and threads; it is
     * true between onResume and onPause.
     */
    private static volatile boolean visible = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv;
        // The Up arrow first unwinds fragments pushed on the back stack and finishes the activity
        // only when none are left; other items get the default handling.
        switch (item.getItemId()) {
        case android.R.id.home:
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                finish();
            }
            rv = true;
            break;
        default:
            rv = super.onOptionsItemSelected(item);
        }
        return rv;
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // initSideMode runs first, so side_mode is stored before any header or screen is built.
        initSideMode();
        loadDefaults(R.xml.settings_pref_layout, "R.xml.settings_pref_layout");
        loadDefaults(R.xml.trigger_pref_layout, "R.xml.trigger_pref_layout");
        loadDefaults(R.xml.quick_bar_pref_layout, "R.xml.quick_bar_pref_layout");
        loadDefaults(R.xml.purchase_pref_layout, "R.xml.purchase_pref_layout");

        loadHeadersFromResource(R.xml.headers, target);
    }

    /**
     * The flag stored under prefName starts as true, so the first call for a layout passes
     * readAgain=true and then sets the flag to false. Reading again once per layout is needed
     * because the framework keeps one shared marker for all layouts. Without it, the defaults of
     * later layouts would be skipped once the first layout had set that marker. Defaults never
     * overwrite values that are already stored.
     */
    private void loadDefaults(int prefResource, String prefName) {
        PreferenceManager.setDefaultValues(this, prefResource,
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean(prefName, true));
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(prefName, false).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitle("AHSK");
        Debug.setDebug(false);

        // The check runs only while su is not yet confirmed; once isSuAvailable is true, later
        // starts skip both dialogs and SetupTask.
        if (!RootAvailableTask.isSuAvailable()) {
            new RootAvailableTask(this, true, new Callable<Void>() {

                public Void call() throws Exception {
                    // Checked again inside the callback, and the result decides between the
                    // no-root dialog and the setup path.
                    if (!RootAvailableTask.isSuAvailable()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setIcon(R.drawable.ic_launcher);
                        builder.setTitle(R.string.no_root_title);
                        builder.setMessage(R.string.no_root_description);
                        AlertDialog d = builder.create();
                        d.show();
                    } else {
                        // Shown only if it has not been shown in this process and the user has not
                        // opted out; the checkbox in alert_layout is read when OK is pressed and
                        // stores the opt-out.
                        if (!softKeysWarningDisplayed
                                && PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                .getBoolean("softKeysWarning", true)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("伪装软键");
                            final View alert =
                                    MainActivity.this.getLayoutInflater().inflate(R.layout.alert_layout, null);
                            builder.setView(alert);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    CheckBox check = (CheckBox) alert.findViewById(R.id.checkBox1);
                                    if (check.isChecked()) {
                                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                                        .putBoolean("softKeysWarning", false).commit();
                                    }
                                }
                            });
                            builder.show();
                            softKeysWarningDisplayed = true;
                        }

                        // SetupTask gets true for non-debuggable builds; the Runnable handed to it
                        // re-applies hiding when hideSoftKeys is set, using hideStatusBar as the
                        // status bar choice.
                        new SetupTask(MainActivity.this, !VersionUtil.isDebuggable(MainActivity.this),
                                new Runnable() {

                            public void run() {
                                if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(
                                        "hideSoftKeys", false)) {
                                    // The hiding call goes through an AsyncTask so it runs off the
                                    // main thread.
                                    new AsyncTask<Void, Void, Void>() {

                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            NavBarUtils.hideNavigationBar(MainActivity.this, true,
                                                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                                    .getBoolean("hideStatusBar", false), true);
                                            return null;
                                        }

                                    }.execute();
                                }
                            }
                        }).execute();
                    }
                    return null;
                }
            }).execute();
        }

        // Created on the main looper so that requests posted from any thread are handled where
        // views and dialogs may be touched.
        statusChangeHandler = new StatusChangeHandler(getMainLooper());

        // Services are started from the stored preferences on every start; hideSoftKeys defaults
        // to false and softKeysNotification to true.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hideSoftKeys", false)) {
            Intent service = new Intent(this, NavBarService.class);
            startService(service);
        }

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("softKeysNotification", true)) {
            Intent notificationService = new Intent(this, NotificationService.class);
            startService(notificationService);
        }

        IapQueryService.startQuery(this);
    }

    /**
     * Stores side_mode once, on the first run, from the screen diagonal in inches: each pixel size
     * is divided by that axis's dpi and the two are combined by Pythagoras. For 1080x1920 at 480
     * dpi this gives sqrt(2.25^2 + 4.0^2), about 4.59, which is below 6.7, so true is stored; a
     * larger diagonal stores false. An existing value is kept.
     */
    private void initSideMode() {
        if (!PreferenceManager.getDefaultSharedPreferences(this).contains("side_mode")) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            boolean side = (Math.sqrt(x + y) < 6.7);

            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("side_mode", side).commit();
        }
    }

    @Override
    protected void onStop() {
        // Clearing the handler turns updateMainSwitch and showIncompatibleDialog into no-ops until
        // the next onStart.
        statusChangeHandler = null;

        super.onStop();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);

        // The three action-view buttons request (navigation, status bar) hiding pairs: none is
        // (false, false), nav is (true, false) and full is (true, true). Each does nothing unless
        // su is known to be available.
        ImageButton noneButton = (ImageButton) menu.findItem(R.id.menu_enabled).getActionView()
                .findViewById(R.id.menu_im_none);
        noneButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (RootAvailableTask.isSuAvailable()) {
                    NavBarUtils.hideNavigationBarAsync(MainActivity.this, false,
                            false);
                }

            }
        });

        ImageButton navButton = (ImageButton) menu.findItem(R.id.menu_enabled).getActionView()
                .findViewById(R.id.menu_im_nav);
        navButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (RootAvailableTask.isSuAvailable()) {
                    NavBarUtils.hideNavigationBarAsync(MainActivity.this, true,
                            false);
                }

            }
        });

        ImageButton fullButton = (ImageButton) menu.findItem(R.id.menu_enabled).getActionView()
                .findViewById(R.id.menu_im_full);
        fullButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (RootAvailableTask.isSuAvailable()) {
                    NavBarUtils.hideNavigationBarAsync(MainActivity.this, true,
                            true);
                }

            }
        });

        CheckBox notificationCheckBox = (CheckBox) menu.findItem(R.id.menu_enabled).getActionView()
                .findViewById(R.id.notificationCheckBox);
        // The listener is set before setChecked below, so restoring the stored value can fire it.
        // In that case the preference already matches, so no toast is shown and only the service
        // is started or stopped.
        notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent notificationService = new Intent(MainActivity.this, NotificationService.class);

                // The preference is written and the toast shown only when the new state differs
                // from the stored one.
                if (isChecked != PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(
                        "softKeysNotification", true)) {
                    ToastUtil.showToast(MainActivity.this, isChecked ? "Show Notification Widget"
                            : "Hide Notification Widget");
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                    .putBoolean("softKeysNotification", isChecked).commit();
                }

                if (isChecked) {
                    startService(notificationService);
                } else {
                    stopService(notificationService);
                }

            }
        });
        notificationCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "softKeysNotification", true));
        if (notificationCheckBox.isChecked()) {
            Intent notificationService = new Intent(this, NotificationService.class);
            startService(notificationService);
        }

        return true;
    }

    @Override
    protected void onPause() {
        // visible changes before NavBarService.redraw is called, so isVisible already returns the
        // new value during that call.
        visible = false;

        NavBarService.redraw(this);

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Same order as in onPause: the flag is set first, then the redraw happens.
        visible = true;

        NavBarService.redraw(this);

        super.onResume();
    }

    @Override
    public boolean onIsMultiPane() {

        return super.onIsMultiPane();
    }

    /**
     * Posts a refresh of the main switch from the hideSoftKeys preference.
     */
    public static void updateMainSwitch() {
        if (statusChangeHandler != null) {
            Message msg = statusChangeHandler.obtainMessage(StatusChangeHandler.UPDATE_MAIN_SWITCH);
            statusChangeHandler.sendMessage(msg);
        }
    }

    /**
     * mainkeysBackup travels in arg1 and picks the dialog text in handleMessage.
     */
    public static void showIncompatibleDialog(int mainkeysBackup) {
        if (statusChangeHandler != null) {
            Message msg = statusChangeHandler.obtainMessage(StatusChangeHandler.INCOMPATIBLE_DEVICE);
            msg.arg1 = mainkeysBackup;
            statusChangeHandler.sendMessage(msg);
        }
    }

    /**
     * @return the visible
     */
    public static boolean isVisible() {
        return visible;
    }

    /**
     * An inner class, so it can reach the activity's switch and build dialogs on it; the whole
     * body of handleMessage sits in a try block that logs failures instead of letting them escape
     * on the main thread.
     */
    class StatusChangeHandler extends Handler {

        public final static int UPDATE_MAIN_SWITCH = 0;

        public final static int INCOMPATIBLE_DEVICE = 1;

        public StatusChangeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == UPDATE_MAIN_SWITCH) {
                    mainSwitch.setEnabled(false);
                    boolean check = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean(
                            "hideSoftKeys", false);
                    mainSwitch.setChecked(check);
                    mainSwitch.setEnabled(true);
                } else if (msg.what == INCOMPATIBLE_DEVICE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setTitle(R.string.incompatible_title);
                    int mainkeysBackup = msg.arg1;
                    // 1: phone, 2: tablet
                    if (mainkeysBackup == 1) {
                        builder.setMessage(R.string.incompatible_phone_description);
                    } else if (mainkeysBackup == 2) {
                        builder.setMessage(R.string.incompatible_tablet_description);
                    } else {
                        builder.setMessage(R.string.incompatible_other_description);
                    }

                    builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {

                        // Pressing OK turns hiding off in the preference, updates the
                        // notification's switch and posts another UPDATE_MAIN_SWITCH so the main
                        // switch shows the change.
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                            .putBoolean("hideSoftKeys", false).commit();
                            NotificationService.updateSwitch(MainActivity.this, false);
                            updateMainSwitch();
                        }
                    });

                    AlertDialog d = builder.create();
                    d.show();
                }
            } catch (Exception e) {
            	SLF.e("StatusChangeHandler", e);
            }
        }

    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only fragments named by a header in R.xml.headers may be loaded; the headers are parsed
        // again on each call, and null is rejected.
        if (fragmentName == null) {
            return false;
        }
        List<Header> headers = new ArrayList<Header>();
        loadHeadersFromResource(R.xml.headers, headers);
        for (Header header : headers) {
            if (fragmentName.equals(header.fragment)) {
                return true;
            }
        }
        return false;
    }
}
