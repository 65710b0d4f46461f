/*
 * Wraps android.util.Log so one flag turns debug, info and error output on or off together; a null
 * message is logged as "null".
 */
package com.ralreno.core.util;

/**
 * The app's log: android.util.Log behind one switch.
 */
public class Log {

    /**
     * Not final, so code can switch all logging off at run time; it starts on.
     */
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            android.util.Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
