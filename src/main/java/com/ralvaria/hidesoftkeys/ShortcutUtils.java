/*
 * Builds the intents that describe this app's launcher shortcuts. Each method puts an intent that
 * opens ShortcutActivity with one command action (HIDE, SHOW, TOGGLE, SHOW_QUICK_BAR or
 * HIDE_QUICK_BAR) inside an ACTION_CREATE_SHORTCUT intent that also carries a name and the
 * launcher icon. With broadcast false, the caller can return the intent as an activity result.
 * With broadcast true, the same intent is turned into an INSTALL_SHORTCUT broadcast and sent
 * before it is returned.
 */
package com.ralvaria.hidesoftkeys;

import android.content.Context;
import android.content.Intent;

public class ShortcutUtils {

    /**
     * Shortcut for the HIDE action, so tapping it hides the navigation bar through
     * ShortcutActivity.
     */
    public static Intent createHideShortcut(Context context, boolean broadcast) {
        Intent addInstall = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        Intent intent = new Intent(context, ShortcutActivity.class);
        // NEW_TASK together with CLEAR_TASK starts ShortcutActivity in a fresh task each time the
        // shortcut is tapped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("com.ralvaria.hidesoftkeys.HIDE");
        Intent.ShortcutIconResource iconRes = new Intent.ShortcutIconResource();
        iconRes.packageName = context.getPackageName();
        // The icon is given by its full resource name, so the launcher can resolve it inside this
        // package.
        iconRes.resourceName = context.getResources().getResourceName(R.drawable.ic_launcher);
        addInstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        addInstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_hide_soft_keys));
        addInstall.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // When broadcast is true, the returned intent carries the install action, so it no longer
        // serves as an ACTION_CREATE_SHORTCUT result.
        if (broadcast) {
            // A "duplicate" value of true asks the launcher to add the shortcut even if one with
            // the same name already exists.
            addInstall.putExtra("duplicate", true);
            addInstall.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(addInstall);
        }
        return addInstall;
    }

    /**
     * Same as createHideShortcut, but with the SHOW action and its own name.
     */
    public static Intent createShowShortcut(Context context, boolean broadcast) {
        Intent addInstall = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        Intent intent = new Intent(context, ShortcutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("com.ralvaria.hidesoftkeys.SHOW");
        Intent.ShortcutIconResource iconRes = new Intent.ShortcutIconResource();
        iconRes.packageName = context.getPackageName();
        iconRes.resourceName = context.getResources().getResourceName(R.drawable.ic_launcher);
        addInstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        addInstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_show_soft_keys));
        addInstall.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        if (broadcast) {
            addInstall.putExtra("duplicate", true);
            addInstall.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(addInstall);
        }
        return addInstall;
    }

    /**
     * Same as createHideShortcut, but with the TOGGLE action. ShortcutActivity returns this
     * intent, built with broadcast false, from its shortcut picker.
     */
    public static Intent createToggleShortcut(Context context, boolean broadcast) {
        Intent addInstall = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        Intent intent = new Intent(context, ShortcutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("com.ralvaria.hidesoftkeys.TOGGLE");
        Intent.ShortcutIconResource iconRes = new Intent.ShortcutIconResource();
        iconRes.packageName = context.getPackageName();
        iconRes.resourceName = context.getResources().getResourceName(R.drawable.ic_launcher);
        addInstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        addInstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_toggle_soft_keys));
        addInstall.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        if (broadcast) {
            addInstall.putExtra("duplicate", true);
            addInstall.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(addInstall);
        }
        return addInstall;
    }

    /**
     * show picks the action and the name together: true gives SHOW_QUICK_BAR and false gives
     * HIDE_QUICK_BAR. Everything else matches the other builders.
     */
    public static Intent createShowQuickBarShortcut(Context context, boolean show, boolean broadcast) {
        Intent addInstall = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        Intent intent = new Intent(context, ShortcutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (show) {
            intent.setAction("com.ralvaria.hidesoftkeys.SHOW_QUICK_BAR");
            addInstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_show_quick_bar));
        } else {
            intent.setAction("com.ralvaria.hidesoftkeys.HIDE_QUICK_BAR");
            addInstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_hide_quick_bar));
        }
        Intent.ShortcutIconResource iconRes = new Intent.ShortcutIconResource();
        iconRes.packageName = context.getPackageName();
        iconRes.resourceName = context.getResources().getResourceName(R.drawable.ic_launcher);
        addInstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        addInstall.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        if (broadcast) {
            addInstall.putExtra("duplicate", true);
            addInstall.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            context.sendBroadcast(addInstall);
        }
        return addInstall;
    }
}
