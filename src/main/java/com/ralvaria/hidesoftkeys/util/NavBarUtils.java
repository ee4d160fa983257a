/*
 * Hides or restores the Android navigation bar (soft keys) through one of three root-based paths,
 * and keeps the app's own UI in step with the result. hideNavigationBar picks the path: ROMs
 * detected as ParanoidAndroid or CyanogenMod before KitKat have their own settings written, and
 * every other device goes through hideStock19, which flips the qemu.hw.mainkeys property and
 * restarts SystemUI. After the restart, a background task writes the static wallpaper back from
 * the wallpaper.backup file that saveWallpaper produced. The changingWallpaper flag keeps
 * saveWallpaper from running during that restore. Each path records the outcome in default shared
 * preferences and calls showQuickNavBar to start or stop the replacement bar service and update
 * the notification switch.
 */
package com.ralvaria.hidesoftkeys.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.IWindowManager;
import android.view.WindowManager;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.MainActivity;
import com.ralvaria.hidesoftkeys.immersive.ImmersiveModeService;
import com.ralvaria.hidesoftkeys.notification.NotificationService;
import com.ralvaria.hidesoftkeys.trigger.NavBarService;
import com.ralvaria.hidesoftkeys.util.RootAppUtil.RootContext;
import com.ralvaria.slf.SLF;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Every member is static. State that outlives one call sits in the three volatile fields below,
 * which caller threads and the background tasks started here both read and write.
 */
@SuppressLint("NewApi")
public class NavBarUtils {
    /**
     * Re-entry guard for hideStock19Test. It is set on entry and cleared in that method's finally
     * block, and a call that finds it set returns false without doing anything.
     */
    private static volatile boolean inProgress = false;
    /**
     * Set while a background task restarts SystemUI and writes the wallpaper back, and cleared in
     * a finally block even if that fails. While it is true, saveWallpaper returns at once, so the
     * backup is not rewritten from the wallpaper being restored.
     */
    private static volatile boolean changingWallpaper = false;
    /**
     * Set to the current wall-clock time in milliseconds each time spoofSoftKeys runs.
     */
    private static volatile long spoofTimestamp = 0;

