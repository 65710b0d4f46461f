/*
 * Shows a title-less dialog-style screen holding the "msg" extra and ignores the back key, so the
 * user cannot leave it that way. In onCreate it registers an OnNotiReceiver for the
 * ONCON_NOTI_DIALOG broadcast, and that receiver calls finishNoti, which closes the screen. The
 * receiver is unregistered in onDestroy.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.umeng.analytics.MobclickAgent;

public class AlertActivity extends Activity implements OnNotiReceiver.NotiListener {
	TextView tvContent;
	OnNotiReceiver mOnNotiReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_activity);
		tvContent = (TextView) findViewById(R.id.dialog_activity_content);

		Intent intent = getIntent();
		String msg = intent.getExtras().getString("msg");
		// An empty or null message leaves the layout's own text in place.
		if (!StringUtils.isNull(msg)) {
			tvContent.setText(msg);
		}
		// 接收完成服务
		IntentFilter logTaskFilter = new IntentFilter();
		logTaskFilter.addAction("ONCON_NOTI_DIALOG");

		mOnNotiReceiver = new OnNotiReceiver();
		// The listener is keyed by the same action string that the filter matches, so this
		// broadcast reaches finishNoti.
		mOnNotiReceiver.addNotiListener("ONCON_NOTI_DIALOG", this);
		registerReceiver(mOnNotiReceiver, logTaskFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mOnNotiReceiver);
		super.onDestroy();
	}

	/**
	 * 点返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns true, so it is consumed and the screen stays. Every other key returns false
		// without calling super.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// 按返回键的动作
			return true;
		}
		default: {
			return false;
		}
		}
	}

	protected void onResume() {
		super.onResume();
		// The Umeng analytics session is started here and closed in onPause; the two calls must
		// stay paired.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finishNoti(String action) {
		finish();
	}
}
