package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A touch on the message list puts the keyboard and the input bar's panels away; the list still
 * gets the touch.
 */
public class IMMessageListViewOnTouchListener implements View.OnTouchListener {
	private final IMMessageInputBar mInputBar;

	public IMMessageListViewOnTouchListener(IMMessageInputBar inputBar) {
		mInputBar = inputBar;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mInputBar.isMoreShow();
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}
}
