/*
 * Reports the active network's kind to a page's script bridge as one of three fixed strings. It
 * finds the application context by reflection, so callers pass no Context.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network type as the page's bridge reports it: "network_type:wifi", "network_type:wwan"
 * (mobile data) or "network_type:fail" (no connection).
 */
public class GetNetWorkType {

    public String getNetWorkType() {
        try {
            // A hidden platform method reached by reflection; if it fails or gives null, the catch
            // below makes the answer "fail".
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Any connected type other than Wi-Fi, such as Ethernet, is reported as wwan.
                return info.getType() == ConnectivityManager.TYPE_WIFI ? "network_type:wifi" : "network_type:wwan";
            }
        } catch (Exception e) {
            android.util.Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return "network_type:fail";
    }
}
