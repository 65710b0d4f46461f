/*
 * Answers whether the device is online over mobile data or Wi-Fi by asking the system connectivity
 * service about one network type per check. The combined check asks about Wi-Fi only when mobile
 * is not connected.
 */
package com.ralreno.oncon.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the phone is online, by mobile data or by Wi-Fi. */
public class NetworkStatusCheck {
	private final Context mContext;

	public NetworkStatusCheck(Context context) {
		mContext = context;
	}

	/**
	 * A missing service, or no info for the type, yields false rather than failing.
	 */
	private boolean connected(int type) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}

	public boolean checkMobileNetStatus() {
		return connected(ConnectivityManager.TYPE_MOBILE);
	}

	public boolean checkWifiNetStatus() {
		return connected(ConnectivityManager.TYPE_WIFI);
	}

	public boolean checkNetWorkAvliable() {
		return checkMobileNetStatus() || checkWifiNetStatus();
	}

	public static boolean isNetworkConnected(Context context) {
		return new NetworkStatusCheck(context).checkNetWorkAvliable();
	}
}
