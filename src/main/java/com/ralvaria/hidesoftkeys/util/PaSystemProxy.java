/*
 * Reads and writes system settings on a ParanoidAndroid build through reflection. putInt and
 * getInt call the static methods of the nested System class of android.provider.Settings, while
 * putExtended and getExtended call setHybridProperty and getProperty on build-specific utility
 * classes. Each method first opens and closes an APK from /system/app as a DexFile, so a missing
 * APK ends the call there. Only IllegalArgumentException reaches the caller; every other failure
 * is printed, leaving writes undone and reads at their default or null.
 */
package com.ralvaria.hidesoftkeys.util;

import android.content.ContentResolver;
import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Class to write to Settings DB internal to ParanoidAndroid Settings
 */
public class PaSystemProxy {

    private PaSystemProxy() {
    }

    /**
     * Write int to system database
     *
     * @throws IllegalArgumentException rethrown if the reflective call rejects its arguments
     */
    public static void putInt(Context context, String key, int val) throws IllegalArgumentException {
        try {
            // A missing Settings.apk throws IOException here, which the generic catch prints, so
            // putInt then writes nothing; the DexFile itself is not used for class loading.
            new DexFile(new File("/system/app/Settings.apk")).close();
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

            // The invoked putInt is static, so invoke ignores the receiver argument.
            m.invoke(systemSettingsClass, args);

        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Mirrors putInt but calls getInt(ContentResolver, String, int), passing defaultVal on for the
     * platform to return when the key is absent.
     */
    public static int getInt(Context context, String key, int defaultVal) throws IllegalArgumentException {
        // Returns defaultVal when any step fails with something other than
        // IllegalArgumentException.
        int v = defaultVal;
        try {
            new DexFile(new File("/system/app/Settings.apk")).close();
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

            v = (Integer) m.invoke(systemSettingsClass, args);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception x) {
            x.printStackTrace();
        }
        return v;
    }

    /**
     * Checks ParanoidPreferences.apk rather than Settings.apk, then calls the static
     * setHybridProperty(key, val) on the Utils class, which Class.forName must find through this
     * class's loader.
     */
    public static void putExtended(Context context, String key, String val) throws IllegalArgumentException {
        try {
            new DexFile(new File("/system/app/ParanoidPreferences.apk")).close();
            context.getClassLoader();
            Class<?> settingsClass = Class.forName("com.paranoid.preferences.utils.Utils");
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            Method m = settingsClass.getMethod("setHybridProperty", paramTypes);
            Object[] args = new Object[2];
            args[0] = key;
            args[1] = val;
            m.invoke(settingsClass, args);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Returns the String from the static getProperty(key) on ExtendedPropertiesUtils, or null when
     * any step other than an argument mismatch fails.
     */
    public static String getExtended(Context context, String key) throws IllegalArgumentException {
        String v = null;
        try {
            new DexFile(new File("/system/app/Settings.apk")).close();
            context.getClassLoader();
            Class<?> settingsClass = Class.forName("android.util.ExtendedPropertiesUtils");
            Class[] paramTypes = new Class[1];
            paramTypes[0] = String.class;
            Method m = settingsClass.getMethod("getProperty", paramTypes);
            Object[] args = new Object[1];
            args[0] = key;
            // A non-String result makes this cast throw ClassCastException, which is caught and
            // printed, leaving v null.
            v = (String) m.invoke(settingsClass, args);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception x) {
            x.printStackTrace();
        }
        return v;
    }

}
