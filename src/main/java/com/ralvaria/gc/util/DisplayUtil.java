/*
 * Returns a display's raw width and height in pixels. On API 13 and above getRawWidth and
 * getRawHeight are looked up by reflection once and kept in static fields; below that, or when a
 * method is not found, the plain getWidth and getHeight are used. A failed invocation is printed
 * and 0 is returned, so callers must handle a zero size.
 */
package com.ralvaria.gc.util;

import android.os.Build;
import android.view.Display;

import com.ralvaria.slf.SLF;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wrapper for Display to get correct size of devices with software buttons below display
 */
public class DisplayUtil {

	final static String TAG = "GestureControl";

	private static Method mGetRawH;
	private static Method mGetRawW;

	private static boolean initialized;

	private static void init() {
		// initialized is set only when the lookups finish, so a thrown exception leaves it false
		// and the lookup is retried on the next call.
		if (!initialized) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					// For 13 and above
					mGetRawW = Display.class.getMethod("getRawWidth");
					mGetRawH = Display.class.getMethod("getRawHeight");
				}
				initialized = true;
			} catch (SecurityException e) {
				SLF.v("DisplayUtil.init SecurityException", e.getMessage());
			} catch (NoSuchMethodException e) {
				SLF.v("DisplayUtil.init NoSuchMethodException", e.getMessage());
			} catch (IllegalArgumentException e) {
				SLF.v("DisplayUtil.init IllegalArgumentException", e.getMessage());
			}
		}
	}

	public static int getWidth(Display display) {
		init();

		try {
			// Null below API 13 or when the lookup failed; then the standard width is used.
			if (mGetRawW != null) {
				return (Integer) mGetRawW.invoke(display);
			} else {
				return display.getWidth();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int getHeight(Display display) {
		init();

		try {
			if (mGetRawH != null) {
				return (Integer) mGetRawH.invoke(display);
			} else {
				return display.getHeight();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
