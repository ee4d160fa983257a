/*
 * Lists the button themes with their display titles and derives each theme's lowercase resource
 * prefix. It also turns the stored "theme" preference into a constant. That preference defaults to
 * ANDROIDL on Lollipop and NEXUS otherwise, and any unknown name falls back to NEXUS.
 */
package com.ralvaria.hidesoftkeys.theme;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ralvaria.gc.util.VersionUtil;

import java.util.Locale;

public enum ButtonThemeEnum {
	NEXUS("Nexus"),
	NEXUS2("Nexus (custom)"),
	ANDROIDL("Android Lollipop"),
	ANDROIDLBIG("Android Lollipop (Big)"),
	NEXUS5("Nexus 5"),
	GALAXY("Galaxy"),
	XPERIA("Xperia"),
	RAZR("Razr"),
	G2("LG G2"),
	HONEYCOMB("Honeycomb"),
	AIRBRUSH("Airbrush"),
	FACEBOOK("Facebook"),
	ZENYTH("Zenyth (by Jordan Reyes)")
	;

	private String title;

	private ButtonThemeEnum(String title) {
		this.title = title;
	}

	public String getButtonPrefix() {
		// Locale.ROOT keeps lowercasing independent of the device locale; ANDROIDLBIG gives
		// "androidlbig_".
		return name().toLowerCase(Locale.ROOT) + "_";
	}

	public static String[] getTitles() {
		// Titles come out in declaration order, so index i matches values()[i].
		String[] titles = new String[ButtonThemeEnum.values().length];
        for (int i=0; i < ButtonThemeEnum.values().length; i++) {
        	titles[i] = ButtonThemeEnum.values()[i].title;
        }
        return titles;
	}

	public String getTitle() {
		return title;
	}

	public static ButtonThemeEnum getByName(String theme){
		ButtonThemeEnum bte;
		// valueOf throws for a null or unknown name; catching Exception maps both cases to NEXUS.
		try {
			bte = ButtonThemeEnum.valueOf(theme);
		}catch (Exception e){
			bte = ButtonThemeEnum.NEXUS;
		}
		return bte;
	}

	public static ButtonThemeEnum getTheme(Context context){
		return getByName(PreferenceManager.getDefaultSharedPreferences(context).getString("theme", VersionUtil.isLollipop() ? ButtonThemeEnum.ANDROIDL.name() : ButtonThemeEnum.NEXUS.name()));
	}
}
