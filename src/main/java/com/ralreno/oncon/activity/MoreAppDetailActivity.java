/*
 * Shows one app from the store and drives its status button. onCreate reads the PersonAppData
 * extra, sets localInstalled for a native app from queryAppInfo, shows the stored detail, then
 * loadDetail fetches the server's detail, stores it and shows it again. onClick uses the button
 * text and install_status to choose between pausing a download, ordering, installing, downloading
 * and opening. orderOrInstall reports success to the list through setResult. download streams the
 * package through DownloadManager on a worker thread and passes the finished file to installApk.
 * All of these read and change the single data object in place.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.download.DownloadManager;
import com.ralreno.oncon.download.DownloadService;
import com.ralreno.oncon.download.ProgressBarListener;
import com.ralreno.oncon.net.NetInterfaceStatusDataStruct;
import com.ralreno.oncon.net.NetInterfaceWithUI;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;

/**
 * One app of the store (extra "data": its PersonAppData): the stored detail first, then the
 * server's; its button orders, installs, downloads or opens it as its status says.
 */
public class MoreAppDetailActivity extends BaseActivity {
	/**
	 * showDetail, orderOrInstall, download and the result intent all work on this one object.
	 */
	private PersonAppData data;
	private AppController appController;
	private AllAppHelper allAppHelper;
	/**
	 * Shared by the click handler, which pauses with setDownload(false), and the download thread.
	 */
	private DownloadManager manager;
	private TextView info, price, desc;
	private Button statusBtn;
	private ProgressBar downloadPB;
	private Handler mHandler = new Handler();
	/**
	 * Read once in onCreate and reused for every request.
	 */
	private String enter_code, empid, mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreapp_detail);
		data = (PersonAppData) getIntent().getSerializableExtra("data");
		appController = new AppController(this);
		allAppHelper = new AllAppHelper(AccountData.getInstance().getUsername());
		manager = new DownloadManager(this);
		enter_code = StringUtils.repNull(MyApplication.getInstance().mPreferencesMan.getEnterCode());
		empid = StringUtils.repNull(MyApplication.getInstance().mPreferencesMan.getEmpId());
		mobile = AccountData.getInstance().getBindphonenumber();
		// Only native apps with a package name get localInstalled set here; other apps keep the
		// value they came with.
		if ("native".equals(data.app_type) && !StringUtils.isNull(data.app_packagename)) {
			data.localInstalled = appController.queryAppInfo(data.app_packagename);
		}

		((TitleView) findViewById(R.id.moreapp_detail_title)).setTitle(data.app_name);
		((TextView) findViewById(R.id.moreapp_detail_name)).setText(data.app_name);
		Bitmap icon = appController.getAppIcon(data);
		if (icon != null) {
			((ImageView) findViewById(R.id.moreapp_detail_icon)).setImageBitmap(icon);
		}
		info = (TextView) findViewById(R.id.moreapp_detail_info);
		price = (TextView) findViewById(R.id.moreapp_detail_price);
		desc = (TextView) findViewById(R.id.moreapp_detail_desc);
		statusBtn = (Button) findViewById(R.id.moreapp_detail_status_btn);
		downloadPB = (ProgressBar) findViewById(R.id.moreapp_detail_pb);
		statusBtn.setOnClickListener(this);
		// The stored detail fills the screen before the network answers; findApp may return null,
		// which showDetail handles.
		showDetail(allAppHelper.findApp(data.app_id));
		loadDetail();
	}

	private void loadDetail() {
		NetInterfaceWithUI niw = new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(NetInterfaceStatusDataStruct result) {
				// A failed request leaves the stored or list values on screen and reports nothing.
				if ("0".equals(result.getStatus())) {
					final PersonAppData detail = (PersonAppData) result.getObj();
					// Stored so that the next visit can show it before the server answers.
					AllAppHelper.addAppDetail(DatabaseMan.getInstance().getDB(AccountData.getInstance().getUsername()),
							detail);
					// showDetail touches views, so it runs in a runnable posted through mHandler.
					mHandler.post(new Runnable() {
						public void run() {
							showDetail(detail);
						}
					});
				}
			}
		});
		// No progress dialog is shown, since the stored detail is already on screen.
		niw.setShowDialog(false);
		niw.getAppDetail(enter_code, data.app_id);
	}

	/** Takes the detail fields into the app and shows it; a null detail shows what the list gave. */
	private void showDetail(PersonAppData detail) {
		// Only the detail fields are copied; name, version, author, install URL and install_status
		// keep the values from the list.
		if (detail != null) {
			data.app_size = detail.app_size;
			data.required = detail.required;
			data.copyright = detail.copyright;
			data.app_desc = detail.app_desc;
			data.app_level = detail.app_level;
			data.recommend = detail.recommend;
			data.price = detail.price;
			data.pricetype = detail.pricetype;
			data.duration = detail.duration;
			data.screenImgs = detail.screenImgs;
		}
		info.setText(getString(R.string.moreapp_detail_info, StringUtils.repNull(data.app_version),
				StringUtils.repNull(data.app_size), StringUtils.repNull(data.app_author)));
		// An empty price shows the free text, and an empty description falls back to app_remarks.
		price.setText(StringUtils.isNull(data.price) ? getString(R.string.appcenter_more_app_free) : data.price);
		desc.setText(StringUtils.isNull(data.app_desc) ? StringUtils.repNull(data.app_remarks) : data.app_desc);
		appController.setStatusButton(data, statusBtn);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v != statusBtn) {
			return;
		}
		// The button text separates states that install_status alone cannot, such as a download in
		// progress or a download not yet done.
		String text = statusBtn.getText().toString();
		// A running download is paused first, whatever the status; the button then offers to
		// download again.
		if (getString(R.string.moreapp_pause).equals(text)) {
			manager.setDownload(false);
			statusBtn.setText(R.string.download);
		} else if ("0".equals(data.install_status)) {
			orderOrInstall("0");
		} else if ("2".equals(data.install_status)) {
			orderOrInstall("1");
		} else if ("1".equals(data.install_status)) {
			if (getString(R.string.download).equals(text)) {
				download();
			} else {
				appController.openApp(data, null, enter_code, mobile, null, empid);
			}
		}
	}

	/** opt "0" orders the app, "1" installs it; my apps are fetched again after either. */
	private void orderOrInstall(final String opt) {
		NetInterfaceWithUI niw = new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(NetInterfaceStatusDataStruct result) {
				// Status "0" means success; a non-empty obj is taken as the new install_status,
				// otherwise the current one is kept.
				final boolean ok = "0".equals(result.getStatus());
				if (ok) {
					if (!StringUtils.isNull((String) result.getObj())) {
						data.install_status = (String) result.getObj();
					}
					// The stored status is updated, and my apps are asked for again before the UI
					// is told.
					allAppHelper.updAppStatus(data);
					AccountController.getPersonApp(AccountData.getInstance().getUsername(), mobile, enter_code, empid);
				}
				// Views are touched only inside this posted runnable.
				mHandler.post(new Runnable() {
					public void run() {
						if (ok) {
							toastToMessage("0".equals(opt) ? R.string.moreapp_buy_seccuss : R.string.moreapp_install_seccuss);
							appController.setStatusButton(data, statusBtn);
							// The result carries data back to MoreAppActivity, which copies its
							// install_status to every entry with this app_id.
							setResult(RESULT_OK, new Intent().putExtra("data", data));
						} else {
							toastToMessage("0".equals(opt) ? R.string.moreapp_buy_fail_rebuy
									: R.string.moreapp_install_fail_reinstall);
						}
					}
				});
			}
		});
		niw.orderOrInstall(enter_code, empid, mobile, data.app_id, data.app_type, opt);
	}

	/** Downloads the app's package and hands it to the installer once complete. */
	private void download() {
		final String url = data.app_install_url;
		// Without an install URL there is nothing to fetch, so only a toast is shown.
		if (StringUtils.isNull(url)) {
			toastToMessage(R.string.parameter_error);
			return;
		}
		// Packages go under external storage, in a folder named after this application's package.
		final File dir = new File(Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/downloadApp");
		downloadPB.setVisibility(View.VISIBLE);
		statusBtn.setText(R.string.moreapp_pause);
		// Set before the thread starts, so the pause button can clear it at any time.
		manager.setDownload(true);
		new Thread() {
			public void run() {
				try {
					manager.download(url, dir, new ProgressBarListener() {
						public void getMax(final int size) {
							mHandler.post(new Runnable() {
								public void run() {
									downloadPB.setMax(size);
								}
							});
						}

						public void getDownload(final int size, final int flag) {
							mHandler.post(new Runnable() {
								public void run() {
									// When flag is 0 the size is a chunk added to the progress,
									// otherwise it is the total so far. For example, progress 300
									// with a chunk of 200 gives 500, while flag 1 with 500 sets
									// 500 directly.
									downloadPB.setProgress(flag == 0 ? downloadPB.getProgress() + size : size);
									// Completion means progress equals the max from getMax. The
									// download record is then deleted, and the file named after
									// the URL's last segment is installed, so ".../a/b.apk"
									// installs dir/b.apk.
									if (downloadPB.getProgress() == downloadPB.getMax()) {
										new DownloadService(MoreAppDetailActivity.this).delete(url);
										downloadPB.setVisibility(View.GONE);
										appController.setStatusButton(data, statusBtn);
										appController.installApk(new File(dir, url.substring(url.lastIndexOf("/") + 1)));
									}
								}
							});
						}
					});
				} catch (Exception e) {
					// Any failure hides the bar, and setStatusButton resets the button from data.
					mHandler.post(new Runnable() {
						public void run() {
							toastToMessage(R.string.moreapp_download_fail);
							downloadPB.setVisibility(View.GONE);
							appController.setStatusButton(data, statusBtn);
						}
					});
				}
			}
		}.start();
	}
}
