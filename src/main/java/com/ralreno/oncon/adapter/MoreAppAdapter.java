/*
 * Fills a list of apps where each row shows an icon, name, description, status button and download
 * progress bar, and turns button presses into order, install, download, pause or open actions.
 * Network callbacks and the download thread never touch views directly: they post messages to
 * UIHandler, which shows toasts, restyles the button, updates the app table and advances the
 * progress bar. Rows are tied to their data through a position tag on the button, and itemPB and
 * the tagged URL on each bar let the handler find the file to install once a download completes.
 * openApp receives name, enter_code, enter_id and empid, which stay null until initEnterInfo has
 * run.
 */
package com.ralreno.oncon.adapter;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.ImageUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.MoreAppActivity;
import com.ralreno.oncon.app.im.ui.news.AsyncImageLoader;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.download.DownloadManager;
import com.ralreno.oncon.download.DownloadService;
import com.ralreno.oncon.download.ProgressBarListener;
import com.ralreno.oncon.net.NetInterfaceStatusDataStruct;
import com.ralreno.oncon.net.NetInterfaceWithUI;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoreAppAdapter extends BaseAdapter {

	private AsyncImageLoader asyncImageLoader;
	/**
	 * Maps a list position to the progress bar last bound to it in getView; the click listener
	 * reads it to find the bar of the clicked row. Since rows are recycled, an entry is replaced
	 * whenever another row view is bound to that position.
	 */
	Map<Integer, ProgressBar> itemPB = new HashMap<Integer, ProgressBar>();
	/**
	 * Folder for cached app icons, chosen once in the constructor and ending in a separator so a
	 * file name can be appended directly.
	 */
	private String path;
	private static final int MESSAGE_ORDER_SUCCESS = 1;
	private static final int MESSAGE_ORDER_FAIL = 2;
	private static final int MESSAGE_INSTALL_SUCCESS = 3;
	private static final int MESSAGE_INSTALL_FAIL = 4;
	protected static final int SDCARD_NOT_EXIST = 5;
	protected static final int DOWNLOAD_ERROR = 6;
	protected static final int SET_MAX = 7;
	protected static final int UPDATE_PROGRESS = 8;
	/**
	 * Folder of downloaded apks, set by the download thread once storage is mounted and read by
	 * the handler to locate the finished file.
	 */
	private static File dir;

	/**
	 * Static so the static UIHandler can show toasts and call back into the activity.
	 */
	private static MoreAppActivity mContext;
	private static AppController appController;
	private String name, enter_id;
	private String enter_code;
	private String empid;
	private MemberHelper memHelp;
	private AllAppHelper allAppHelper;
	private ArrayList<PersonAppData> mList;
	private static String url;

	/**
	 * The handler uses this to delete the download record for a URL once its bar reaches the
	 * maximum.
	 */
	private static DownloadService service;

	private DownloadManager manager;

	public MoreAppAdapter(MoreAppActivity c, ArrayList<PersonAppData> list) {
		mContext = c;
		mList = list;
		asyncImageLoader = AsyncImageLoader.getInstance();
		appController = new AppController(mContext);
		allAppHelper = new AllAppHelper(AccountData.getInstance()
				.getUsername());
		memHelp = new MemberHelper(AccountData.getInstance().getUsername());
		manager = new DownloadManager(c);
		service = new DownloadService(c);
		// With writable external storage the icon folder is the storage root plus package name
		// plus pic/app/; otherwise the same subpath is built under the app's internal files
		// folder.
		if (DeviceUtils.isExternalStorageWriteable()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + mContext.getPackageName() + File.separator
					+ "pic" + File.separator + "app" + File.separator;
		} else {
			path = MyApplication.getInstance().getApplicationContext()
					.getFilesDir().getAbsolutePath()
					+ File.separator
					+ mContext.getPackageName()
					+ File.separator
					+ "pic"
					+ File.separator + "app" + File.separator;
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a position at or past the end.
		return (mList == null || position >= mList.size()) ? null : mList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A new row view is inflated only when none is offered for reuse; its child views are
		// cached in a ViewHolder so recycled rows skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.moreapp_item, null);

			viewHolder = new ViewHolder();
			viewHolder.appPic = (ImageView) convertView
					.findViewById(R.id.moreapp_head);
			viewHolder.appName = (TextView) convertView
					.findViewById(R.id.moreapp_name);
			viewHolder.appDesc = (TextView) convertView
					.findViewById(R.id.moreapp_desc);
			viewHolder.appStatusBtn = (Button) convertView
					.findViewById(R.id.moreapp_status_btn);
			
			viewHolder.downloadPB = (ProgressBar) convertView.findViewById(R.id.downloadPB);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The position is stored on the row itself as well as on the button further down.
		convertView.setTag(R.id.tag_position,position);
		PersonAppData data = mList.get(position);

		// 1. 设置应用图标
		setIcon(data, viewHolder.appPic);

		// 2. 设置应用名称
		viewHolder.appName.setText(data.app_name);

		// 3. 设置应用描述
		viewHolder.appDesc.setText(data.app_remarks);

		// 4. 设置应用状态
		appController.setStatusButton(data, viewHolder.appStatusBtn);

		itemPB.put(position, viewHolder.downloadPB);
		// The click listener and the handler both read this tag to get back to the row's
		// PersonAppData, so it must be refreshed on every bind.
		viewHolder.appStatusBtn.setTag(R.id.tag_position, position);
		viewHolder.appStatusBtn.setOnClickListener(buttonClickListener);
		return convertView;

	}

	/**
	 * Builds the local icon name from app_id and the last segment of the logo URL, e.g. app_id 12
	 * and a logo URL ending in img/logo.png give 12_logo.png under path. Tagging the ImageView
	 * with that local path lets each callback check the view still shows the same app before
	 * setting the image, so a recycled row does not get an old icon.
	 */
	private void setIcon(PersonAppData data, ImageView iv) {
		final String[] appLogo_name = data.app_logo_url.split("/");
		String appLogo_real_name = appLogo_name[appLogo_name.length - 1];
		String picName = data.app_id + "_" + appLogo_real_name;
		String picLocalPath = path + picName;
		String picRemoteUrl = data.app_logo_url;
		File imageFile = new File(picLocalPath);
		iv.setTag(picLocalPath);
		if (imageFile.exists()) {
			asyncImageLoader.loadDrawable(picLocalPath,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (picLocalPath.equals(iv.getTag())) {
								iv.setImageDrawable(imageDrawable);
							}
						}
					}, 3015);
		} else {
			asyncImageLoader.loadDrawable(picRemoteUrl,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (picLocalPath.equals(iv.getTag())) {
								iv.setImageDrawable(imageDrawable);
							}
							// Saving the fetched icon makes later binds find the file and take the
							// local branch.
							ImageUtil.savePicToLocal(picLocalPath,
									imageDrawable);
						}
					}, 3014);
		}
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// While a download runs the button shows the pause text; pressing it clears the
			// manager's download flag and puts the download label back.
			if (mContext.getResources().getString(R.string.moreapp_pause)
					.equals(((Button) v).getText())) {
				manager.setDownload(false);
				((Button) v).setText(R.string.download);
			} else {
				int position = (Integer) v.getTag(R.id.tag_position);
			final	ProgressBar downPB = itemPB.get(position);
				final PersonAppData data = mList.get(position);

				// install_status decides the action: 0 sends an order request of type 0.
				if ("0".equals(data.install_status)) {
					orderOrInstall(data, v, "0");
				} else if ("1".equals(data.install_status)) {
					if (mContext.getResources().getString(R.string.download)
							.equals(((Button) v).getText())) {
						download(data,downPB);
						downPB.setVisibility(View.VISIBLE);
						((Button) v).setText(R.string.moreapp_pause);
					} else {
						appController.openApp(data, name,
								enter_code, AccountData.getInstance()
										.getBindphonenumber(), enter_id,
								empid);
					}
				} else if ("2".equals(data.install_status)) {
					// Status 2 sends an install request of type 1; the reply arrives later through
					// the handler, while a native app not installed on the device is also
					// downloaded or opened right away by the same label test as status 1.
					orderOrInstall(data, v, "1");
						if ("native".equals(data.app_type)
								&& !data.localInstalled) {
							if (mContext.getResources().getString(
									R.string.download).equals(
									((Button) v).getText())) {
								download(data,downPB);
								downPB.setVisibility(View.VISIBLE);
								((Button) v).setText(R.string.moreapp_pause);
							} else {
								appController.openApp(data, name,
										enter_code, AccountData.getInstance()
												.getBindphonenumber(), enter_id,
										empid);
							}
						}
				}
			}
		}
	};

	private UIHandler mUIHandler = new UIHandler(this);

	/**
	 * Holds the adapter through a weak reference and runs on the looper of the thread that builds
	 * the adapter, so its view updates happen there.
	 */
	static class UIHandler extends Handler {
		WeakReference<MoreAppAdapter> mAdapter;

		UIHandler(MoreAppAdapter adapter) {
			mAdapter = new WeakReference<MoreAppAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			MoreAppAdapter theAdapter = mAdapter.get();
			boolean finish = true;
			switch (msg.what) {
			// By now orderOrInstall has already copied any status returned by the server into the
			// row data, so the button, the activity (told 0) and the app table all see the new
			// state.
			case MESSAGE_ORDER_SUCCESS:
				Toast.makeText(mContext, R.string.moreapp_buy_seccuss,
						Toast.LENGTH_LONG).show();
				AccountController
						.getPersonApp(AccountData.getInstance().getUsername(),
								AccountData.getInstance().getBindphonenumber(),
								MyApplication.getInstance().mPreferencesMan
										.getEnterCode(),
								MyApplication.getInstance().mPreferencesMan
										.getEmpId());
				Button appStatusBtn = (Button) msg.obj;
				int position = (Integer) appStatusBtn.getTag(R.id.tag_position);
				PersonAppData data = theAdapter.mList
						.get(position);
				appController.setStatusButton(data, appStatusBtn);
				mContext.updateStatusBtn(data, "0");
				theAdapter.allAppHelper.updAppStatus(data);
				break;
			case MESSAGE_ORDER_FAIL:
				Toast.makeText(mContext, R.string.moreapp_buy_fail_rebuy,
						Toast.LENGTH_LONG).show();
				break;
			// Same steps as an order success, except the activity is told 2.
			case MESSAGE_INSTALL_SUCCESS:
				Toast.makeText(mContext, R.string.moreapp_install_seccuss,
						Toast.LENGTH_LONG).show();
				AccountController
						.getPersonApp(AccountData.getInstance().getUsername(),
								AccountData.getInstance().getBindphonenumber(),
								MyApplication.getInstance().mPreferencesMan
										.getEnterCode(),
								MyApplication.getInstance().mPreferencesMan
										.getEmpId());
				appStatusBtn = (Button) msg.obj;
				position = (Integer) appStatusBtn.getTag(R.id.tag_position);
				data = theAdapter.mList
						.get(position);
				appController.setStatusButton(data, appStatusBtn);
				mContext.updateStatusBtn(data, "2");
				theAdapter.allAppHelper.updAppStatus(data);
				break;
			case MESSAGE_INSTALL_FAIL:
				Toast.makeText(mContext, R.string.moreapp_install_fail_reinstall,
						Toast.LENGTH_LONG).show();
				break;
			case DOWNLOAD_ERROR:
				Toast.makeText(mContext, R.string.moreapp_download_fail,
						Toast.LENGTH_LONG).show();
				break;
			case SDCARD_NOT_EXIST:
				Toast.makeText(mContext, R.string.moreapp_sdcard_not_exist,
						Toast.LENGTH_LONG).show();
				break;
			// arg1 carries the total size from the download listener and becomes the bar's
			// maximum.
			case SET_MAX:
				int max = Integer.valueOf(msg.arg1);
				ProgressBar downloadPB = (ProgressBar) msg.obj;
				downloadPB.setMax(max);
				break;
			// The flag in arg1 picks the mode: 0 adds arg2 to the current progress, 1 sets it
			// outright. With progress 400 and arg2 100, flag 0 gives 500 and flag 1 gives 100.
			case UPDATE_PROGRESS:
				int arg1 = msg.arg1;
				int size = Integer.valueOf(msg.arg2);
				downloadPB = (ProgressBar) msg.obj;
				if (arg1 == 0) {
					int current_progress = downloadPB.getProgress();
					int progress = (current_progress + size);
					downloadPB.setProgress(progress);
				} else if (arg1 == 1) {
					downloadPB.setProgress(size);
				}
				// When progress reaches the maximum, the URL stored on the bar by download names
				// the record to delete and the apk to install from dir, and the list is redrawn.
				if (downloadPB.getProgress() == downloadPB.getMax()
						&& finish == true) {
					String pbUrl = (String) downloadPB.getTag();
					service.delete(pbUrl);
					downloadPB.setVisibility(View.GONE);
					File file = new File(dir, getFileName(pbUrl));
					appController.installApk(file);
					theAdapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	static class ViewHolder {
		ImageView appPic;
		TextView appName;
		TextView appDesc;
		Button appStatusBtn;
		ProgressBar downloadPB;
	}

	/**
	 * type 0 orders and type 1 installs. A status of 0 counts as success, and a non-empty object
	 * in the reply replaces install_status before the success message is sent with the button as
	 * its object, which the handler needs to find the row.
	 */
	private void orderOrInstall(final PersonAppData data, final View v,
			final String type) {
		NetInterfaceWithUI niw = new NetInterfaceWithUI(mContext,
				new NetInterfaceWithUI.NetInterfaceListener() {

					@Override
					public void finish(NetInterfaceStatusDataStruct niStatusData) {
						if ("0".equals(niStatusData.getStatus())) {
							if (!StringUtils.isNull((String) niStatusData
									.getObj())) {
								data.install_status = (String) niStatusData
										.getObj();
							}
							if ("0".equals(type)) {
								mUIHandler.obtainMessage(MESSAGE_ORDER_SUCCESS,
										v).sendToTarget();
							} else if ("1".equals(type)) {
								mUIHandler.obtainMessage(
										MESSAGE_INSTALL_SUCCESS, v)
										.sendToTarget();
							}
						} else {
							if ("0".equals(type)) {
								mUIHandler.obtainMessage(MESSAGE_ORDER_FAIL, v)
										.sendToTarget();
							} else if ("1".equals(type)) {
								mUIHandler.obtainMessage(MESSAGE_INSTALL_FAIL)
										.sendToTarget();
							}
						}
					}
				});
		// Runs without a progress dialog; results only come back as toasts through the handler.
		niw.setShowDialog(false);
		niw.orderOrInstall(MyApplication.getInstance().mPreferencesMan
				.getEnterCode(), MyApplication.getInstance().mPreferencesMan
				.getEmpId(),
				AccountData.getInstance().getBindphonenumber(), data.app_id,
				data.app_type, type);
	}

	/**
	 * Acts only when the install URL is non-empty and ends in .apk; otherwise nothing is
	 * downloaded. The URL is stored on the bar so the handler can later delete its record and work
	 * out the file name.
	 */
	private void download(final PersonAppData data,final ProgressBar downloadPB) {

		if (!StringUtils.isNull(data.app_install_url)) {
			final String appUrl = data.app_install_url;
			url = appUrl;
			downloadPB.setTag(appUrl);
			if (url.endsWith(".apk")) {

				new Thread() {
					public void run() {

						// The download runs on its own thread and only when external storage is
						// mounted; otherwise the handler is told to show the missing-card toast.
						if ((Environment.getExternalStorageState())
								.equals(Environment.MEDIA_MOUNTED)) {
							dir = new File(Environment
									.getExternalStorageDirectory()
									+ "/"
									+ mContext.getPackageName()
									+ "/downloadApp");

							try {
								// Listener callbacks arrive off the main thread, so each one is
								// wrapped in a message carrying the bar rather than touching it
								// directly.
								manager.download(appUrl, dir,
										new ProgressBarListener() {

											@Override
											public void getMax(int size) {
												Message msg = new Message();
												msg.what = SET_MAX;
												msg.arg1 = size;
												msg.obj = downloadPB;
												mUIHandler.sendMessage(msg);

											}

											@Override
											public void getDownload(int size,
													int flag) {
												Message msg = new Message();
												msg.what = UPDATE_PROGRESS;
												msg.arg1 = flag;
												msg.arg2 = size;
												msg.obj = downloadPB;
												mUIHandler.sendMessage(msg);
											}
										});
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = DOWNLOAD_ERROR;
								mUIHandler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = SDCARD_NOT_EXIST;
							mUIHandler.sendMessage(msg);
						}
					};
				}.start();
				// Sets the same flag the pause branch clears, right after the thread is started.
				manager.setDownload(true);
			}
		}
	}

	/**
	 * Reads the enterprise code and employee id from preferences, then looks up the member; name
	 * and enter_id are filled only when a member is found, and all four values are passed on to
	 * openApp.
	 */
	public void initEnterInfo() {
		enter_code = StringUtils
				.repNull(MyApplication.getInstance().mPreferencesMan
						.getEnterCode());
		empid = StringUtils
				.repNull(MyApplication.getInstance().mPreferencesMan.getEmpId());
		MemberData mData = memHelp.findMem(enter_code, empid);
		if (mData != null) {
			name = mData.getName();
			enter_id = mData.getEnterid();
		}
	}

	/**
	 * Returns the text after the last slash, e.g. a/b/app.apk gives app.apk; a string without a
	 * slash comes back whole, since lastIndexOf returns -1.
	 */
	public static String getFileName(String path) {
		String filename = path.substring(path.lastIndexOf("/") + 1);
		return filename;
	}
}
