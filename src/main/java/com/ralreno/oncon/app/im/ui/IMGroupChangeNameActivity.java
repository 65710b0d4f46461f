/*
 * An activity that edits a group's name and returns it to the caller rather than renaming the
 * group itself. It reads the group id from the DATA extra, defaulting to an empty string, and
 * prefills the text box with the stored name. A group listener is registered for the activity's
 * life and removed in onDestroy. It pushes renames of this group into the box through UIHandler
 * and closes the screen when the group is left. The confirm button checks the network, a non-empty
 * trimmed name and a change from the opening name, then returns the name under RESULT with
 * RESULT_OK.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MySIXmppGroupInfo;
import com.ralreno.oncon.net.NetworkStatusCheck;

public class IMGroupChangeNameActivity extends BaseActivity {
	/**
	 * Intent data传递
	 */
	public static final String DATA = "data";

	/**
	 * Intent result获取
	 */
	public static final String RESULT = "result";
	private String mGroupid = null;
	private String oldGroupName;

	private EditText mTextView;
	/**
	 * Created during activity construction, so the handler is bound to that thread's looper and
	 * handleMessage runs there.
	 */
	private UIHandler mHandler = new UIHandler();
	private static final int REFRESH_NAME = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mGroupid = bundle.getString(DATA);
		}
		if (mGroupid == null) {
			// Defaulting to an empty string lets the listener call mGroupid.equals without a null
			// check.
			mGroupid = "";
		}
		initView();
		setListeners();
	}

	private void initView() {
		MySIXmppGroupInfo groupinfo = ImData.getInstance()
				.getGroupInfoByGroupId(mGroupid);
		setContentView(R.layout.app_im_changename);
		mTextView = (EditText) this
				.findViewById(R.id.im_changename_EditText_text);
		// A missing group or name becomes an empty string so the equals check in onClick cannot
		// hit null.
		if (groupinfo != null && groupinfo.getName() != null)
			oldGroupName = groupinfo.getName();
		else
			oldGroupName = "";
		mTextView.setText(oldGroupName);

	}

	private void setListeners() {
		mGroupManagerListener = new SIXmppGroupManagerListener() {

			@Override
			public void updGroupName(String groupid, String groupname) {
				// Events for other groups are ignored.
				if (groupid == null || !mGroupid.equals(groupid)) {
					return;
				}

				// 通过Handler在主线程更新群名
				Message msg = new Message();
				msg.what = REFRESH_NAME;
				msg.obj = groupname;
				mHandler.sendMessage(msg);

			}

			@Override
			public void removeMember(String groupId, String memberid) {

			}

			@Override
			public void leaveGroup(String groupid) {
				if (groupid != null && mGroupid.equals(groupid)) {
					// Leaving the edited group closes this screen without returning a result.
					finish();
				}
			}

			@Override
			public void joinNewGroup(SIXmppGroupInfo groupinfo) {

			}

			@Override
			public void joinMember(String groupId, String memberid) {

			}
		};
		ImCore.getInstance().getGroupChatManager()
				.addGroupManagerListener(mGroupManagerListener);
	}

	private SIXmppGroupManagerListener mGroupManagerListener;

	@Override
	protected void onDestroy() {
		// Unregisters so the group manager stops calling into this destroyed activity.
		ImCore.getInstance().getGroupChatManager()
				.removeGroupManagerListener(mGroupManagerListener);
		super.onDestroy();
	}

	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_NAME:
				// This overwrites any unsaved typing with the remote name, while oldGroupName
				// keeps the name from when the screen opened.
				mTextView.setText((String) msg.obj);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.common_title_TV_right:
			// The checks run in order, and each failing one shows a toast and keeps the screen
			// open.
			if (!NetworkStatusCheck.isNetworkConnected(this)) {
				this.toastToMessage(R.string.im_warning_network_check2);
				break;
			}
			// Trimmed, so typing "  abc " returns "abc".
			String newGroupName = mTextView.getText().toString().trim();
			if (StringUtils.isNull(newGroupName)) {
				this.toastToMessage(getString(R.string.please_enter)
						+ getString(R.string.im_groupname));
				break;
			}
			// E.g. opening name "Team" and typed " Team " trims to "Team", so only a toast is
			// shown.
			if (oldGroupName.equals(newGroupName)) {
				this.toastToMessage(R.string.im_group_name_not_change);
				break;
			}
			Intent intent = new Intent();
			intent.putExtra(RESULT, newGroupName);
			// The caller receives the new name under the RESULT key.
			this.setResult(RESULT_OK, intent);
			this.finish();
			break;
		default:
			break;
		}

	}
}
