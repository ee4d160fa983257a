/*
 * Reads and writes integer values in the platform's system settings table by reflectively calling
 * the static getInt, putInt and putIntForUser methods on the nested System class of
 * android.provider.Settings. Each public method first opens and closes the Settings APK as a
 * DexFile through getSettingsDexFile, so on a device where that file is missing the call stops
 * there with an IOException. Every failure except IllegalArgumentException is printed and
 * swallowed: writes then do nothing and getInt returns its default.
 */
package com.ralvaria.hidesoftkeys.util;

import android.content.ContentResolver;
import android.content.Context;

import com.ralvaria.gc.util.VersionUtil;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Class to write to Settings DB internal to CM Settings
 *
 */
public class CmSystemProxy {
    public static final String EXPANDED_DESKTOP_STATE = "expanded_desktop_state";
    public static final String EXPANDED_DESKTOP_STYLE = "expanded_desktop_style";
    private static final String KEY_EXPANDED_DESKTOP_NO_NAVBAR = "expanded_desktop_no_navbar";

    public static final String PIE_CONTROLS = "pie_controls";

    public static final String PAC_PIE_MENU = "pie_menu";
    public static final String PAC_PIE_TRIGGER = "pie_trigger";

    /**
     * Passed as the user id argument of putIntForUser, so the write goes to the user this value
     * names rather than to one chosen by the caller.
     */
    public static final int USER_CURRENT = -2;

    private CmSystemProxy() {
    }

    /**
     * Write int to system database compatible with the KitKat per-user database
     * @throws IllegalArgumentException rethrown if the reflective call rejects its arguments
     */
    public static void putIntForUser(Context context, String key, int val) throws IllegalArgumentException {
        try {
            // Opening the APK only checks that it can be read as a dex file; it is closed at once,
            // and the classes below are still resolved by Class.forName through this class's own
            // loader.
            getSettingsDexFile().close();

            context.getClassLoader();
            Class<?> settingsClass = Class.forName("android.provider.Settings");
            Class systemSettingsClass = null;
            // Picks the nested class whose simple name is System; the loop stops at the first
            // match.
            for (Class tempClass : settingsClass.getDeclaredClasses()) {
                if (tempClass.getSimpleName().equals("System")) {
                    systemSettingsClass = tempClass;
                    break;
                }
            }

            Class[] paramTypes = new Class[4];
            paramTypes[0] = ContentResolver.class;
            paramTypes[1] = String.class;
            paramTypes[2] = Integer.TYPE;
            paramTypes[3] = Integer.TYPE;
            // getMethod finds only public methods and must match the exact parameter list
            // (ContentResolver, String, int, int).
            Method m = systemSettingsClass.getMethod("putIntForUser", paramTypes);
            Object[] args = new Object[4];
            args[0] = context.getContentResolver();
            args[1] = key;
            args[2] = val;
            args[3] = USER_CURRENT;

            // The target method is static, so invoke ignores the receiver; an exception thrown
            // inside the settings call arrives wrapped in InvocationTargetException and is
            // swallowed by the generic catch below.
            m.invoke(systemSettingsClass, args);

        } catch (IllegalArgumentException iAE) {
            // Rethrown so callers can tell an argument mismatch apart from the file and reflection
            // failures that are only logged.
            throw iAE;
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Follows the same reflective path as putIntForUser but calls the three-argument putInt, so no
     * user id is passed.
     */
    public static void putInt(Context context, String key, int val) throws IllegalArgumentException {
        try {
            getSettingsDexFile().close();

            context.getClassLoader();
            Class<?> settingsClass = Class.forName("android.provider.Settings");
            Class systemSettingsClass = null;
            for (Class tempClass : settingsClass.getDeclaredClasses()) {
                if (tempClass.getSimpleName().equals("System")) {
                    systemSettingsClass = tempClass;
                    break;
                }
            }

            Class[] paramTypes = new Class[3];
            paramTypes[0] = ContentResolver.class;
            paramTypes[1] = String.class;
            paramTypes[2] = Integer.TYPE;
            Method m = systemSettingsClass.getMethod("putInt", paramTypes);
            Object[] args = new Object[3];
            args[0] = context.getContentResolver();
            args[1] = key;
            args[2] = val;

            m.invoke(systemSettingsClass, args);

        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Returns an open DexFile that the caller must close; the priv-app path is used when
     * VersionUtil.isKitKat() is true and the app path otherwise, and a missing file throws
     * IOException.
     */
    private static DexFile getSettingsDexFile() throws IOException {
        DexFile df;
        if(VersionUtil.isKitKat()) {
            df = new DexFile(new File("/system/priv-app/Settings.apk"));
        } else {
            df = new DexFile(new File("/system/app/Settings.apk"));
        }
        return df;
    }

    public static int getInt(Context context, String key, int defaultVal) throws IllegalArgumentException {
        // Stays defaultVal if any step fails with something other than
        // IllegalArgumentException.
        int v = defaultVal;
        try {
            getSettingsDexFile().close();

            context.getClassLoader();
            Class<?> settingsClass = Class.forName("android.provider.Settings");
            Class systemSettingsClass = null;
            for (Class tempClass : settingsClass.getDeclaredClasses()) {
                if (tempClass.getSimpleName().equals("System")) {
                    systemSettingsClass = tempClass;
                    break;
                }
            }

            Class[] paramTypes = new Class[3];
            paramTypes[0] = ContentResolver.class;
            paramTypes[1] = String.class;
            paramTypes[2] = Integer.TYPE;
            Method m = systemSettingsClass.getMethod("getInt", paramTypes);
            Object[] args = new Object[3];
            args[0] = context.getContentResolver();
            args[1] = key;
            args[2] = defaultVal;

            // The boxed Integer from invoke is unboxed into v; when the key is absent, the
            // platform getInt returns the defaultVal passed in args[2].
            v = (Integer) m.invoke(systemSettingsClass, args);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception x) {
            x.printStackTrace();
        }
        return v;
    }

}
