// Stand-in for the analytics SDK's log class (the SDK is not rebuilt): writes to android.util.Log.
package com.umeng.common;

public class Log {
    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
