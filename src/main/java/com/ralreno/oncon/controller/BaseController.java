package com.ralreno.oncon.controller;

import android.content.Context;
import android.view.Gravity;

import com.ralreno.oncon.widget.InfoToast;

/** Base of the controllers: holds the screen's context and opens the controller's data at start. */
public abstract class BaseController {
	protected Context mContext;

	public BaseController(Context context) {
		mContext = context;
		initDatabase();
	}

	public abstract void initDatabase();

	public abstract void onDestroy();

	public void toastToMessage(int strId) {
		toastToMessage(mContext.getString(strId));
	}

	public void toastToMessage(String msg) {
		InfoToast.makeText(mContext, msg, Gravity.CENTER, 0, 0, 0).show();
	}
}
