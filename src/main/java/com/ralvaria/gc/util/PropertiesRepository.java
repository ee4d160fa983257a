package com.ralvaria.gc.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.ralvaria.gc.view.ApplicationThemeEnum;

/**
 * Application wide properties: the default display and the stored application theme, kept under
 * "applicationTheme" in the default SharedPreferences (LIGHT when unset or unknown).
 */
public class PropertiesRepository {

	private static final String KEY_APPLICATION_THEME = "applicationTheme";

	private static PropertiesRepository instance;

	private Context context;

	private PropertiesRepository(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the application context, so no Activity is held. A new application context gets a new
	 * instance.
	 */
	public static synchronized PropertiesRepository getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new PropertiesRepository(appContext);
		}
		return instance;
	}

	public Display getDisplay() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	public ApplicationThemeEnum getApplicationTheme() {
		ApplicationThemeEnum theme = ApplicationThemeEnum.LIGHT;
		String name = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(KEY_APPLICATION_THEME, null);
		if (name != null) {
			try {
				theme = ApplicationThemeEnum.valueOf(name);
			} catch (IllegalArgumentException ex) {
				// Unknown name, keep LIGHT
			}
		}
		return theme;
	}
}
