package com.ralreno.oncon.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import android.text.TextUtils;

import java.io.File;

/**
 * Holds the version that the update server offered and does the update's steps: hands the offer to
 * the update receiver (a broadcast) and opens a downloaded package for install.
 */
public class UpdateServiceOper {
	private static UpdateServiceOper instance;
	private final Context mContext;
	private VersionInfo version;

	private UpdateServiceOper(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized UpdateServiceOper getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateServiceOper(context);
		}
		return instance;
	}

	/**
	 * The update server's address: the given default, with its scheme, host and port pointed at the
	 * server setting (system property chewutong.server) where one is given, as the start does for
	 * the other server addresses.
	 */
	public static String serverUrl(String url) {
		String base = System.getProperty("chewutong.server");
		return TextUtils.isEmpty(base) ? url : url.replaceFirst("^https?://[^/]*", base.replaceAll("/+$", ""));
	}

	public void setVersion(VersionInfo version) {
		this.version = version;
	}

	public VersionInfo getVersion() {
		return version;
	}

	/** An update can be offered only when the server named a version and where to get it. */
	public boolean isUpdateEnable() {
		return version != null && !TextUtils.isEmpty(version.getVersion())
				&& !TextUtils.isEmpty(version.getUpdateUrl());
	}

	/** The intent (action APPUPDATE, with url and localFilePath) goes to the update receivers. */
	public void sendbUpdateMsg(Intent intent) {
		mContext.sendBroadcast(intent);
	}

	public void openFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
