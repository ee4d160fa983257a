/*
 * Static logging helper that sends messages to Android's Log under one shared tag and, when file
 * dumping is on, also writes them with a timestamp to a PrintWriter. The tag starts as a default,
 * and init replaces it once with the last segment of the app's package name. The raw, devices and
 * v methods write only when their matching static flag is set, while d and e always log. Every
 * method passes its text on to f, which is synchronized so that file entries from different
 * threads do not interleave.
 */
package com.ralvaria.slf;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SLF {

	private volatile static String TAG = "GestureControl";

	private volatile static boolean initialized;
	public static boolean verbose = false;
	public static boolean verboseRemote = false;
	public static boolean verboseRaw = false;
	public static boolean verboseDevices = false;
	public static boolean ping = false;

	private static PrintWriter printWriter;

	private static boolean dumpToFile = false;

	public static void init(Context context) {

		if (!initialized) {
			initialized = true;
			String pack = context.getPackageName();
			// For a package like a.b.app, lastIndexOf finds the last dot and the tag becomes app;
			// with no dot, start is -1 and the whole name is kept.
			int start = pack.lastIndexOf('.');
			TAG = pack.substring(start + 1);
		}
	}

    public static void raw(String string) {
        if (SLF.verboseRaw) {
            Log.v(TAG, string);
            f(string);
        }
    }

    public static void raw(String string1, String string2) {
        if (SLF.verboseRaw) {
            Log.v(TAG, string1+string2);
            f(string1 + string2);
        }
    }

	public static void devices(String string1, String string2) {
        if (SLF.verboseDevices) {
            Log.v(TAG, string1+string2);
			f(string1 + string2);
        }
	}

	public static void raw(String string1, Object value) {
        if (SLF.verboseRaw) {
            Log.v(TAG, string1+value);
            f(string1 + value);
        }
	}

	public static void v(String string) {
		if (SLF.verbose) {
			Log.v(TAG, string);
			f(string);
		}
	}

	public static void v(String string1, String string2) {
		if (SLF.verbose) {
			Log.v(TAG, string1 + string2);
			f(string1 + string2);
		}
	}
	
	public static void v(String pre, Object... postfix) {
		if (SLF.verbose) {
			// Joins the values with a comma and a space after pre: for pre "x=" and values 1 and 2
			// the message is "x=1, 2", and with no values it is pre alone.
			String formatted ="";
			boolean first = true;
			for(Object obj : postfix ){
				if(first){
					first = false;
					formatted +=obj;
				}else{
					formatted +=", "+obj;					
				}				
			}
			Log.v(TAG, pre + formatted);
			f(pre + formatted);
		}
	}

	public static void d(String string) {
		Log.d(TAG, string);
		f(string);
	}

	public static void v(String string1, int integer) {
		if (SLF.verbose) {
			Log.v(TAG, string1 + integer);
			f(string1 + integer);
		}
	}

	public static void v(String string1, Object event) {
		if (SLF.verbose) {

			Log.v(TAG, string1 + event);
			f(string1 + event);
		}

	}

	public static void e(String string, Throwable e) {
		Log.e(TAG, string, e);
		f(string, e);
	}

	public static void e(String string) {
		Log.e(TAG, string);
		f(string);
	}

	public static void d(String string1, String string2) {
		Log.d(TAG, string1 + string2);
		f(string1 + string2);
	}

	public synchronized static void f(String string) {
		if (SLF.dumpToFile) {
			
			try{
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				printWriter.println("timestamp:"+sf.format(new Date()));
				printWriter.println(string);
				printWriter.flush();
				
			} catch (Exception e) {
				Log.e(TAG, "SLF.init", e);
			}
		}
	}

	public synchronized static void f(String string, Throwable e) {
		if (SLF.dumpToFile) {

			try {
				// The call re-enters the class lock, which this thread already holds, and writes
				// the timestamped message before the stack trace is appended to the same writer.
				f(string);
				e.printStackTrace(printWriter);
				printWriter.flush();
				
			} catch (Exception ec) {
				Log.e(TAG, "SLF.init", ec);
			}
		}
	}
}
