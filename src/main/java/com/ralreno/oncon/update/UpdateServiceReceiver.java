/*
 * Handles the update broadcast by downloading the package on a worker thread. The shared
 * app_updateing flag drops broadcasts while one download runs. When the download ends, the file is
 * opened for install unless it failed or was paused.
 */
package com.ralreno.oncon.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralreno.core.network.HttpDownload;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;

/**
 * Receives the app-update broadcast (extras url and localFilePath), downloads the new package
 * once at a time and then offers it for install.
 */
public class UpdateServiceReceiver extends BroadcastReceiver {
	private final Activity mActivity;

	public UpdateServiceReceiver(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String url = intent.getStringExtra("url");
		final String localFilePath = intent.getStringExtra("localFilePath");
		if (url == null || localFilePath == null || MyApplication.app_updateing) {
			return;
		}
		// The flag is set on the receiving thread before the worker starts, so a second broadcast
		// in the meantime is dropped; any earlier pause is cleared.
		MyApplication.app_updateing = true;
		MyApplication.update_pause = false;
		new Thread() {
			public void run() {
				File file = new File(localFilePath);
				file.getParentFile().mkdirs();
				// The number of bytes already on disk is passed as the offset to download from.
				boolean ok = HttpDownload.downLoad(url, localFilePath, file.exists() ? file.length() : 0,
						new BasicNameValuePair("", ""));
				// The flag is cleared on success or failure, so the next broadcast can start
				// another attempt.
				MyApplication.app_updateing = false;
				if (ok && !MyApplication.update_pause) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(install);
				}
			}
		}.start();
	}
}
