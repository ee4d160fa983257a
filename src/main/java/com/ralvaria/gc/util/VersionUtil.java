/*
 * Each check reads its source anew on every call: the SDK level, the application's debuggable
 * flag, system properties through SystemPropertiesProxy, or the default SharedPreferences. Nothing
 * is cached.
 */
package com.ralvaria.gc.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralvaria.hidesoftkeys.util.SystemPropertiesProxy;

/**
 * Android version, ROM and app state checks. The PRO flag is stored in the default
 * SharedPreferences and is only set by the billing services.
 */
public class VersionUtil {

	private static final String KEY_QUICK_BAR_PREMIUM = "quickBarPremium";

	/**
	 * Every version check goes through this and compares with >=, so it is true on the named
	 * release and every later one.
	 */
	public static int getSdk() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isIcs() {
		return getSdk() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isKitKat() {
		return getSdk() >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isLollipop() {
		return getSdk() >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isMarshmallow() {
		return getSdk() >= Build.VERSION_CODES.M;
	}

	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Either of the two properties being set is enough.
	 */
	public static boolean isParanoidAndroid(Context context) {
		return hasProperty(context, "ro.pa.version") || hasProperty(context, "ro.pa");
	}

	public static boolean isCyanogenMod(Context context) {
		return hasProperty(context, "ro.cm.version");
	}

	public static boolean isPacRom(Context context) {
		return hasProperty(context, "ro.pac.version");
	}

	/**
	 * Only the two immersive values give true. A missing setting reads as QUICK_BAR, so it gives
	 * false, as does any other stored value.
	 */
	public static boolean useImmersiveMode(Context context) {
		String mode = PreferenceManager.getDefaultSharedPreferences(context).getString("navigation_mode", "QUICK_BAR");
		return "IMMERSIVE".equals(mode) || "IMMERSIVE_FULL".equals(mode);
	}

	public static boolean isQuickBarPremium(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_QUICK_BAR_PREMIUM, false);
	}

	public static void setQuickBarPremium(Context context, boolean premium) {
		// commit writes at once, so a read of isQuickBarPremium right after this returns the new
		// flag.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_QUICK_BAR_PREMIUM, premium).commit();
	}

	/**
	 * TextUtils.isEmpty makes a null and an empty property value both count as absent.
	 */
	private static boolean hasProperty(Context context, String key) {
		return !TextUtils.isEmpty(SystemPropertiesProxy.get(context, key));
	}
}
