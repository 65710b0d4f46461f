// Stand-in for the usage-analytics SDK (the analytics service is not rebuilt): screen
// resume/pause reports are dropped.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
