/*
 * Gives a display's raw width and height. On HONEYCOMB_MR2 and later it calls getRawWidth and
 * getRawHeight by reflection, and otherwise the plain getWidth and getHeight. init looks the
 * methods up once and caches them in static fields.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import android.os.Build;
import android.view.Display;

import com.ralvaria.slf.SLF;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayUtil {
	static final String TAG = "GestureControl";
	private static Method mGetRawH;
	private static Method mGetRawW;
	private static boolean initialized;

	private static void init(){
	  	// initialized is set only when lookup succeeds, so a failed lookup is retried on the next
	  	// call.
	  	if (!initialized) {
			try {
			    // test for new methods
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			        mGetRawW = Display.class.getMethod("getRawWidth");
			        mGetRawH = Display.class.getMethod("getRawHeight");
			    }
		      	initialized = true;
			} catch (SecurityException e) {
				SLF.v("DisplayUtil.init SecurityException",e.getMessage());
			} catch (NoSuchMethodException e) {
				SLF.v("DisplayUtil.init NoSuchMethodException",e.getMessage());
			} catch (IllegalArgumentException e) {
				SLF.v("DisplayUtil.init IllegalArgumentException",e.getMessage());
			}
	  	}
	}

	public static int getWidth(final Display display) {
		init();
		try {
			return mGetRawW != null ? (Integer)mGetRawW.invoke(display) : display.getWidth();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached only when invoke throws; callers get 0 rather than a size.
		return 0;
	}
	
	public static int getHeight(final Display display) {
		init();
		try {
			return mGetRawH != null ? (Integer)mGetRawH.invoke(display) : display.getHeight();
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
