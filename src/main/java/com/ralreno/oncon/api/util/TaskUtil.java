/*
 * Reports whether a process named exactly packageName is running with foreground importance, by
 * scanning ActivityManager's list of running processes.
 */
package com.ralreno.oncon.api.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class TaskUtil {

    /** True when the app with this package name is the one in the foreground. */
    public static boolean isTopActivity(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null process list both lead to false rather than an exception.
        List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo p : procs) {
                // The name must match exactly, so a process of the same app with a suffix such as
                // ":remote" does not count.
                if (packageName.equals(p.processName)
                        && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
