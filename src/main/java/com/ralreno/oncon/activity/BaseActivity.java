/*
 * Serves as the shared parent of the app's screens, wiring three broadcast receivers in onCreate
 * and tearing them down, together with the activity-stack entry, in onDestroy. An exit broadcast
 * sets a process-wide flag and finishes each screen that receives it. The destroy path then pops
 * the whole stack and kills the app on a worker thread. A refused IM login that was stored while
 * no screen was in front is replayed in onResume. Subclasses inherit centered toasts, slide
 * transitions for forward and back navigation, and clearing of two share-platform logins.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.Constants;
import com.ralreno.oncon.app.im.data.IMConnErrReceiver;
import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.update.UpdateServiceReceiver;
import com.ralreno.oncon.widget.InfoToast;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMInfoAgent;

/**
 * Base for every screen. It registers the exit, update and refused IM login receivers, records
 * itself in the application's activity stack, and undoes both in onDestroy.
 */
public class BaseActivity extends Activity implements
		View.OnClickListener,OnNotiReceiver.NotiListener {

	public Context mBaseContext;

	private UpdateServiceReceiver _UpdateServiceReceiver = null;

	private IMConnErrReceiver _IMConnErrReceiver = null;

	public static final String MAIN_ACTIVITY_EXIT_ACTION = "com.exit.app";

	/**
	 * Static, so one exit broadcast sets it for every instance. Nothing in this class resets it,
	 * so once it is true every later onDestroy in this process ends the app.
	 */
	private static boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题栏 //必须放在setContentView之前
		initReceiver();
		// 注册界面
		MyApplication.getInstance().mActivityManager.pushActivity(this);
	}

	@Override
	public void onClick(View v) {

	}

	public void initReceiver() {
		IntentFilter intentFilter = new IntentFilter(MAIN_ACTIVITY_EXIT_ACTION);
		this.registerReceiver(broadCastReceive, intentFilter);

		// 版本更新
		_UpdateServiceReceiver = new UpdateServiceReceiver(this);
		IntentFilter intentFilter2 = new IntentFilter(
				"com.ralreno.rhtx.action.APPUPDATE");
		this.registerReceiver(_UpdateServiceReceiver, intentFilter2);

		// IM 登录被拒
		_IMConnErrReceiver = new IMConnErrReceiver(this) {
			@Override
			public void onReceive(Context context, Intent intent) {
				// the screen that registered it, as Android hands it (Robolectric hands its base)
				super.onReceive(BaseActivity.this, intent);
			}
		};
		this.registerReceiver(_IMConnErrReceiver, new IntentFilter(Constants.BROAD_ONCON_IM_CONN_ERR));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a refused IM login that came before this screen was on top
		if (IMConnErrReceiver.unseen != null) {
			// Replays the stored intent through this screen's own receiver, so whichever screen
			// resumes first handles the refusal.
			_IMConnErrReceiver.onReceive(this, IMConnErrReceiver.unseen);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadCastReceive != null) {
			unregisterReceiver(broadCastReceive);
		}

		if (_UpdateServiceReceiver != null) {
			unregisterReceiver(_UpdateServiceReceiver);
		}

		if (_IMConnErrReceiver != null) {
			unregisterReceiver(_IMConnErrReceiver);
		}

		MyApplication.getInstance().mActivityManager.popActivity(this);

		// 退出程序
		if (isExit) {
			// Pops and kills off the main thread, after this screen has already removed itself
			// from the stack above.
			new Thread() {
				public void run() {
					MyApplication.getInstance().mActivityManager
							.popAllActivity();// 退出所有
					AppUtil.killApp();
				}
			}.start();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	/**
	 * 接收广播
	 */
	private BroadcastReceiver broadCastReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MAIN_ACTIVITY_EXIT_ACTION.equals(intent.getAction())) {
				// The flag is set before finish so that this screen's onDestroy, which runs later,
				// sees it and starts the shutdown.
				isExit = true;
				finish();
			}

		}
	};

	/**
	 * 统一显示提示信息
	 * 
	 * @param strId
	 *            messageId
	 */
	public void toastToMessage(int strId) {
		InfoToast.makeText(this, getString(strId), Gravity.CENTER, 0, 0, 0)
                .show();
	}

	/**
	 * 统一显示提示信息
	 * 
	 * @param msg
	 */
	public void toastToMessage(String msg) {
        InfoToast.makeText(this, msg, Gravity.CENTER, 0, 0, 0).show();
	}

	@Override
	public void finishNoti(String matchContent) {
		// 子类重写此方法实现通知处理
	}

	/**
	 * Logs out of the Sina and Tencent share platforms, checking each one first so only authorized
	 * logins are removed.
	 */
	public void removeWeiboAuthors() {
		if (UMInfoAgent.isOauthed(this, SHARE_MEDIA.SINA)) {
			UMInfoAgent.removeOauth(this, SHARE_MEDIA.SINA);
		}
		if (UMInfoAgent.isOauthed(this, SHARE_MEDIA.TENCENT)) {
			UMInfoAgent.removeOauth(this, SHARE_MEDIA.TENCENT);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// New screens slide in from the right, and finish reverses the direction so that going
		// back slides the other way.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void finish () {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
