/*
 * Keeps the current account's own app list and opens those apps. Database access goes through a
 * MyAppHelper that is created lazily for the logged-in username. getPersonApps builds the list
 * shown on screen. openApp starts an app by its app_type: a native app by its package and
 * activity, a web app through WebController, or a plugin through an activity in this package.
 * Launching an app, or adding an unread app message, updates the local store and then notifies
 * every listener registered under "LISTENER_APP_NOTI". The path field, fixed in the constructor,
 * is the folder where app icons are cached. getAppIcon and getPath read it.
 */
package com.ralreno.oncon.controller;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.AppIdToName;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.MoreAppDetailActivity;
import com.ralreno.oncon.activity.TabBaseActivity;
import com.ralreno.oncon.app.im.data.IMNotification;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppGroupData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.data.db.MyAppHelper;
import com.ralreno.oncon.listener.AppNotiListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppController extends BaseController {

	/**
	 * Bound to the username current when initDatabase ran. A later change of account does not
	 * rebind it.
	 */
	private MyAppHelper dbHelper;
	
	/**
	 * Always ends with a separator, so file names can be appended to it directly.
	 */
	private String path;
	
	public AppController(Context mContext) {
		super(mContext);
		
		// External storage is used when it is writeable. Otherwise the app's internal files folder
		// is used, with the same package/pic/app folders below it.
		if (DeviceUtils.isExternalStorageWriteable()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + mContext.getPackageName()
					+ File.separator + "pic" + File.separator + "app"
					+ File.separator;
		} else {
			path = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator
					+ mContext.getPackageName() + File.separator + "pic"
					+ File.separator + "app" + File.separator;
		}
	}

	@Override
	public void initDatabase() {
		dbHelper = new MyAppHelper(AccountData.getInstance().getUsername());
	}

	@Override
	public void onDestroy() {
	}
	
	/**
	 * Every database call in this class goes through here, so callers never need to call
	 * initDatabase first.
	 */
	private MyAppHelper getDBHelper(){
		if(dbHelper==null){
			initDatabase();
		}
		return dbHelper;
	}
	
	/**
	 * Removes the app from the personal table, then sets status "2" on the caller's object and
	 * writes it to the all-apps table. setStatusButton shows status "2" as install or download.
	 */
	public void delApp(PersonAppData data){
		getDBHelper().delApp(data.enter_code, data.app_id);
		data.install_status="2";
		new AllAppHelper(AccountData.getInstance().getUsername()).updAppStatus(data);
	}
	
	/**
	 * Returns a mixed list of PersonAppData and PersonAppGroupData. The first pass makes one group
	 * per distinct app_class2_code, and the first app seen with a code supplies the group's name
	 * and priority. For example, codes A, B, A give two groups, so the result is [group A {app1,
	 * app3}, group B {app2}].
	 */
	public List<Object> getPersonApps(String enter_code, String empid){
		List<Object> apps = new ArrayList<Object>();
		Map<String, PersonAppGroupData> personAppGroups = new HashMap<String, PersonAppGroupData>();
		List<PersonAppData> personApps = getDBHelper().findAllApp(
				enter_code, empid);
		for (PersonAppData personApp : personApps) {
			if(!personAppGroups.containsKey(personApp.app_class2_code)){
				PersonAppGroupData personAppGroup = new PersonAppGroupData();
				personAppGroup.app_class2_code = personApp.app_class2_code;
				personAppGroup.app_class2_name = personApp.app_class2_name;
				personAppGroup.app_class2_priority = personApp.app_class2_priority;
				personAppGroups.put(personAppGroup.app_class2_code, personAppGroup);
			}
		}
		if(personAppGroups.size()>1){//分组数大于1时才分组
			for (PersonAppData personApp : personApps) {
				if(StringUtils.isNull(personApp.app_class2_code)){
					apps.add(personApp);
				}else{
					boolean isExists = false;
					// A linear scan of the output list. The group objects here are the same ones
					// held in personAppGroups, so adding through either reference changes the same
					// group.
					for (int i=0;i<apps.size();i++) {//先判断是否已经在列表中了
						if(apps.get(i) instanceof PersonAppGroupData && ((PersonAppGroupData) apps.get(i)).app_class2_code.equals(personApp.app_class2_code)){
							isExists = true;
							((PersonAppGroupData) apps.get(i)).subApps.add(personApp);
							break;
						}
					}
					if(!isExists){
						// The first member is added before the group is appended, so each group
						// sits at the position of its first app.
						personAppGroups.get(personApp.app_class2_code).subApps.add(personApp);
						apps.add(personAppGroups.get(personApp.app_class2_code));
					}
				}
			}
		}else{
			// With zero or one distinct code, no group objects are made and the apps keep the
			// database order.
			apps.addAll(personApps);
		}
		return apps;
	}

	/**
	 * args are positional: name, enter_code, mobile, enter_id, empid. Fewer than five elements
	 * throws an index exception, which the JSONException catch does not handle. The account
	 * username and password are added to the JSON.
	 */
	public String getPersonInfo(String[] args) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("name", args[0]);
			jsonObj.put("enter_code", args[1]);
			jsonObj.put("mobile", args[2]);
			jsonObj.put("enter_id", args[3]);
			jsonObj.put("empid", args[4]);
			jsonObj.put("username", AccountData.getInstance().getUsername());
			jsonObj.put("password", AccountData.getInstance().getPassword());
		} catch (JSONException e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return jsonObj.toString();
	}

	/**
	 * With org.json, putting a null value removes the key, so a null param gives "{}".
	 */
	public String getAppInfo(PersonAppData app) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("cust_param", app.param);
		} catch (JSONException e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return jsonObj.toString();
	}
	
	/**
	 * Names the package installer activity explicitly. Any failure, such as that activity being
	 * absent, is logged and the user sees the reinstall message.
	 */
	public void installApk(File file){
		try {  
		    Intent i = new Intent(Intent.ACTION_VIEW);  
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    i.setClassName("com.android.packageinstaller","com.android.packageinstaller.PackageInstallerActivity"); 
		    String type = "application/vnd.android.package-archive";  
		    i.setDataAndType(Uri.fromFile(file),type);  
		    mContext.startActivity(i);  
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
			toastToMessage(R.string.moreapp_install_fail_reinstall);
		} 
	}

	public void openApp(final PersonAppData d, String name, String enter_code, String mobile, String enter_id, String empid) {
		String type = d.app_type;
		String load_url = d.app_load_url;
		String install_url = d.app_install_url;
		String app_name = d.app_name;

		if ("native".equals(type)) {
			// 获取appPackageName 和activity
			if (!StringUtils.isNull(load_url)) {
				String[] url1 = load_url.split("//");
				if (url1.length < 2) {
					return;
				}
				String package_activity = url1[1];
				String[] url2 = package_activity.split("/");
				if (url2.length < 2) {
					return;
				}

				String package_name = url2[0];
				String activity_name = url2[1];

				if (StringUtils.isNull(package_name) || StringUtils.isNull(activity_name)) {
					return;
				}

				// 查询该app是否已安装
				boolean flagg = queryAppInfo(package_name);
				// When the app is installed, it is started by explicit component with both JSON
				// extras. The unread message is cleared only after startActivity returns.
				if (flagg) {
					// 已经安装的app

					ComponentName cn = new ComponentName(package_name, activity_name);
					Intent intent_native = new Intent();
					intent_native.setComponent(cn);
					intent_native.putExtra("persion_info", getPersonInfo(new String[]{name, enter_code, mobile, enter_id, empid}));
					intent_native.putExtra("myapp_info", getAppInfo(d));
					mContext.startActivity(intent_native);
					delAppNoti(d.app_id);
				} else {
					// 没有安装
					if (!StringUtils.isNull(install_url)) {
						System.out.println(install_url);
						AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
						dialog.setTitle(R.string.download_prompt);
						dialog.setMessage(R.string.download_message);

						dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The old status is kept so it can be restored if launching fails.
								// Status "1" is set before the app is put in the Bundle, so the
								// detail screen receives it. On success it stays "1" on d.
								String status = d.install_status;
								try {
									d.install_status = "1";
									Intent intent_confirm = new Intent(mContext, MoreAppDetailActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("data", d);
									intent_confirm.putExtras(bundle);
									mContext.startActivity(intent_confirm);
								} catch (Exception e) {
									d.install_status = status;
									Log.e("com.ralreno.chewutong", e.getMessage(), e);
									toastToMessage(R.string.parameter_error);
								}
							}
						});

						dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

						dialog.show();
					} else {

						// The toast goes through whichever base activity type mContext is. Any
						// other context gets no message. The same pattern repeats below.
						if (mContext instanceof BaseActivity) {
							BaseActivity mActivity = (BaseActivity) mContext;
							mActivity.toastToMessage(R.string.parameter_error);
						} else if (mContext instanceof TabBaseActivity) {
							TabBaseActivity mActivity = (TabBaseActivity) mContext;
							mActivity.toastToMessage(R.string.parameter_error);
						}
					}
				}
			}
		} else if ("web".equals(type)) {
			if (!StringUtils.isNull(load_url)) {
				try {
					// loadNative true makes WebController open its in-app WebViewActivity.
					// delAppNoti comes after the catch, so the message is cleared even when
					// loading throws.
					new WebController(mContext).loadUrl(load_url,app_name,true);
				} catch (Exception e) {
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
				delAppNoti(d.app_id);
			} else {
				if (mContext instanceof BaseActivity) {
					BaseActivity mActivity = (BaseActivity) mContext;
					mActivity.toastToMessage(R.string.parameter_error);
				} else if (mContext instanceof TabBaseActivity) {
					TabBaseActivity mActivity = (TabBaseActivity) mContext;
					mActivity.toastToMessage(R.string.parameter_error);
				}
			}
		} else if ("plugin".equals(type)) {
			if (!StringUtils.isNull(load_url)) {
				String[] url2 = load_url.split("//");
				String startActivtiy = "";
				if (null != url2 && url2.length >= 2) {

					String app_id = url2[1];
					if (!StringUtils.isNull(app_id)) {
						startActivtiy = AppIdToName.getStartActivity(app_id);
					}
				} else {
					startActivtiy = load_url.trim();
				}

				if (!StringUtils.isNull(startActivtiy)) {

					PackageManager packageManager = mContext.getPackageManager();

					try {
						// The activity is resolved inside this app's own package. A
						// NameNotFoundException is only logged.
						PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);

						final String packagename = packInfo.packageName;
						ComponentName cn = new ComponentName(packagename, startActivtiy);
						Intent in = new Intent();
						in.setComponent(cn);
						// Unlike native apps, plugins get separate string extras plus "key" from
						// app_transact_key. empid is not passed.
						Bundle b = new Bundle();
						b.putString("name", name);
						b.putString("enter_code", enter_code);
						b.putString("enter_id", enter_id);
						b.putString("mobile", mobile);
						b.putString("key", d.app_transact_key);
						in.putExtra("myapp_info", getAppInfo(d));
						in.putExtras(b);
						mContext.startActivity(in);
						delAppNoti(d.app_id);
					} catch (PackageManager.NameNotFoundException e) {
						Log.e("com.ralreno.chewutong", e.getMessage(), e);
					}
				} else {
					if (mContext instanceof BaseActivity) {
						BaseActivity mActivity = (BaseActivity) mContext;
						mActivity.toastToMessage(R.string.parameter_error);
					} else if (mContext instanceof TabBaseActivity) {
						TabBaseActivity mActivity = (TabBaseActivity) mContext;
						mActivity.toastToMessage(R.string.parameter_error);
					}
				}
			} else {

				if (mContext instanceof BaseActivity) {
					BaseActivity mActivity = (BaseActivity) mContext;
					mActivity.toastToMessage(R.string.parameter_error);
				} else if (mContext instanceof TabBaseActivity) {
					TabBaseActivity mActivity = (TabBaseActivity) mContext;
					mActivity.toastToMessage(R.string.parameter_error);
				}
			}
		} else {
			if (mContext instanceof BaseActivity) {
				BaseActivity mActivity = (BaseActivity) mContext;
				mActivity.toastToMessage(R.string.parameter_error);
			} else if (mContext instanceof TabBaseActivity) {
				TabBaseActivity mActivity = (TabBaseActivity) mContext;
				mActivity.toastToMessage(R.string.parameter_error);
			}
		}
	}
	
	/**
	 * 查询app是否已安装
	 */
	public boolean queryAppInfo(String package_name, List<PackageInfo> list) {
		boolean flag = false;
		for (PackageInfo packageInfo : list) {
			String pn = packageInfo.packageName;
			if (pn.equals(package_name)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 查询app是否已安装
	 */
	public boolean queryAppInfo(String package_name) {
		// 获取手机中所有的 安装包的名字
		List<PackageInfo> list = getInstalledPackages();

		boolean flag = false;
		for (PackageInfo packageInfo : list) {
			String pn = packageInfo.packageName;
			if (pn.equals(package_name)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * GET_PERMISSIONS also fills each package's permissions, though this class reads only
	 * packageName.
	 */
	public List<PackageInfo> getInstalledPackages() {
		return mContext.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
	}
	
	/**
	 * The icon file is path + app_id + "_" + the last URL segment. For example, app_id "7" with a
	 * logo ending "/icons/a.png" gives path + "7_a.png". Returns null when that file is absent.
	 * app_logo_url must be non-null.
	 */
	public Bitmap getAppIcon(PersonAppData d){
		String[] appLogo_name = d.app_logo_url.split("/");
		String appLogo_real_name = appLogo_name[appLogo_name.length-1];
		String iconPath = path + d.app_id+"_"+appLogo_real_name;
		File iconFile = new File(iconPath);
		if(iconFile.exists()){
			return BitmapFactory.decodeFile(iconPath);
		} else {
			return null;
		}
	}
	
	public String getPath(){
		return path;
	}
	
	/**
	 * Labels by status. "0" shows the price, or free when there is no price. "1" shows open, but a
	 * native app with localInstalled false shows download. "2" shows install, and download for a
	 * native app with localInstalled false. Any other status blanks and disables the button. Null
	 * data leaves the button untouched.
	 */
	public void setStatusButton(PersonAppData data, Button appStatusBtn) {
		if (data != null) {
			String status = data.install_status;
			String type = data.app_type;
			if ("0".equals(status)) {
				if (StringUtils.isNull(data.price)) {
					appStatusBtn.setText(R.string.appcenter_more_app_free);
				} else {

					appStatusBtn.setText(data.price);
				}
				appStatusBtn.setBackgroundResource(R.drawable.moreapp_btn);
				appStatusBtn.setEnabled(true);
			} else if ("1".equals(status)) {
				// Under "1" and "2", an app_type outside web, plugin and native changes nothing.
				// The web and plugin cases under "1" keep their existing background.
				if ("web".equals(type)) {
					appStatusBtn.setText(R.string.moreapp_open);
					appStatusBtn.setEnabled(true);
				} else if ("plugin".equals(type)) {
					appStatusBtn.setText(R.string.moreapp_open);
					appStatusBtn.setEnabled(true);

				} else if ("native".equals(type)) {
					if (data.localInstalled) {
						appStatusBtn.setText(R.string.moreapp_open);
						appStatusBtn.setEnabled(true);
					} else {
						appStatusBtn.setText(R.string.download);
						appStatusBtn.setBackgroundResource(R.drawable.moreapp_btn);
						appStatusBtn.setEnabled(true);
					}

				}
			} else if ("2".equals(status)) {
				if ("web".equals(type)) {
					appStatusBtn.setText(R.string.moreapp_install);
					appStatusBtn.setBackgroundResource(R.drawable.moreapp_btn);
					appStatusBtn.setEnabled(true);
				} else if ("plugin".equals(type)) {
					appStatusBtn.setText(R.string.moreapp_install);
					appStatusBtn.setBackgroundResource(R.drawable.moreapp_btn);
					appStatusBtn.setEnabled(true);
				} else if ("native".equals(type)) {
					if (data.localInstalled) {
						appStatusBtn.setText(R.string.moreapp_install);
						appStatusBtn.setBackgroundResource(R.drawable.moreapp_btn);
						appStatusBtn.setEnabled(true);
					} else {
						appStatusBtn.setText(R.string.download);
						appStatusBtn.setBackgroundResource(R.drawable.moreapp_btn);
						appStatusBtn.setEnabled(true);
					}
				}
			} else {
				appStatusBtn.setText("");
				appStatusBtn.setEnabled(false);
			}
		}
	}
	
	/**加入未读应用消息缓存**/
	public void addAppNoti(String app_id,String content){
		// Stores the message first, then notifies. The listeners are copied so a callback can
		// register or unregister without disturbing the loop. Each callback's exception is
		// swallowed, so the remaining listeners still run.
		getDBHelper().addAppNoti(app_id, content);
		List<AppNotiListener> listeners = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
		if(listeners!=null&&listeners.size()>0){
			List<AppNotiListener> listenerTemps = new ArrayList<AppNotiListener>();
			listenerTemps.addAll(listeners);
			int size = listenerTemps.size();
			for (int i = 0; i < size; i++) {
				try {
					listenerTemps.get(i).recvAppNoti(app_id, content);
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**删除并取消提示未读应用消息缓存**/
	public void delAppNoti(String app_id){
		// Same order as addAppNoti, and afterwards the system notification for app messages is
		// cancelled.
		getDBHelper().delAppNoti(app_id);
		List<AppNotiListener> listeners = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
		if(listeners!=null&&listeners.size()>0){
			List<AppNotiListener> listenerTemps = new ArrayList<AppNotiListener>();
			listenerTemps.addAll(listeners);
			int size = listenerTemps.size();
			for (int i = 0; i < size; i++) {
				try {
					listenerTemps.get(i).delAppNoti(app_id);
				} catch (Exception e) {
				}
			}
		}
		IMNotification.getInstance().cancelNotification_AppNoti();
	}
	
	/**获取未读应用消息缓存**/
	public HashMap<String, PersonAppNotiData> getAppNoti(){
		return getDBHelper().getAppNoti();
	}
	
}
