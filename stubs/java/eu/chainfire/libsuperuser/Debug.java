/*
 * Stand-in for libsuperuser's Debug (the library is not served): switches the stand-in Shell's log
 * output on or off.
 */
package eu.chainfire.libsuperuser;

public class Debug {

    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    static void log(String message) {
        if (debug) {
            android.util.Log.d("libsuperuser", message);
        }
    }
}
