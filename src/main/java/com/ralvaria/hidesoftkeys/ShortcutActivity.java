/*
 * Entry activity for launcher shortcuts. onCreate reads the intent action and carries out one
 * command, usually calling finish first and acting afterwards, since finish only marks the
 * activity to close once onCreate returns. ACTION_CREATE_SHORTCUT offers a list whose first item
 * returns a toggle shortcut built by ShortcutUtils. The other actions show or hide the quick bar
 * through NavBarService, or hide, show or toggle the navigation bar through NavBarUtils, keeping
 * the hideSoftKeys preference and MainActivity's switch in step.
 */
package com.ralvaria.hidesoftkeys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.trigger.NavBarService;
import com.ralvaria.hidesoftkeys.util.NavBarUtils;
import com.ralvaria.slf.SLF;

public class ShortcutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty);

        if ((getIntent() != null) && (getIntent().getAction() != null)) {
            if (getIntent().getAction().equals(Intent.ACTION_CREATE_SHORTCUT)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.shortcut_title);
                builder.setItems(R.array.shortcuts_string, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Only item 0 is handled; picking any other item sets no result.
                        switch (which) {
                            case 0:
                                setResult(RESULT_OK, ShortcutUtils.createToggleShortcut(ShortcutActivity.this, false));
                                finish();
                                break;
                        }
                    }
                });
                builder.show();
            } else if (getIntent().getAction().equals("com.ralvaria.hidesoftkeys.SHOW_QUICK_BAR")) {
                finish();
                Intent intent = new Intent(ShortcutActivity.this, NavBarService.class);
                intent.putExtra("SHOW_BAR", true);
                startService(intent);
            } else if (getIntent().getAction().equals("com.ralvaria.hidesoftkeys.HIDE_QUICK_BAR")) {
                finish();
                // Premium installs stop the whole service. Other installs only hide the bar, and
                // any exception from that chain of calls is ignored.
                if (VersionUtil.isQuickBarPremium(ShortcutActivity.this)) {
                    Intent intent = new Intent(ShortcutActivity.this, NavBarService.class);
                    stopService(intent);
                } else {
                    try {
                        NavBarService.getTrigger().getBar().hide(ShortcutActivity.this);
                    } catch (Exception e) {
                    }
                }
            } else if (getIntent().getAction().equals("com.ralvaria.hidesoftkeys.HIDE")) {
                finish();
                // The status bar is hidden as well when the hideStatusBar preference is set.
                // commit writes hideSoftKeys synchronously before the main switch is refreshed.
                NavBarUtils.hideNavigationBarAsync(ShortcutActivity.this, true,
                        PreferenceManager.getDefaultSharedPreferences(ShortcutActivity.this).getBoolean("hideStatusBar", false));
                PreferenceManager.getDefaultSharedPreferences(ShortcutActivity.this).edit().putBoolean("hideSoftKeys", true).commit();
                MainActivity.updateMainSwitch();
            } else if (getIntent().getAction().equals("com.ralvaria.hidesoftkeys.SHOW")) {
                finish();
                NavBarUtils.hideNavigationBarAsync(ShortcutActivity.this, false, false);
                PreferenceManager.getDefaultSharedPreferences(ShortcutActivity.this).edit().putBoolean("hideSoftKeys", false).commit();
                MainActivity.updateMainSwitch();
            } else if (getIntent().getAction().equals("com.ralvaria.hidesoftkeys.TOGGLE")) {
                try {
                    finish();

                    // Starts a root check with a progress dialog when root is not yet known to
                    // work. The check runs alongside the toggle rather than before it.
                    if (!RootAvailableTask.isSuAvailable()) {
                        RootAvailableTask checkRoot = new RootAvailableTask(this, true, null);
                        checkRoot.execute();
                    }

                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("shortcutInProgress", true).commit();
                    // The target is the opposite of the stored state: hideSoftKeys false gives
                    // hide true. Unlike the HIDE and SHOW branches, this branch does not write
                    // hideSoftKeys itself.
                    boolean hide = !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hideSoftKeys", false);
                    SLF.d("com.ralvaria.hidesoftkeys.TOGGLE hide: "+hide);
                    NavBarUtils.hideNavigationBarAsync(ShortcutActivity.this, hide,
                            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hideStatusBar", false));
                    MainActivity.updateMainSwitch();
                } catch (Exception ex) {
                    SLF.e("com.ralvaria.hidesoftkeys.TOGGLE", ex);
                } finally {
                    // shortcutInProgress is cleared as soon as the calls above return, even on
                    // error, so it is set only while this block runs.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().remove("shortcutInProgress").commit();
                    SLF.d("com.ralvaria.hidesoftkeys.TOGGLE finish");
                }
            }
        }
    }
}
