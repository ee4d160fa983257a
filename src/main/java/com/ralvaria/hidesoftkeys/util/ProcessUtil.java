/*
 * Runs shell commands as root through long-lived su shells kept in static fields, and sends key
 * and input-pause commands to a remote helper through RootAppUtil's RootContext. init opens the
 * system-app shell, checks its id output for uid=0, and only then opens the plain su shell used by
 * execAsInit; destroy closes both, and the exec methods call init first so a dropped shell is
 * reopened on the next call. Readers such as killall, getWindowPolicyStatus, getFileAsString and
 * updateInputState wrap a command in startOutputRecording and stopOutputRecording and read lines
 * until a timed read returns null. Many methods synchronize on the class, so these shells are used
 * by one such thread at a time.
 */
package com.ralvaria.hidesoftkeys.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.RootAvailableTask;
import com.ralvaria.hidesoftkeys.util.RootAppUtil.RootContext;
import com.ralvaria.slf.SLF;

import eu.chainfire.libsuperuser.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ProcessUtil {

    public static final String SU_CMD = "su";
    private static final String SUPERSU_SYSTEM_APP_SHELL_CMD = "su -cn u:r:system_app:s0";
    private static final String SUPERSU_INIT_SHELL_CMD = "su -cn u:r:init_shell:s0";
    /**
     * Opened by init; reset to null when root is refused, when an exec through it throws, or by
     * destroy.
     */
    private static Shell systemAppShell;
    /**
     * Created by init only after uid=0 is confirmed, so execAsInit depends on a successful init.
     */
    private static Shell initRootShell;
    private static Shell recentAppShell;
    /**
     * Created lazily by updateInputState below Lollipop and not closed by destroy.
     */
    private static Shell keyboardShell;
    /**
     * Set to "undefined" before the probe, so a failed probe keeps that value and is not retried.
     */
    private static volatile String suVersion;
    private static volatile String systemAppShellCmd;
    private static Boolean rootAvailable;
    private static boolean launchPadStarted;
    /**
     * Mirrors the last pauseEvents value sent by setConsumeEvents; the key methods switch the
     * pause to 0 around each injected key and back to 1 afterwards when it is set.
     */
    private static boolean consumeEvents = false;

    /**
     * Runs su once, has it store the output of su -v in the su_version system property, waits for
     * that su process to end, then reads the property back through SystemPropertiesProxy.
     */
    static synchronized private String getSuVersion(Context context) {
        if (suVersion == null) {
            try {
                suVersion = "undefined";
                Process p = Runtime.getRuntime().exec(SU_CMD);
                // The trailing exit ends the su process, which is what lets waitFor return.
                byte[] cmd = ("setprop su_version \"$(su -v)\"\nexit\n").getBytes();
                p.getOutputStream().write(cmd);
                // The stream may be buffered (it is on a desktop JVM): without a flush su never
                // sees the commands and waitFor never returns.
                p.getOutputStream().flush();
                p.waitFor();
                suVersion = SystemPropertiesProxy.get(context, "su_version");
                SLF.d("su_version: " + suVersion);
            } catch (IOException | InterruptedException e) {
                // nothing to do
            }
        }
        return suVersion;
    }

    /**
     * Picks the command for system-app shells: if the su version text contains SUPERSU, the su
     * call that requests the system_app SELinux context, otherwise plain su. The choice is cached,
     * so the su probe runs at most once.
     */
    static synchronized public String getSystemAppShellCmd(Context context) {
        if (systemAppShellCmd == null) {
            String suVersion = getSuVersion(context);
            if (suVersion != null && suVersion.contains("SUPERSU")) {
                systemAppShellCmd = SUPERSU_SYSTEM_APP_SHELL_CMD;
            } else {
                systemAppShellCmd = SU_CMD;
            }
        }
        return systemAppShellCmd;
    }

    /**
     * Returns true when the shell already exists or was just opened and reported root. rootGranted
     * starts true, so later calls after a success return true without checking again. Below
     * Lollipop plain su is used for the system-app shell.
     */
    static synchronized public boolean init(Context context) {
        boolean rootGranted = true;
        Debug.setDebug(false);

        if (systemAppShell == null) {
            SLF.v("ProcessUtil init");
            try {
                if (VersionUtil.isLollipop()) {
                    systemAppShell = new Shell(getSystemAppShellCmd(context));
                } else {
                    systemAppShell = new Shell(SU_CMD);
                }
                List<String> result = systemAppShell.execAndJoin(context, "id");
                boolean exitSu = false;
                if (result != null && !result.isEmpty()) {
                    // Only the first output line is checked: "uid=0(root) gid=0(root)" passes,
                    // "uid=2000(shell) ..." fails.
                    if (result.get(0).contains("uid=0")) {
                        rootGranted = true;
                        initRootShell = new Shell(SU_CMD);
                        SLF.d(result.toString());
                        SLF.d("Root Access Granted");
                    } else {
                        rootGranted = false;
                        exitSu = true;
                        SLF.d("Root Access Rejected: " + result.toString());
                    }
                } else {
                    rootGranted = false;
                    exitSu = true;
                    SLF.d("Can't get Root Access or Root Access denied by user");
                }

                // On refusal the shell is told to exit and the field cleared, so the next init
                // tries again from scratch.
                if (exitSu) {
                    systemAppShell.exec(context, "exit");
                    systemAppShell = null;
                }
            } catch (Exception e) {
                rootGranted = false;
                systemAppShell = null;
                SLF.d("Root access rejected [" + e.getClass().getName() + "] : " + e.getMessage());
            }
        }
        return rootGranted;
    }

    /**
     * With waitEnd it returns the shell's joined output, otherwise it sends the command and
     * returns null. init's result is ignored here: if root was refused the shell is null, the call
     * throws, and the catch destroys both shells and returns null.
     */
    static synchronized public List<String> execAsSystemApp(Context context, boolean waitEnd, String... cmd) {
        try {
            ProcessUtil.init(context);
            if (waitEnd) {
                return systemAppShell.execAndJoin(context, cmd);
            } else {
                systemAppShell.exec(context, cmd);
                return null;
            }
        } catch (Exception e) {
            destroy(null);
            SLF.e("execAsSystemApp:" + Arrays.asList(cmd), e);
            return null;
        }
    }

    /**
     * Same as the system-app variant, but through the plain su shell created by init.
     */
    static synchronized public List<String> execAsInit(Context context, boolean waitEnd, String... cmd) {
        try {
            ProcessUtil.init(context);
            if (waitEnd) {
                return initRootShell.execAndJoin(context, cmd);
            } else {
                initRootShell.exec(context, cmd);
                return null;
            }
        } catch (Exception e) {
            destroy(null);
            SLF.e("execAsInit:" + Arrays.asList(cmd), e);
            return null;
        }
    }

    /**
     * Unlike the waitEnd overload, skips the command entirely when init reports no root.
     */
    static synchronized public void execAsSystemApp(Context context, String... cmd) {
        try {
            if (ProcessUtil.init(context)) {
                systemAppShell.exec(context, cmd);
            }
        } catch (Exception e) {
            SLF.e("execAsSystemApp:" + Arrays.asList(cmd), e);
            destroy(null);
        }
    }

    /**
     * Skips the command when init reports no root; a thrown error destroys both shells.
     */
    static synchronized public void execAsInit(Context context, String... cmd) {
        try {
            if (ProcessUtil.init(context)) {
                initRootShell.exec(context, cmd);
            }
        } catch (Exception e) {
            SLF.e("execAsInit:" + Arrays.asList(cmd), e);
            destroy(null);
        }
    }

    /**
     * Runs cmd as the app's own user without su and blocks until it ends; true means it ran, since
     * the exit code is not checked.
     */
    static synchronized public boolean execAsApp(String cmd) {
        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            proc.waitFor();
            return true;
        } catch (Exception e) {
            SLF.e("exec", e);
            return false;
        }
    }

    /**
     * cmd goes straight after getBBPath's trailing space, so it should be an applet and its
     * arguments, e.g. "mkfifo p" becomes "<filesDir>/busybox mkfifo p".
     */
    public static void execAsBusyBox(Context context, String cmd) {
        execAsInit(context, getBBPath(context) + cmd);
    }

    /**
     * Input events are released only when a context is given, so the destroy(null) calls from
     * failing exec paths leave consumeEvents unchanged.
     */
    static synchronized public void destroy(Context context) {
        SLF.v("ProcessUtil destroy");
        if (systemAppShell != null) {
            systemAppShell.destroy(context);
            systemAppShell = null;
        }
        if (initRootShell != null) {
            initRootShell.destroy(context);
            initRootShell = null;
        }
        if (consumeEvents && context != null) {
            setConsumeEvents(context, false);
        }
    }

    public static boolean isAdbEnabled(Context context) {
        return true;
    }

    /**
     * Reads the secure ADB_ENABLED setting; only the exact string "1" counts, and a missing
     * setting gives false.
     */
    public static boolean isAdbEnabled2(Context context) {
        String val = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ADB_ENABLED);
        return val != null && val.equals("1");
    }

    /**
     * Sends the key to the remote helper as "keycode N"; for the three listed models it uses the
     * shell's input keyevent command instead. Returns false only when an exception escapes.
     */
    static synchronized public boolean execKeyEvent(Context context, int keyCode) {
        try {
            RootContext rootCtx = RootAppUtil.getRootContext(context);
            if (consumeEvents) {
                rootCtx.runCommand("pauseEvents 0");
            }
            if (Build.MODEL.equals("GT-N5100")
                    || Build.MODEL.equals("GT-N5110")
                    || Build.MODEL.equals("GT-N5120")) {
                execAsSystemApp(context, "input keyevent " + keyCode);
            } else {
                rootCtx.runCommand("keycode " + keyCode);
            }
            if (consumeEvents) {
                rootCtx.runCommand("pauseEvents 1");
            }
            return true;
        } catch (Exception e) {
            SLF.e("ProcessUtil.execKeyEvent", e);
            return false;
        }
    }

    /**
     * Does nothing unless join is set and init finds root, so the shell exists before recording
     * starts.
     */
    public static synchronized void execKeyEvent(Context context, int keyCode, boolean join) {
        if (join && ProcessUtil.init(context)) {
            systemAppShell.startOutputRecording();
            execKeyEvent(context, keyCode);
            systemAppShell.stopOutputRecording(true);
        }
    }

    /**
     * Presses all keys in order, holds them one second, then releases them in the same order: for
     * (A, B) it sends keycodedown A, keycodedown B, sleeps, then keycodeup A, keycodeup B. An
     * interrupted sleep returns false before any up command is sent.
     */
    static synchronized public boolean execLongKeyEvent(Context context, int... keyCodes) {
        try {
            RootContext rootCtx = RootAppUtil.getRootContext(context);
            if (consumeEvents) {
                rootCtx.runCommand("pauseEvents 0");
            }
            for (int keyCode : keyCodes) {
                rootCtx.runCommand("keycodedown " + keyCode);
            }
            Thread.sleep(1000);
            for (int keyCode : keyCodes) {
                rootCtx.runCommand("keycodeup " + keyCode);
            }
            if (consumeEvents) {
                rootCtx.runCommand("pauseEvents 1");
            }
            return true;
        } catch (Exception e) {
            SLF.e("ProcessUtil.execKeyEvent", e);
            return false;
        }
    }

    /**
     * Sends "keycodemeta key meta" to the remote helper, with the same pause handling as
     * execKeyEvent.
     */
    public static synchronized boolean execKeyEventMeta(int keyCode, int meta, Context context) {
        try {
            RootContext rootCtx = RootAppUtil.getRootContext(context);
            if (ProcessUtil.isConsumeEvents()) {
                rootCtx.runCommand("pauseEvents 0");
            }
            rootCtx.runCommand("keycodemeta " + keyCode + " " + meta);
            if (ProcessUtil.isConsumeEvents()) {
                rootCtx.runCommand("pauseEvents 1");
            }
            return true;
        } catch (Exception e) {
            SLF.e("ProcessUtil.execKeyEventMask", e);
            return false;
        }
    }

    // consume (non-zero) or release (zero) input events
    public static synchronized void setConsumeEvents(Context context, boolean consume) {
        try {
            SLF.raw("raw consume: " + consume);
            RootContext rootCtx = RootAppUtil.getRootContext(context);
            rootCtx.runCommand("pauseEvents " + (consume ? "1" : "0"));
            consumeEvents = consume;
        } catch (Exception e) {
            SLF.e("ProcessUtil.execKeyEvent", e);
        }
    }

    public static synchronized boolean isConsumeEvents() {
        return consumeEvents;
    }

    static public void setLaunchPadStarted(boolean started) {
        launchPadStarted = started;
    }

    static public boolean isLaunchPadStarted() {
        return launchPadStarted;
    }

    static public void captureEvents(Activity activity, boolean capture, String path) {
    }

    /**
     * Returns the busybox binary in the app's files directory followed by a space, so callers
     * append an applet and its arguments directly.
     */
    public static String getBBPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/busybox ";
    }

    // Busybox grep below API 18
    public static String getGrepPath(Context context) {
        String grepPath;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            grepPath = getBBPath(context);
        } else {
            // The empty prefix makes the callers' "grep" resolve through the shell's PATH.
            grepPath = "";
        }
        return grepPath;
    }

    /**
     * Turns the process environment into NAME=value strings, the form Runtime.exec accepts for
     * envp.
     */
    private static String[] getEnvp() {
        List<String> envlist = new ArrayList<String>();
        Map<String, String> env = System.getenv();
        for (String envName : env.keySet()) {
            envlist.add(envName + "=" + env.get(envName));
        }
        return envlist.toArray(new String[0]);
    }

    /**
     * Below API 18 hands the pattern to pkill; from 18 up it lists processes with ps piped into
     * grep and sends kill -9 to the PID on each output line. Does nothing from 18 up when init did
     * not open the plain su shell.
     */
    static public void killall(Context context, String category) {
        ProcessUtil.init(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            execAsSystemApp(context, getBBPath(context) + "busybox pkill " + category);
        } else {
            try {
                if (initRootShell == null) {
                    return;
                }
                // Splitting on single spaces turns runs of spaces into empty tokens, which the
                // inner loop skips.
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
                initRootShell.startOutputRecording();
                execAsInit(context, "ps|" + getGrepPath(context) + "grep " + category);

                while (true) {
                    // Reading ends at the first one-second gap in output, which is taken as the
                    // end of the listing.
                    String line = initRootShell.getOutputLine(1000);
                    if (line == null) {
                        break;
                    }
                    try {
                        SLF.v("killall: " + line);
                        splitter.setString(line);
                        // Drops the first column, the user in ps output, so for "root    1234 1
                        // ..." the empty tokens are skipped and 1234 is killed.
                        splitter.next();
                        while (splitter.hasNext()) {
                            String lpid = splitter.next();
                            if (lpid.length() > 0) {
                                int pid = Integer.parseInt(lpid);
                                SLF.v("killproc: " + pid);
                                execAsInit(context, "kill -9 " + pid);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        SLF.e("killall", e);
                    }
                }
            } catch (Exception e) {
                SLF.e("killall", e);
            } finally {
                // Stops recording after errors too, so it is not left on for later commands on
                // this shell.
                if (initRootShell != null) {
                    initRootShell.stopOutputRecording(false);
                }
            }
        }
    }

    /**
     * Filled by updateInputState. Either setter refreshes the timestamp, so it marks the latest
     * update of any field.
     */
    public static class InputState {
        private volatile boolean keyboardVisible;
        private volatile String currentApp;
        private long timestamp;

        public boolean isKeyboardVisible() {
            return keyboardVisible;
        }

        public void setKeyboardVisible(boolean keyboardVisible) {
            this.keyboardVisible = keyboardVisible;
            timestamp = System.currentTimeMillis();
        }

        public String getCurrentApp() {
            return currentApp;
        }

        public void setCurrentApp(String currentApp) {
            this.currentApp = currentApp;
            timestamp = System.currentTimeMillis();
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    @SuppressLint("InlinedApi")
    public static WindowPolicyStatus getWindowPolicyStatus(Context context) {
        WindowPolicyStatus status = new WindowPolicyStatus();
        if (VersionUtil.useImmersiveMode(context) || systemAppShell == null) {
            return status;
        }
        try {
            systemAppShell.startOutputRecording();
            execAsSystemApp(context, "dumpsys window policy|cat");
            while (true) {
                String line = systemAppShell.getOutputLine(1000);
                if (line == null) {
                    break;
                }
                if (line.contains("mTopIsFullscreen=true")) {
                    status.setFullScreen(true);
                }

                if (line.contains("mLastFocusNeedsMenu=true")) {
                    status.setMenuVisible(true);
                }
            }
        } catch (Exception e) {
            SLF.e("getWindowPolicyStatus", e);
        } finally {
            try {
                if (systemAppShell != null) {
                    systemAppShell.stopOutputRecording(false);
                }
            } catch (Exception ignored) {
            }
        }
        return status;
    }

    /**
     * Both fields are reset first, so without su or on any error the caller sees the keyboard
     * hidden and no current app, with a fresh timestamp.
     */
    public static synchronized void updateInputState(Context context, InputState inputState) {
        inputState.setKeyboardVisible(false);
        inputState.setCurrentApp(null);
        if (!RootAvailableTask.isSuAvailable()) {
            return;
        }

        if (VersionUtil.isLollipop()) {
            try {
                List<String> ret;
                ret = RootAppUtil.getRootContext(context).runCommandWithOutput("iskeyboardvisible");
                // Any first line other than "0" counts as visible; empty output counts as hidden.
                inputState.setKeyboardVisible(!ret.isEmpty() && !ret.get(0).equals("0"));

                ret = RootAppUtil.getRootContext(context).runCommandWithOutput("getrecenttasks 1 2 0");
                if (!ret.isEmpty()) {
                    // The text after the first colon is parsed as an intent URI and its
                    // component's package becomes the current app; with no colon indexOf gives -1
                    // and the whole line is parsed. An intent without a component throws into the
                    // catch, leaving currentApp null.
                    String recentStr = ret.get(0);
                    int pos = recentStr.indexOf(':');
                    Intent recent = Intent.parseUri(recentStr.substring(pos + 1), 0);
                    inputState.setCurrentApp(recent.getComponent().getPackageName());
                }
            } catch (Exception e) {
                SLF.e("updateInputState", e);
            }
        } else {
            try {
                if (keyboardShell == null) {
                    keyboardShell = new Shell(SU_CMD);
                }
                keyboardShell.startOutputRecording();
                // grep keeps only the lines holding mShowInputRequested or fieldId from the input
                // method dump.
                String command = "dumpsys input_method" +
                        "|cat" +
                        "|" + getGrepPath(context) + "grep -e mShowInputRequested" +
                        " -e fieldId";
                keyboardShell.exec(context, command);

                while (true) {
                    String line = keyboardShell.getOutputLine(2000);
                    if (line == null) {
                        break;
                    }
                    if (line.contains("mShowInputRequested=true")) {
                        inputState.setKeyboardVisible(true);
                    } else {
                        int pos = line.indexOf("packageName=");
                        if (pos >= 0) {
                            int pos2 = line.indexOf(' ', pos);
                            // 12 is the length of "packageName=", so "... packageName=com.x.y
                            // fieldId=5" gives com.x.y; with no space after the name, indexOf
                            // returns -1, substring throws, and the catch ends the loop.
                            inputState.setCurrentApp(line.substring(pos + 12, pos2));
                        }
                    }
                }
            } catch (Exception e) {
                SLF.e("updateInputState", e);
            } finally {
                try {
                    if (keyboardShell != null) {
                        keyboardShell.stopOutputRecording(true);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void execAsStatusBarRoot(String command) {
    }

    public static boolean isNotificationPanelVisible(Context context) {
        return false;
    }

    /**
     * Reads a file as root through cat in the system-app shell, joining lines with newlines and no
     * trailing one, so an empty file gives "". Returns null when the shell was never opened or an
     * error occurs; reading stops at the first one-second gap.
     */
    public static String getFileAsString(Context context, String path) {
        if (systemAppShell == null) {
            return null;
        }
        String content = null;
        try {
            systemAppShell.startOutputRecording();
            execAsSystemApp(context, "cat " + path);
            StringBuilder sb = new StringBuilder();

            while (true) {
                String line = systemAppShell.getOutputLine(1000);
                if (line == null) {
                    break;
                }
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            content = sb.toString();
        } catch (Exception e) {
            SLF.e("getWindowPolicyStatus", e);
        } finally {
            try {
                if (systemAppShell != null) {
                    systemAppShell.stopOutputRecording(false);
                }
            } catch (Exception ignored) {
            }
        }
        return content;
    }

}
