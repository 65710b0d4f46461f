/*
 * A full-width popup menu that slides in using the bottom animation style. It shows an optional
 * title, a cancel button, and any buttons added at runtime. The constructor inflates the layout,
 * wires dismissal for the cancel button and for taps above the panel, and prepares layout params
 * shared by all buttons. setTitle and addButton then fill the menu, and showing it is left to the
 * caller.
 */
package com.ralreno.oncon.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.application.MyApplication;

public class BottomPopupWindow extends PopupWindow {

	private View mMenuView;
	private Button btn_cancel;
	private LinearLayout popLL;
	private TextView titleView;
	private Context mContext;
	/**
	 * Shared by every added button: parent width, wrapped height, and a 10 dp top margin.
	 */
	LinearLayout.LayoutParams btnLP;

	public BottomPopupWindow(Activity context) {

		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.bottom_popwindow, null);
		popLL = (LinearLayout) mMenuView.findViewById(R.id.pop_btn_layout);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		titleView = (TextView) mMenuView.findViewById(R.id.pop_title);
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});

		/* 设置弹出窗口特征 */
		// 设置视图
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽和高
		this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置,如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches are compared with the top edge of pop_layout inside the root view. A
				// release above it, such as y 120 when the panel starts at 300, dismisses the
				// window. Returning true consumes every touch on the root.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		btnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Converts 10 dp to pixels; at density 2.0 the margin is 20 px.
		btnLP.topMargin = (int) (10 * (MyApplication.getInstance()
				.getResources().getDisplayMetrics().density));
	}

	/**
	 * Also forces the title view visible each time a title is set.
	 */
	public void setTitle(int textResId) {
		titleView.setText(textResId);
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * Appends a button below those already added. isSpecial picks the highlighted background with
	 * white text; otherwise the plain background with black text is used. The listener is attached
	 * as given, so it must call dismiss itself if the menu should close.
	 */
	public void addButton(int textResId, View.OnClickListener onClickListener,
			boolean isSpecial) {
		Button btn = new Button(mContext);
		if (isSpecial) {
			btn.setBackgroundResource(R.drawable.btn_popwindow_special);
			btn.setTextColor(0xFFFFFFFF);
		} else {
			btn.setBackgroundResource(R.drawable.btn_popwindow_button);
			btn.setTextColor(0xFF000000);
		}

		btn.setLayoutParams(btnLP);
		btn.setOnClickListener(onClickListener);
		btn.setText(textResId);
		btn.setTextSize(16);
		btn.setGravity(Gravity.CENTER);
		popLL.addView(btn);

	}

}
