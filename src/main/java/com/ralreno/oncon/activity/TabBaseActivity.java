/*
 * Base for tab host screens: onCreate hides the title bar and pushes the screen onto the
 * application's activity stack, onDestroy pops it, and the toast helpers show a centred InfoToast.
 */
package com.ralreno.oncon.activity;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.InfoToast;

/** Base of the tab host screens: no title bar, kept in the application's stack of screens. */
public class TabBaseActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which subclasses call after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Each push here is matched by the pop in onDestroy.
		MyApplication.getInstance().mActivityManager.pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().mActivityManager.popActivity(this);
	}

	public void toastToMessage(int strId) {
		toastToMessage(getString(strId));
	}

	public void toastToMessage(String msg) {
		InfoToast.makeText(this, msg, Gravity.CENTER, 0, 0, 0).show();
	}
}
