/*
 * Collects a new group's name, size, category and location, then creates the group on a worker
 * thread and opens the follow-up screen with the returned ID. Size and category come from list
 * dialogs over string arrays, and the location comes back from LocInfoActivity through
 * onActivityResult. onSubmit rejects an empty name before showing a progress dialog. The thread
 * then builds an SIXmppGroupInfo, calls group_add and posts the ID to UIHandler, which dismisses
 * the dialog and either moves on or shows a failure toast.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.InfoToast;

public class CreateGroupActivity extends BaseActivity {

	private EditText groupNameView;
	private TextView memberNumView;
	private TextView locInfoView;
	private TextView groupTypeView;

	private UIHandler mHandler;

	/**
	 * Read through the application singleton when the object is constructed, before onCreate;
	 * initView uses the same array to set the default size.
	 */
	private String[] items = MyApplication.getInstance().getResources()
			.getStringArray(R.array.group_sizes);
	private String groupName = "";
	private String locInfo = "";
	private int memberNum = 0;
	private String groupType = "";

	private final int MSG_SUBMIT_RES = 0;

	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_group);

		initView();

		mHandler = new UIHandler();
	}

	private void initView() {
		groupNameView = (EditText) findViewById(R.id.create_group_info_name);
		memberNumView = (TextView) findViewById(R.id.create_group_info_memberNum);
		locInfoView = (TextView) findViewById(R.id.create_group_info_local_name);
		groupTypeView = (TextView) findViewById(R.id.create_group_info_kind_name);

		try {
			// Drops the last character of an entry and parses the rest, so an entry such as "100X"
			// yields 100. A non-numeric entry leaves memberNum at 0.
			memberNum = Integer.parseInt(items[0].substring(0,
					items[0].length() - 1));
		} catch (Exception e) {

		}
		memberNumView.setText(items[0]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code matches the one passed when LocInfoActivity is started in onClick; any
		// other result code leaves the location unchanged.
		if (requestCode == 10086 && resultCode == 10087) {
			String name = data.getStringExtra("name");
			String city = data.getStringExtra("city");
			if (null != name && !"".equals(name) && null != city
					&& !"".equals(city)) {
				// With city "A" and name "B" the stored place is "A-B"; if either value is missing
				// or empty, the previous place stays.
				locInfo = city + "-" + name;
				locInfoView.setText(locInfo);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.create_group_info_name_RL:
			groupNameView.requestFocus();
			break;
		case R.id.create_group_info_memberNum_RL:
			choiceMemberNum();
			break;
		case R.id.create_group_info_kind_RL:
			choiceGroupType();
			break;
		case R.id.create_group_info_local_RL:
			Intent intent = new Intent();
			intent.setClass(this, LocInfoActivity.class);
			startActivityForResult(intent, 10086);
			break;
		case R.id.group_info_join_oper:
			onSubmit();
			break;

		}
	}

	private void choiceMemberNum() {
		final String[] items = getResources().getStringArray(
				R.array.group_sizes);
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							memberNum = Integer.parseInt(items[which]
									.substring(0, items[which].length() - 1));
						} catch (Exception e) {

						}
						memberNumView.setText(items[which]);
					}

				}).show();
	}

	private void choiceGroupType() {
		final String[] items = getResources().getStringArray(
				R.array.group_kinds);
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						groupType = items[which];
						groupTypeView.setText(items[which]);
					}

				}).show();
	}

	private void onSubmit() {
		groupName = groupNameView.getText().toString();
		if (StringUtils.isNull(groupName)) {
			InfoToast.makeText(this, getString(R.string.please_enter_groupname),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15, 0).show();
		} else {

			mDialog = ProgressDialog.show(this, "",
					getString(R.string.createing));

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on the worker thread and reads the name field again. The group is
					// created and a message posted only when that read yields a non-empty name.
					boolean check = checkData();
					if (check) {
						SIXmppGroupInfo mInfo = new SIXmppGroupInfo();
						mInfo.setName(groupName);
						mInfo.size = memberNum;
						mInfo.category = groupType;
						mInfo.place = locInfo;
						mInfo.creator = AccountData.getInstance()
								.getBindphonenumber();

						// Called off the main thread. The returned ID is passed on unchanged, and
						// UIHandler treats null or empty as failure.
						String groupID = mInfo.group_add();

						Message msg = new Message();
						msg.obj = groupID;
						msg.what = MSG_SUBMIT_RES;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	private boolean checkData() {
		boolean checker = true;
		groupName = groupNameView.getText().toString();
		if (null == groupName || "".equals(groupName)) {
			checker = false;
		}
		return checker;
	}

	/**
	 * Built in onCreate on the main thread, so its messages run there and may touch views and
	 * start activities.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_SUBMIT_RES:
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog.cancel();
					}
					mDialog = null;
					String groupID = (String) msg.obj;
					// A non-empty ID opens CreateGroupEditActivity and finishes this form, so Back
					// from the next screen skips it.
					if (!"".equals(groupID) && null != groupID) {
						Intent intent = new Intent(CreateGroupActivity.this,
								CreateGroupEditActivity.class);
						intent.putExtra("groupID", groupID);
						startActivity(intent);
						finish();
					} else {
						InfoToast.makeText(CreateGroupActivity.this,
								getString(R.string.create_group_fail),
                                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15, 0).show();
					}
					break;
				}
			} catch (Exception e) {
				// Any exception raised while handling is logged and swallowed, leaving the screen
				// as it was.
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
		}
	}
}
