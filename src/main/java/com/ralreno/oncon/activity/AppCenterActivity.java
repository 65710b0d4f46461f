/*
 * Lists the current enterprise's apps in an ExpandableListView, followed by one extra entry for
 * entering the enterprise store. setValues rebuilds needList from AppController, refills the notis
 * badge map, and collapses every group. It runs again when an ONCON_MYAPP_CHANGEED broadcast
 * arrives. Badge changes come through recvAppNoti and delAppNoti, which post REFRESH_ADAPTER to
 * UIHandler. An enterprise change restarts SynService and resyncs group chats when a phone number
 * is bound. The static MyAppAdapter.expand flag tells back-key and touch handling whether there
 * are groups to collapse.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralreno.core.util.ResourceUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.adapter.MyAppAdapter;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.listener.AppNotiListener;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.service.SynService;
import com.ralreno.onconference.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @包名 :
 * @描述 :社区页面
 * 
 */
public class AppCenterActivity extends BaseActivity implements View.OnTouchListener,
		AppNotiListener {
	private AppController mAppController;
	private ExpandableListView elv;
	private TextView tv_name;
	private MyAppAdapter adapter;

	private String enter_code;
	private String empid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		mAppController = new AppController(this);
		// Created once, before setValues. setValues clears and refills this same list, and the
		// adapter is constructed with it.
		needList = new ArrayList<Object>();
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
		setContentView(ResourceUtil.getLayoutIdx("activity_app_centre"));
	}

	/**
	 * 
	 * @功能描述 : 初始化控件
	 * @方法名 : initViews
	 */
	public void initViews() {
		tv_name = (TextView) findViewById(ResourceUtil
				.getIdIdx("appcentre_org_name"));
		elv = (ExpandableListView) findViewById(ResourceUtil
				.getIdIdx("app_center_ELV"));
	}

	/**
	 * 
	 * @功能描述 : 设置控件的值是要注意上一交接面可能传递过来的参数
	 * @方法名 : setValues
	 */
	public void setValues() {
		/********************* 已经进入企业 *************************/
		enter_code = StringUtils.repNull(MyApplication.getInstance().mPreferencesMan.getEnterCode());
		empid = StringUtils.repNull(MyApplication.getInstance().mPreferencesMan.getEmpId());
		
		needList.clear();
		String enter_name = StringUtils.repNull(MyApplication.getInstance().mPreferencesMan.getEnterName());
		// The enterprise name row is hidden when no name is stored.
		if (StringUtils.isNull(enter_name)) {
			tv_name.setVisibility(View.GONE);
			tv_name.setText("");
		}else{
			tv_name.setVisibility(View.VISIBLE);
			tv_name.setText(enter_name);
		}

		// If the controller returns null, the list holds only the store entry added below.
		appList = mAppController.getPersonApps(enter_code, empid);
		
		if (null != appList) {
			needList.addAll(appList);
		}
		// 进入企业入口
		needList.add(getString(ResourceUtil
				.getStringIdx("app_centre_enter_store")));
		// the adapter keeps the first map, so later reads refill it
		if (notis == null) {
			notis = mAppController.getAppNoti();
		} else {
			notis.clear();
			notis.putAll(mAppController.getAppNoti());
		}
		
		// The first call creates and attaches the adapter. Later calls refresh enterprise info and
		// redraw, and an exception there is logged rather than thrown.
		if(adapter==null){
		adapter = new MyAppAdapter(AppCenterActivity.this, needList, elv, notis);

		elv.setAdapter(adapter);
		}else{
			try {
			adapter.initEnterInfo();
			adapter.notifyDataSetChanged();
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong",e.getMessage(), e);
			}
		}
		// Every rebuild collapses all groups. The expand flag is not reset here, so finishNoti
		// clears it before calling setValues.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (elv.isGroupExpanded(i)) {
				elv.collapseGroup(i);
			}
		}
	}
	
	private static final int M1_BUSI_OPEN = 1;
	/**
	 * Posted by recvAppNoti and delAppNoti and handled by UIHandler.
	 */
	private static final int REFRESH_ADAPTER = 2;
	

	/**
	 * @方法名 : showValidatDialog
	 * @param ecode
	 */
	public void showValidatDialog(String ecode) {
	}

	/**
	 * 
	 * @功能描述 : 设置监听
	 * @方法名 : setListeners
	 */
	private OnNotiReceiver _OnNotiReceiver_MyAppChanged;
	private OnNotiReceiver _OnNotiReceiver_MyEnterChanged;
	/**
	 * Badge data keyed by app id. This is the map passed to the adapter on the first setValues.
	 */
	private HashMap<String, PersonAppNotiData> notis;
	private List<Object> appList;
	private List<Object> needList;// 该列表是加了个应用进入企业的一项

	/**
	 * Registers two receivers, one per action, and both route to finishNoti. It also registers
	 * with MyApplication under "LISTENER_APP_NOTI" to receive badge callbacks. All three are
	 * undone in onDestroy.
	 */
	public void setListeners() {
		// 设置应用更改监听
		_OnNotiReceiver_MyAppChanged = new OnNotiReceiver();
		_OnNotiReceiver_MyAppChanged.addNotiListener(
				"ONCON_MYAPP_CHANGEED", this);
		IntentFilter intentFilter = new IntentFilter(
				"ONCON_MYAPP_CHANGEED");
		registerReceiver(_OnNotiReceiver_MyAppChanged, intentFilter);
		// 设置企业更改监听
		_OnNotiReceiver_MyEnterChanged = new OnNotiReceiver();
		_OnNotiReceiver_MyEnterChanged.addNotiListener(
				"ONCON_MYENTER_CHANGEED", this);
		IntentFilter myEnterFilter = new IntentFilter(
				"ONCON_MYENTER_CHANGEED");
		registerReceiver(_OnNotiReceiver_MyEnterChanged, myEnterFilter);
		// 收起展开项监听
		elv.setOnTouchListener(this);
		MyApplication.getInstance().addListener("LISTENER_APP_NOTI", this);
	}

	/**
	 * @方法名 : onKeyDown
	 * @描述 : 返回键监听
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back collapses expanded groups if any are open; otherwise it sends the app to the
		// background through AppUtil instead of finishing. Back always returns true, and other
		// keys return false.
		boolean b = false;
		switch (keyCode) {
		// 返回键下处理
		case KeyEvent.KEYCODE_BACK: {
			// 如果处于展开状态就把收起展开项
			if (MyAppAdapter.expand && adapter != null && elv != null) {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (elv.isGroupExpanded(i)) {
						elv.collapseGroup(i);
					}
				}
				MyAppAdapter.expand = false;
			} else {
				AppUtil.toBackground(AppCenterActivity.this);
			}
			b = true;
			break;
		}
		}
		return b;
	}

	/**
	 * 
	 * @功能描述 : 活动销毁
	 * @方法名 : onDestroy
	 */
	protected void onDestroy() {
		super.onDestroy();
		// 销毁接收器
		if (_OnNotiReceiver_MyAppChanged != null) {
			unregisterReceiver(_OnNotiReceiver_MyAppChanged);
		}
		if (_OnNotiReceiver_MyEnterChanged != null) {
			unregisterReceiver(_OnNotiReceiver_MyEnterChanged);
		}
		// Removing the listener stops badge callbacks from reaching a destroyed activity.
		MyApplication.getInstance().removeListener("LISTENER_APP_NOTI", this);
	}

	/**
	 * @功能描述 : 接收消息监听（广播）
	 * @方法名 : finishNoti
	 * @param action
	 */
	public void finishNoti(String action) {
		super.finishNoti(action);
		// 应用变动
		if ("ONCON_MYAPP_CHANGEED".equals(action)) {
			// The flag is cleared because the collapse loop in setValues does not touch it.
			MyAppAdapter.expand = false;
			setValues();
		}
		// 企业切换
		if ("ONCON_MYENTER_CHANGEED".equals(action)) {
			String ecode = StringUtils.repNull(MyApplication.getInstance().mPreferencesMan.getEnterCode());
			showValidatDialog(ecode);
			validEnterOpen();
			// The resync happens only when the account has a bound phone number. The service is
			// stopped and then started again, so it restarts instead of staying as it was.
			if(!StringUtils.isNull(AccountData.getInstance().getBindphonenumber())){
				MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(),SynService.class));
				Intent intent = new Intent(this, SynService.class);
				startService(intent);
				ImCore.getInstance().getGroupChatManager().synGroups();
			}
		}

	}

	/**
	 * @方法名 : onTouch
	 * @描述 : 触摸监听（收起展开项）
	 * @param v
	 * @param event
	 * @return
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Collapses open groups when the list is touched. It returns false on every path, so the
		// list still handles the touch as normal.
		if (v.getId() == ResourceUtil.getIdIdx("app_center_ELV")) {
			if (MyAppAdapter.expand && adapter != null && elv != null) {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (elv.isGroupExpanded(i)) {
						elv.collapseGroup(i);
					}
				}
				MyAppAdapter.expand = false;
				return false;
			}
		}
		return false;
	}

	/**
	 * @方法名 : onClick
	 * @描述 : 点击监听
	 * @param v
	 */
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == ResourceUtil.getIdIdx("common_title_TV_right")) {
			// the right title button has no action here
		}
	}

	/**
	 * @方法名 : validEnterOpen
	 */
	private void validEnterOpen() {
	}

	/**
	 * Parses the content and stores it only for a new app id or a changed num. A repeated
	 * identical count causes no redraw. The redraw goes through mHandler rather than calling the
	 * adapter here.
	 */
	public void recvAppNoti(String app_id, String content) {
		PersonAppNotiData panData = PersonAppNotiData.parse(app_id, content);
		if (!notis.containsKey(app_id) || (notis.get(app_id).num != panData.num)) {
			notis.put(app_id, panData);
			mHandler.sendEmptyMessage(REFRESH_ADAPTER);
		}
	}

	public void delAppNoti(String app_id) {
		// Redraws only when a badge was actually removed.
		if (notis.containsKey(app_id)) {
			notis.remove(app_id);
			mHandler.sendEmptyMessage(REFRESH_ADAPTER);
		}
	}
	
	/**
	 * 静态内部类 写法
	 * 
	 * @包名 : com.ralreno.oncon.activity
	 */
	private static class UIHandler extends Handler {

		WeakReference<AppCenterActivity> mActivity;

		UIHandler(AppCenterActivity activity) {
			mActivity = new WeakReference<AppCenterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AppCenterActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case REFRESH_ADAPTER:
				// Uses the adapter of the activity still held by the weak reference.
				theActivity.adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Declared last, but field initializers all run when the activity is constructed, so mHandler
	 * is ready before onCreate.
	 */
	private UIHandler mHandler = new UIHandler(this);
}
