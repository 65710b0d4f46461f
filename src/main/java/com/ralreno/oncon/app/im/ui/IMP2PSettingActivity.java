/*
 * Shows the contact's cached head picture and the name found by mobile, and keeps the pin checkbox
 * in step with ImData. Each tap on the pin row flips the stored flag and redraws the box. Clearing
 * the messages waits for confirmation in a dialog.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.HeadBitmapData;

/**
 * The settings of a one-to-one chat (extra "onconid"): the contact, pinning the chat to the top
 * of the list, and clearing its messages.
 */
public class IMP2PSettingActivity extends BaseActivity {
	private String mOnconId;
	ImageView topChatImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_im_p2p_setting);
		mOnconId = getIntent().getStringExtra("onconid");
		ImageView head = (ImageView) findViewById(R.id.im_p2p_setting_head);
		// Without a cached picture the layout's own image stays.
		Bitmap bitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(mOnconId);
		if (bitmap != null) {
			head.setImageBitmap(bitmap);
		}
		((TextView) findViewById(R.id.im_p2p_setting_name)).setText(new ContactController(this).findNameByMobile(mOnconId));
		topChatImage = (ImageView) findViewById(R.id.im_p2p_setting_Image_setTopChat);
		showTopChat();
	}

	/**
	 * Reads the flag from ImData each time rather than keeping a copy, so the image matches the
	 * stored state.
	 */
	private void showTopChat() {
		topChatImage.setImageResource(ImData.getInstance().hasSetTopChat(mOnconId)
				? R.drawable.btn_check_on_normal : R.drawable.btn_check_off_normal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.im_p2p_setting_RL_setTopChat:
			// Passes "0" to unpin or "1" to pin, the opposite of the current flag. showTopChat
			// must follow so the image shows the change.
			ImData.getInstance().setTopChat(mOnconId, ImData.getInstance().hasSetTopChat(mOnconId) ? "0" : "1", false);
			showTopChat();
			break;
		case R.id.im_p2p_setting_RL_clearAllMsgs:
			new AlertDialog.Builder(this).setMessage(R.string.im_clear_all_msgs_confirm)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Runs only on OK; cancel just dismisses the dialog.
							ImData.getInstance().deleteMessageData(mOnconId);
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
			break;
		default:
			break;
		}
		// The base class's handling runs after this screen's own cases.
		super.onClick(v);
	}
}
