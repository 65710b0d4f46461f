/*
 * Shows the app version and lets the user check for an update. The check-version button runs
 * ReportDeviceTask, which reports device and version details to the update server and reads back a
 * VersionInfo. onPostExecute compares the server version with the local one, one dotted part at a
 * time. A newer version leads to showUpdateDialog; an equal or older one posts NO_NEED_UPDATE to
 * UIHandler, which shows a toast. The progress dialog is shared between updateAppManual and
 * onPostExecute, and _updateServiceOper is assigned only after a successful check, so
 * showUpdateDialog relies on that check having finished.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.app.im.util.IMConstants;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.update.UpdateServiceOper;
import com.ralreno.oncon.update.VersionInfo;
import com.ralreno.oncon.update.http.HttpApi;
import com.ralreno.oncon.update.http.HttpConnection;
import com.ralreno.oncon.update.http.HttpParams;
import com.ralreno.oncon.update.http.ReportDeviceManager;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 关于
 * 
 */
public class AboutActivity extends BaseActivity {
	TextView about_TV_softver;
	ProgressDialog dialog;
	private UpdateServiceOper _updateServiceOper;
	/**
	 * Holds the activity only through a WeakReference, so a message that arrives after the
	 * activity is collected is dropped instead of keeping it alive.
	 */
	private UIHandler mHandler = new UIHandler(this);
	public static final String ACTION_APPUPDATE = "com.ralreno.rhtx.action.APPUPDATE";
	/**
	 * Message code posted from onPostExecute in every branch that ends without offering an update.
	 */
	private static final int NO_NEED_UPDATE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initController();
		initContentView();
		initViews();
		setValues();
		setListeners();
	}

	/**
	 * 
	 * @功能描述 : 初始化界面
	 * @方法名 : initContentView
	 */
	public void initContentView() {
		setContentView(R.layout.about);
	}

	/**
	 * 
	 * @功能描述 : 初始化业务逻辑处理器
	 * @方法名 : initController
	 */
	public void initController() {
	}

	/**
	 * 
	 * @功能描述 : 初始化控件
	 * @方法名 : initViews
	 */
	public void initViews() {
		about_TV_softver = (TextView) findViewById(R.id.about_TV_softver);
	}

	/**
	 * 
	 * @功能描述 : 设置监听
	 * @方法名 : setListeners
	 */
	public void setListeners() {
	}

	/**
	 * 
	 * @功能描述 : 设置控件的值是要注意上一交接面可能传递过来的参数
	 * @方法名 : setValues
	 * @返回类型 : void
	 */
	public void setValues() {
		// Joins the softver label and the app_version string directly, with no separator between
		// them.
		about_TV_softver.setText(new StringBuilder(
				getString(R.string.softver)).append(
				getString(R.string.app_version)).toString());
	}

	/**
	 * 
	 * @功能描述 : 按钮监听
	 * @方法名 : onClick
	 * @param v
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.more_help:
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.more_checkVersionBtn:
			updateAppManual();
			break;
		}
	}

	public void updateAppManual() {
		// While MyApplication.app_updateing is set, a second check is refused and only a toast is
		// shown.
		if (MyApplication.app_updateing) {
			toastToMessage(R.string.app_updateing_tip);
		} else {
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在检查版本...");
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it,
			// whether or not a result came back.
			dialog.setCancelable(false);
			dialog.show();
			ReportDeviceTask task = new ReportDeviceTask();
			task.execute();
		}
	}

	/**
	 * Reads the localFilePath extra. If an APK already exists at that path, it asks the user and
	 * installs it through _updateServiceOper.openFile; otherwise it hands the intent to
	 * sendbUpdateMsg so the update service can handle it.
	 */
	public void showUpdateDialog(Intent intent) {
		String path = intent.getStringExtra("localFilePath");
		final File installApk = new File(path);
		if (installApk.exists()) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.memo))
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									_updateServiceOper.openFile(installApk);
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setMessage(getString(R.string.app_upd_downfinish)).show();
		} else {
			_updateServiceOper.sendbUpdateMsg(intent);
		}
	}

	/**
	 * Does the network request off the UI thread and returns the parsed VersionInfo. Its UI work,
	 * in onPostExecute, runs back on the main thread.
	 */
	class ReportDeviceTask extends AsyncTask<Void, Void, VersionInfo> {

		@Override
		protected VersionInfo doInBackground(Void... params) {
			String sdkversion = Build.VERSION.RELEASE;
			String appversion = getString(R.string.app_version);
			String url = UpdateServiceOper.serverUrl(getString(R.string.url_report_request));
			String dtype = getString(R.string.app_dtype);
			String onconid = getString(R.string.app_userid);
			HttpParams httpGetObject = new ReportDeviceManager(onconid, dtype,
					appversion + "@" + sdkversion);
			HttpApi con = HttpConnection.getInstance(url);
			// Uses a 5000 ms timeout.
			con.setTimeOut(5000);
			InputStream in = con.getInputStream(httpGetObject.toString());
			// The response stream is parsed into httpGetObject, and getResult is cast to
			// VersionInfo. A null result is reported as a connection problem in onPostExecute.
			httpGetObject.response(in);
			VersionInfo info = (VersionInfo) httpGetObject.getResult();
			return info;
		}

		@Override
		protected void onPostExecute(VersionInfo result) {
			super.onPostExecute(result);
			if (null != dialog) {
				dialog.dismiss();
			}

			// A null result means no version info arrived, so the user sees the socket-exception
			// message.
			if (null == result) {
				new AlertDialog.Builder(AboutActivity.this)
						.setTitle(getString(R.string.memo))
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setMessage(
								getString(R.string.one_login_socket_exception))
						.show();
			} else {
				_updateServiceOper = UpdateServiceOper
						.getInstance(AboutActivity.this);
				_updateServiceOper.setVersion(result);

				// When isUpdateEnable is false, none of the branches below run, so the user gets
				// no toast at all.
				if (_updateServiceOper.isUpdateEnable()) {
					Intent intent = new Intent(ACTION_APPUPDATE);
					String appversion = getString(R.string.app_version);
					String url = result.getUpdateUrl();
					// The file name is the text after the last "/" of the update URL, so
					// ".../files/oncon.apk" gives "oncon.apk". The local path is the save
					// directory plus the version plus that name, with no separator.
					String fileNameString = url.substring(url
							.lastIndexOf("/") + 1, url.length());
					intent.putExtra("appversion", appversion);
					intent.putExtra("url", url);
					intent.putExtra("localFilePath",
							IMConstants.NEW_VERSIONAPK_SAVEPATH
									+ result.getVersion() + fileNameString);
					// An empty server version, or one equal to the local version, skips the
					// comparison and posts NO_NEED_UPDATE.
					if (result != null
							&& !StringUtils.isNull(result.getVersion())
							&& !appversion.equals(result.getVersion())) {
						/** 获取V版本 **/
						String verTemp = result.getVersion();
						String verTemp1 = verTemp.substring(0,
								verTemp.indexOf("."));
						verTemp = verTemp.substring(verTemp.indexOf(".") + 1);
						String verTemp2 = verTemp.substring(0,
								verTemp.indexOf("."));
						String verTemp3 = verTemp.substring(verTemp
								.indexOf(".") + 1);

						String ver = new String(appversion);
						String ver1 = ver.substring(0, ver.indexOf("."));
						ver = ver.substring(ver.indexOf(".") + 1);
						String ver2 = ver.substring(0, ver.indexOf("."));
						String ver3 = ver.substring(ver.indexOf(".") + 1);

						// Compares major, then minor, then the rest. The first part where the
						// server is higher shows the dialog, and a lower part stops the
						// comparison. For example, server "2.10.0" against local "2.9.5" has equal
						// majors, then 10 > 9, so the dialog is shown.
						if (compareVerPart(verTemp1, ver1) > 0) {
							showUpdateDialog(intent);
						} else if (compareVerPart(verTemp1, ver1) == 0) {
							if (compareVerPart(verTemp2, ver2) > 0) {
								showUpdateDialog(intent);
							} else if (compareVerPart(verTemp2, ver2) == 0) {
								if (compareVerPart(verTemp3, ver3) > 0) {
									showUpdateDialog(intent);
								} else {
									mHandler.sendEmptyMessage(NO_NEED_UPDATE);
								}
							} else {
								mHandler.sendEmptyMessage(NO_NEED_UPDATE);
							}
						} else {
							mHandler.sendEmptyMessage(NO_NEED_UPDATE);
						}

					} else {
						mHandler.sendEmptyMessage(NO_NEED_UPDATE);
					}
				}
			}

		}

	}

	/**
	 * Compares numerically when both strings parse as integers, so "10" beats "9". Otherwise it
	 * falls back to String.compareTo, where "10" sorts before "9".
	 */
	private static int compareVerPart(String a, String b) {
		try {
			return Integer.valueOf(a).compareTo(Integer.valueOf(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	/**
	 * 静态内部类 写法
	 * 
	 * @包名 : com.ralreno.oncon.activity
	 */
	private static class UIHandler extends Handler {
		WeakReference<AboutActivity> mActivity;

		UIHandler(AboutActivity activity) {
			mActivity = new WeakReference<AboutActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AboutActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case NO_NEED_UPDATE:
				theActivity.toastToMessage(R.string.update_noupdate);
				break;
			}
		}
	}
}
