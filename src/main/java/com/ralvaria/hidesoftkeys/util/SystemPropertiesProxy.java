package com.ralvaria.hidesoftkeys.util;

import android.content.Context;

import com.ralvaria.slf.SLF;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties class, found by
 * reflection with the context's class loader.
 */
public class SystemPropertiesProxy {

    /**
     * Returns the property's value, or "" when it is not set or cannot be read.
     */
    public static String get(Context context, String key) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value != null ? value : "";
        } catch (Exception e) {
            SLF.e("SystemPropertiesProxy.get: " + key, e);
            return "";
        }
    }

    /**
     * Returns the property parsed as an int, or def when it is not set, not a number or cannot be read.
     */
    public static int getInt(Context context, String key, int def) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            return (Integer) getInt.invoke(null, key, def);
        } catch (Exception e) {
            SLF.e("SystemPropertiesProxy.getInt: " + key, e);
            return def;
        }
    }
}