    /**
     * Starts ImmersiveModeService when val is true and stops it otherwise. Stopping a service that
     * is not running does nothing.
     */
    public static void immersiveMode(Context context, boolean val) {
        Intent intent = new Intent(context, ImmersiveModeService.class);
        if (val) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    /**
     * Runs the whole sequence on a new thread and then joins it, so the caller blocks until it
     * finishes, including both 500 ms pauses. The soft_keys_hidden preference is written only
     * after the join returns.
     */
    private static void hidePA(final Context context, final boolean hide, final RootContext root){
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Remounts /system read-write here and back to read-only at the end of run, which
                // brackets the changes in both branches.
                eu.chainfire.libsuperuser.Shell.SU.run("mount -o remount,rw -t yaffs2 /dev/block/mtdblock4 /system");
                if (hide){
                    String PA_SYSUI_DPI = "com.android.systemui.navbar.dpi";
                    // Saves the current navbar dpi so that a later show can put it back. A stored
                    // "0" becomes "100" so that a restore never writes 0. If the read returns null
                    // nothing is saved, and the show branch falls back to its default of "100".
                    String oldVal = PaSystemProxy.getExtended(context, PA_SYSUI_DPI);
                    if (oldVal != null) {
                        if (oldVal.equals("0"))
                            oldVal = "100";
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                                PA_SYSUI_DPI, oldVal).commit();
                    }
                    // Setting the dpi to 0 is followed by a 500 ms pause before the settings
                    // writes below.
                    root.runCommand("paextprop com.android.systemui.navbar.dpi 0");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    PaSystemProxy.putInt(context,  "pie_trigger", 0);
                    // Writes expanded_desktop_state as 2 and then 0, so the value passes through 2
                    // and ends at 0.
                    PaSystemProxy.putInt(context, "expanded_desktop_state", 2);
                    PaSystemProxy.putInt(context, "expanded_desktop_state", 0);
                } else {
                    PaSystemProxy.putInt(context, "expanded_desktop_state", 2);
                    // Restores the dpi saved by the hide branch, or "100" when none was saved.
                    root.runCommand(
                            "paextprop com.android.systemui.navbar.dpi " + PreferenceManager.getDefaultSharedPreferences(context).getString(
                                    "com.android.systemui.navbar.dpi", "100"));
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    PaSystemProxy.putInt(context, "pie_trigger", 1);
                    PaSystemProxy.putInt(context, "expanded_desktop_state", 0);
                }
                eu.chainfire.libsuperuser.Shell.SU.run("mount -o remount,ro -t yaffs2 /dev/block/mtdblock4 /system");
            }
        };

        Thread t = new Thread(task);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                "soft_keys_hidden", hide).commit();
    }

    /**
     * The settings writes sit in one try block. Any exception there is logged and stops the
     * remaining writes, but soft_keys_hidden is still set to hide afterwards.
     */
    private static void hideCM(final Context context, final boolean hide, RootContext root){
        try {
            int expandedDesktopStyle = CmSystemProxy.getInt(context, "expanded_desktop_style", 0);
            // An expanded_desktop_style of 0 is replaced with 1; any other existing style is kept.
            if (expandedDesktopStyle == 0) {
                CmSystemProxy.putInt(context, "expanded_desktop_style", 1);
            }
            // On a PAC ROM the pie menu and trigger are set to the opposite of hide (hide=true
            // gives 0). Otherwise pie_controls is forced to 0 in both directions.
            if (VersionUtil.isPacRom(context)) {
                CmSystemProxy.putInt(context, "pie_menu", hide ? 0 : 1);
                CmSystemProxy.putInt(context, "pie_trigger", hide ? 0 : 1);
            } else {
                CmSystemProxy.putInt(context, "pie_controls", 0);
            }
            CmSystemProxy.putInt(context, "expanded_desktop_state", hide ? 1 : 0);
        } catch (Exception ex) {
            SLF.e("hideCM", ex);
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                "soft_keys_hidden", hide).commit();
    }

    /**
     * Returns a three-valued result: true when the device falls back to the quick bar, false after
     * the incompatibility dialog is shown, and null when the supported path runs.
     */
    private static Boolean hideStock(final Context context, final boolean hide, final RootContext root){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Boolean result = null;

        if (hide) {
            root.runCommand("navbar " + display.getDisplayId() + " 1");
        }
        else {
            root.runCommand("navbar " + display.getDisplayId() + " 0");
        }

        // wait for the backed-up qemu.hw.mainkeys value to become available
        int mainkeysBackup = -1;
        // Polls the backup property up to 50 times, 20 ms apart, which is about one second at
        // most. If the property never appears, mainkeysBackup stays -1.
        for (int i = 0; i < 50; i++) {
            mainkeysBackup = SystemPropertiesProxy.getInt(context, "qemu.hw.mainkeys.backup", -1);
            if (mainkeysBackup != -1) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        boolean hasLegacySystemNavBar = hasLegacySystemNavBar(context);
        // The supported path needs a backup value of exactly 0 and no legacy bar. For example, a
        // value of 1 leads to the quick bar only, while -1 or 2 shows the dialog with that value.
        boolean supportHideSoftKeys = mainkeysBackup == 0 && !hasLegacySystemNavBar;

        if (!supportHideSoftKeys) {
            SLF.d("Unsupported device: " + mainkeysBackup);
            if (mainkeysBackup == 1 && !hasLegacySystemNavBar) {
                showQuickNavBar(context, hide);
                result = true;
            } else {
                MainActivity.showIncompatibleDialog(mainkeysBackup);
                result = false;
            }
        } else {
            SLF.d("Hide navbar: " + hide);
            getSystemUiPid(context);
            // The SystemUI restart and the wallpaper restore run on an AsyncTask, so this method
            // returns before they finish.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    WallpaperManager wllm = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
                    String wd = context.getFilesDir().getAbsolutePath() + "/";

                    try {
                        changingWallpaper = true;
                        eu.chainfire.libsuperuser.Shell.SU.run(wd + "busybox killall com.android.systemui\n" +
                                "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice --user 0 -n com.android.systemui/.SystemUIService\n");
                        // The restore runs only when getWallpaperInfo is null, which means a
                        // static wallpaper is set. A live wallpaper is left alone, and a missing
                        // or unreadable backup is only printed.
                        if (wllm.getWallpaperInfo() == null) {
                            try {
                                InputStream wallpaper = context.openFileInput("wallpaper.backup");
                                if (wallpaper != null) {
                                    wllm.setStream(wallpaper);
                                    wallpaper.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } finally {
                        changingWallpaper = false;
                    }
                    // Spoofing runs after SystemUI has been restarted, and only when the
                    // spoofSoftKeysDetection preference is on.
                    boolean spoofSoftKeys = PreferenceManager.getDefaultSharedPreferences(context)
                            .getBoolean("spoofSoftKeysDetection", false);
                    if (spoofSoftKeys) {
                        spoofSoftKeys(context, true);
                    }
                    return null;
                }
            }.execute();

            // This write happens on the calling thread right away, before the background task
            // completes.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                    "soft_keys_hidden", hide).commit();
        }

        return result;
    }

    /**
     * Returns false only when the recorded state already equals hide. It returns true both when a
     * change is started and when the device shows no navigation bar at all.
     */
    private static boolean hideStock19(final Context context, final boolean hide, final RootContext root, final boolean tryUnlock) {
        SLF.d("hideStock19: " + hide);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        boolean hasNavigationBarDynamic = false;
        try {
            // Asks the window manager over its binder interface whether the display has a
            // navigation bar. A RemoteException is logged and leaves the answer false.
            IWindowManager wm1 = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
            hasNavigationBarDynamic = wm1.hasNavigationBar(display.getDisplayId());
        } catch (RemoteException e) {
            SLF.e("hideStock19", e);
        }

        // Only the first output line is used. An empty or null list leaves result as the empty
        // string.
        List<String> resultList = ProcessUtil.execAsSystemApp(context, true, "getprop qemu.hw.mainkeys|cat", "echo -1|cat");
        String result = "";
        if (resultList != null && resultList.size() > 0) {
            result = resultList.get(0);
        }

        // Only the exact strings "0" and "1" count. For example, "1" marks the bar as present even
        // if the window manager said no, while "" or "-1" leaves the decision to
        // hasNavigationBarDynamic.
        boolean dummyNavigationBar = result.equals("0") || result.equals("1");
        boolean hasLegacySystemNavBar = false;
        boolean supportHideSoftKeys = hasLegacySystemNavBar || hasNavigationBarDynamic || dummyNavigationBar;

        // No bar was detected, so this returns without running any command or touching
        // preferences.
        if (!supportHideSoftKeys) {
            return true;
        } else {
            SLF.d("hideStock19 hasNavBar: " + hasNavigationBarDynamic);
            SLF.d("hideStock19 current status: " + PreferenceManager.getDefaultSharedPreferences(context).getBoolean("soft_keys_hidden", false));
            // A change is made only when hide differs from the recorded soft_keys_hidden state. A
            // repeat request falls through to the else branch.
            if (hide != PreferenceManager.getDefaultSharedPreferences(context).getBoolean("soft_keys_hidden", false)) {
                SLF.d("hideStock19: execute " + hide);
                if (hide) {
                    // Hiding sets qemu.hw.mainkeys to 1 and showing sets it to 0. Both directions
                    // then run the same fds command for this display.
                    ProcessUtil.execAsInit(context, true, "setprop qemu.hw.mainkeys 1");
                    root.runCommand("fds " + display.getDisplayId() + " -1 -1");
                } else {
                    ProcessUtil.execAsInit(context, true, "setprop qemu.hw.mainkeys 0");
                    root.runCommand("fds " + display.getDisplayId() + " -1 -1");
                }
                String wd = context.getFilesDir().getAbsolutePath() + "/";
                // SystemUI is killed and its service restarted as init. The startservice command
                // is then issued once more as the app.
                ProcessUtil.execAsInit(context, true,
                        wd + "busybox killall com.android.systemui",
                        "am startservice --user 0 -n com.android.systemui/.SystemUIService");
                ProcessUtil.execAsApp("am startservice --user 0 -n com.android.systemui/.SystemUIService");
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Same restore as the older path, except that a missing backup file is
                        // logged as a debug message rather than an error.
                        WallpaperManager wllm = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);

                        try {
                            changingWallpaper = true;
                            if (wllm.getWallpaperInfo() == null) {
                                try {
                                    InputStream wallpaper = context.openFileInput("wallpaper.backup");
                                    if (wallpaper != null) {
                                        SLF.d("Restore wallpaper");
                                        wllm.setStream(wallpaper);
                                        wallpaper.close();
                                    }
                                } catch (FileNotFoundException e) {
                                    SLF.d("wallpaper.backup not found.");
                                } catch (Exception e) {
                                    SLF.e("wallpaper", e);
                                }
                            }
                        } finally {
                            changingWallpaper = false;
                        }
                        return null;
                    }
                }.execute();
                // Watches the keyguard for up to 5 seconds, polling every 500 ms. Without
                // tryUnlock the loop stops at the first locked poll. With tryUnlock it runs "un"
                // on each locked poll and stops at the first unlocked poll after that. If the
                // screen is never locked, the loop runs the full 5 seconds.
                new Thread() {
                    @Override
                    public void run() {
                        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        long start = System.currentTimeMillis();
                        boolean lockscreen = false;
                        while (System.currentTimeMillis() - start < 5000) {
                            if (km.inKeyguardRestrictedInputMode()) {
                                lockscreen = true;
                                if (!tryUnlock) {
                                    break;
                                } else {
                                    SLF.d("unlock");
                                    root.runCommand("un");
                                }
                            } else if (lockscreen) {
                                break;
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                        }
                        // When hiding with the spoof preference on, the thread waits one more
                        // second and then sets qemu.hw.mainkeys back to 0. SystemUI has already
                        // restarted while the property read 1.
                        if (hide) {
                            boolean spoofSoftKeys = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("spoofSoftKeysDetection", false);
                            if (spoofSoftKeys) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                                ProcessUtil.execAsInit(context, true, "setprop qemu.hw.mainkeys 0");
                                root.runCommand("fds " + display.getDisplayId() + " -1 -1");
                            }
                        }
                    }
                }.start();
                // The new state is recorded and true returned while the background task and
                // watcher thread may still be running.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                        "soft_keys_hidden", hide).commit();
                return true;
            } else {
                // The state is unchanged, so writing the same value back leaves preferences as
                // they were. Returning false makes hideNavigationBar skip the hideSoftKeys
                // preference.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                        "soft_keys_hidden", hide).commit();
                return false;
            }
        }
    }

    /**
     * Follows the same detection as hideStock19 but runs the commands directly through su. The
     * inProgress flag drops any call that arrives while another is still inside.
     */
    private static boolean hideStock19Test(final Context context, final boolean hide, final RootContext root) {
        if (inProgress) {
            return false;
        }
        try {
            inProgress = true;
            String wd = context.getFilesDir().getAbsolutePath() + "/";

            boolean hasNavigationBarDynamic = false;
            try {
                IWindowManager wm1 = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
                hasNavigationBarDynamic = wm1.hasNavigationBar(Display.DEFAULT_DISPLAY);
            } catch (RemoteException e) {
                SLF.e("hideStock19", e);
            }

            List<String> resultList = eu.chainfire.libsuperuser.Shell.SU.run(new String[]{
                    "getprop qemu.hw.mainkeys",
                    "echo -1"
            });
            String result = "";
            if (resultList != null && resultList.size() > 0) {
                result = resultList.get(0);
            }

            boolean dummyNavigationBar = result.equals("0") || result.equals("1");
            boolean hasLegacySystemNavBar = false;
            boolean supportHideSoftKeys = hasLegacySystemNavBar || hasNavigationBarDynamic || dummyNavigationBar;

            if (!supportHideSoftKeys) {
                // Returning here skips the preference write below, though the finally block still
                // clears inProgress.
                return true;
            } else {
                boolean softKeysHidden = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("soft_keys_hidden", false);
                if (softKeysHidden != hide) {
                    // Hiding runs "n2 0 1" before the SystemUI restart and "n2 0 0" after it.
                    // Showing runs only "n2 0 0". Both end with "un".
                    if (hide) {
                        ToastUtil.showToast(context, "Hide Navigation Bar");
                        SLF.d("hide");
                        eu.chainfire.libsuperuser.Shell.SU.run("setprop qemu.hw.mainkeys 1");
                        root.runCommand("n2 0 1");
                        SLF.d("hide 1");
                        eu.chainfire.libsuperuser.Shell.SU.run(wd + "busybox killall com.android.systemui\n" +
                                "am startservice --user 0 -n com.android.systemui/.SystemUIService\n");
                        SLF.d("hide 2");
                        root.runCommand("n2 0 0");
                        root.runCommand("un");
                        SLF.d("hide 4");
                    } else {
                        ToastUtil.showToast(context, "Show Navigation Bar");
                        eu.chainfire.libsuperuser.Shell.SU.run("setprop qemu.hw.mainkeys 0");
                        root.runCommand("n2 0 0");
                        eu.chainfire.libsuperuser.Shell.SU.run(wd + "busybox killall com.android.systemui\n" +
                                "am startservice --user 0 -n com.android.systemui/.SystemUIService\n");
                        root.runCommand("un");
                    }
                    // Watches the keyguard for up to 3 seconds, polling every 500 ms. It runs "un"
                    // on each locked poll and stops at the first unlocked poll after a lock was
                    // seen.
                    new Thread() {
                        @Override
                        public void run() {
                            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                            long start = System.currentTimeMillis();
                            boolean lockscreen = false;
                            while (System.currentTimeMillis() - start < 3000) {
                                if (km.inKeyguardRestrictedInputMode()) {
                                    lockscreen = true;
                                    SLF.d("unlock");
                                    root.runCommand("un");
                                } else if (lockscreen) {
                                    break;
                                }
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    }.start();
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // "un" runs both before and after the wallpaper restore in this task.
                            root.runCommand("un");
                            WallpaperManager wllm = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);

                            try {
                                changingWallpaper = true;
                                if (wllm.getWallpaperInfo() == null) {
                                    try {
                                        InputStream wallpaper = context.openFileInput("wallpaper.backup");
                                        if (wallpaper != null) {
                                            SLF.d("Restore wallpaper");
                                            wllm.setStream(wallpaper);
                                            wallpaper.close();
                                        }
                                    } catch (FileNotFoundException e) {
                                        SLF.d("wallpaper.backup not found.");
                                    } catch (Exception e) {
                                        SLF.e("wallpaper", e);
                                    }
                                }
                            } finally {
                                changingWallpaper = false;
                            }
                            root.runCommand("un");
                            return null;
                        }
                    }.execute();
                }
            }

            // Reached both after a change and when the state already matched, so soft_keys_hidden
            // is set to hide in both cases.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                    "soft_keys_hidden", hide).commit();
            return true;
        } finally {
            inProgress = false;
        }
    }

    /**
     * Starts or stops the quick bar on the calling thread first, then runs hideNavigationBar with
     * tryUnlock set on an AsyncTask. task.get() makes the caller wait for that task to finish.
     */
    public static void hideNavigationBarAsync(final Context context, final boolean hide, final boolean hideStatusBar) {
        showQuickNavBar(context, hide);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Exceptions from hideNavigationBar are caught and logged inside the task, so
                // get() sees them only as a normal completion.
                try {
                    hideNavigationBar(context, hide, hideStatusBar, true);
                } catch (Exception e) {
                    SLF.e("hideSoftKeys", e);
                }
                return null;
            }
        };
        task.execute();
        try {
            task.get();
        } catch (InterruptedException e) {
            SLF.e("hideSoftKeys", e);
        } catch (ExecutionException e) {
            SLF.e("hideSoftKeys", e);
        }
    }

    // Runs on current thread
    public synchronized static boolean hideNavigationBar(final Context context, final boolean hide, final boolean hideStatusBar,
                                            final boolean tryUnlock) {
        // The method is synchronized on the class, so concurrent callers run one at a time.
        try {
            RootContext root = RootAppUtil.getRootContext(context);
            // With attempt_hide_soft_keys off, the method returns true at once, except for a show
            // request while soft_keys_hidden is true. For example, hide=false with hidden=true
            // continues so the bar comes back, while hide=true returns immediately. The finally
            // block still runs on this early return.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("attempt_hide_soft_keys", true)
                    && (hide || !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("soft_keys_hidden", false))) {
                return true;
            }
            // The ParanoidAndroid and CyanogenMod paths apply only before KitKat. Everything else,
            // including those ROMs on KitKat or later, takes the stock path.
            if (VersionUtil.isParanoidAndroid(context) && !VersionUtil.isKitKat()) {
                hidePA(context, hide, root);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hideSoftKeys", hide).commit();
                showQuickNavBar(context, hide);
            } else if (VersionUtil.isCyanogenMod(context) && !VersionUtil.isKitKat()) {
                hideCM(context, hide, root);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hideSoftKeys", hide).commit();
                showQuickNavBar(context, hide);
            } else {
                // Here hideSoftKeys is written only when hideStock19 returns true. The quick bar
                // and notification switch are updated either way.
                boolean result = hideStock19(context, hide, root, tryUnlock);
                if (result) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hideSoftKeys", hide).commit();
                }
                showQuickNavBar(context, hide);
                return result;
            }
            return true;
        } finally {
            // Runs on every exit, including the early return and any exception. On Lollipop and
            // later, policy_control becomes "immersive.full=*" only when both hide and
            // hideStatusBar are true; every other combination clears it to "". Writing
            // Settings.Global needs the WRITE_SECURE_SETTINGS permission, so a refusal is caught
            // and logged.
            if (VersionUtil.isLollipop()) {
                try {
                    if (hide && hideStatusBar) {
                        Settings.Global.putString(context.getContentResolver(), "policy_control", "immersive.full=*");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hideStatusBar", true).commit();
                    } else {
                        Settings.Global.putString(context.getContentResolver(), "policy_control", "");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hideStatusBar", false).commit();
                    }
                } catch (Exception ex) {
                    SLF.e("policy_control", ex);
                }

            } else {
                if (hide && hideStatusBar) {
                    ToastUtil.showToast(context, "This mode requires Lollipop or newer Android version");
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private static boolean getExpandedDesktopState(ContentResolver cr) {
        // Treats any non-empty policy_control value as expanded desktop being on. Both null and ""
        // count as off.
        String policyControl = Settings.Global.getString(cr, "policy_control");
        return (policyControl != null && !policyControl.isEmpty());
    }

    private static void showQuickNavBar(final Context context, final boolean hide) {
        SLF.d("showQuickNavBar: " + hide);
        // On hide, the quick-bar service starts unless the navigation_mode preference is "NONE"
        // and the quick bar is premium. For example, mode "NONE" without premium still starts it.
        // On show, the service is stopped without any condition.
        if (hide) {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getString("navigation_mode", "QUICK_BAR").equals("NONE")
                    || !VersionUtil.isQuickBarPremium(context)) {
                context.startService(new Intent(context, NavBarService.class));
            }
        } else {
            context.stopService(new Intent(context, NavBarService.class));
        }

        // The notification switch is updated in both directions.
        NotificationService.updateSwitch(context, hide);
    }

    /**
     * Returns the process id of the running SystemUIService, found by its class name among all
     * running services. It returns -1 when that service is absent, when the service list is null,
     * or on any exception.
     */
    private static int getSystemUiPid(final Context context) {
        try {
            ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            if (manager != null) {
                List<ActivityManager.RunningServiceInfo> serviceInfos = manager.getRunningServices(Integer.MAX_VALUE);
                if (serviceInfos != null) {
                    for (ActivityManager.RunningServiceInfo service : serviceInfos) {
                        String name = service.service.getClassName();

                        if ("com.android.systemui.SystemUIService".equals(name)) {
                            return service.pid;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SLF.e("Could not get status bar pid", e);
        }
        return -1;
    }

    /**
     * A null drawable writes nothing. A BitmapDrawable's bitmap is used directly, and any other
     * drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size. A drawable with no
     * intrinsic size reports -1, so createBitmap throws, and saveWallpaper's catch block logs
     * that.
     */
    private static void convertToStream(Drawable drawable, OutputStream os) {
        if (drawable != null) {
            final Bitmap bitmap;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }

            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
        }
    }

    /**
     * Sets qemu.hw.mainkeys to 0 as the system app and then runs the same fds command used after
     * each hide or show, with a fresh root context.
     */
    public static void spoofSoftKeys(final Context context, final boolean spoof) {
        ToastUtil.showToast(context, "spoof");
        spoofTimestamp = System.currentTimeMillis();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        ProcessUtil.execAsSystemApp(context, "setprop qemu.hw.mainkeys 0");
        RootContext root = RootAppUtil.getRootContext(context);
        root.runCommand("fds " + display.getDisplayId() + " -1 -1");
    }

    /**
     * Applies only below Jelly Bean; later versions return false. It converts the screen's shorter
     * side to dp using the device density, read through reflection, and uses 160 if that read
     * fails. For example, 800x1280 pixels at density 160 gives 800 dp and returns true, while the
     * same size at density 240 gives 533 dp and returns false.
     */
    private static boolean hasLegacySystemNavBar(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            int shortSize = Math.min(width, height);
            int deviceDensity = DisplayMetrics.DENSITY_DEFAULT;
            try {
                Method m = DisplayMetrics.class.getDeclaredMethod("getDeviceDensity");
                m.setAccessible(true);
                // getDeviceDensity is static, so the receiver passed to invoke is ignored.
                deviceDensity = (Integer) m.invoke(DisplayMetrics.class);
            } catch (Exception e) {
                SLF.e("deviceDencity", e);
            }
            int shortSizeDp = shortSize * DisplayMetrics.DENSITY_DEFAULT / deviceDensity;
            boolean isXLargeScreen = shortSizeDp >= 600;
            boolean isXXLargeScreen = shortSizeDp >= 720;
            return isXLargeScreen && isXXLargeScreen;
        } else {
            return false;
        }
    }

    public static void saveWallpaper(final Context context) {
        // Returns without saving while a restore is in progress, and on ParanoidAndroid or
        // CyanogenMod ROMs, whose paths restore no wallpaper.
        if (changingWallpaper
                || VersionUtil.isCyanogenMod(context)
                || VersionUtil.isParanoidAndroid(context)) {
            return;
        }
        String wd = context.getFilesDir().getAbsolutePath() + "/";
        WallpaperManager wllm = WallpaperManager.getInstance(context);

        try {
            // Only a static wallpaper is backed up. When peekDrawable returns null, the existing
            // backup file is left as it was.
            if (wllm.getWallpaperInfo() == null) {
                SLF.d("saveWallpaper");
                Drawable wallpaper = wllm.peekDrawable();
                SLF.d("got wallpaper: " + (wallpaper != null));
                if (wallpaper != null) {
                    // The backup file is opened in private mode, which overwrites any previous
                    // copy, and try-with-resources closes it after the PNG is written.
                    try (OutputStream os = context.openFileOutput("wallpaper.backup", Context.MODE_PRIVATE)) {
                        convertToStream(wallpaper, os);
                    }
                }
            }
        } catch (Exception e) {
            SLF.e("Save wallpaper", e);
        } finally {
            // Releases the wallpaper bitmap that WallpaperManager cached during the peek, whether
            // or not the save succeeded.
            wllm.forgetLoadedWallpaper();
        }
    }
}
