/*
 * Shows one group-join system message and lets the user act on it. initData parses the intent's
 * "msg" extra with IMMessageFormat.parseExtMsg into key/value pairs and uses subtype and
 * operateType to decide which action views are visible. onClick maps view ids to the action codes
 * "1" to "4". opJoinGroup turns codes 1 to 3 into a SIXmppGroupJoinInfo audit request that runs on
 * a worker thread, while code 4 opens JoinGroupActivity instead. The worker posts its result to
 * UIHandler, which dismisses the progress dialog and shows a toast. On a zero result it also
 * returns msgId and operateType to the caller and finishes.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.JoinGroupActivity;
import com.ralreno.oncon.api.SIXmppGroupJoinInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.InfoToast;

import java.util.HashMap;

/**
 * 系统消息详情
 *
 */
public class IMSysMessageDetailActivity extends BaseActivity {
	/**
	 * The what code for the audit result message: arg1 carries the value returned by group_audit
	 * and obj carries the request object.
	 */
	private static final int MSG_RES = 1;
	private ImageView icon;
	private TextView groupNameTV, msgTV, joinReasonTV, 
		joinTV, acceptTV, rejectTV, resultTV;
	private String groupID, groupName, joinID, msgId;
	private LinearLayout splitLL;
	private RelativeLayout resonLL;
	ProgressDialog mDialog;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	private UIHandler mHandler = new UIHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_sys_message_detail);
		initView();
		initData();
	}
	
	private void initView() {
		icon = (ImageView) findViewById(R.id.im_sys_detail_icon);
		groupNameTV = (TextView) findViewById(R.id.im_sys_detail_group_name);
		msgTV = (TextView) findViewById(R.id.im_sys_detail_msg);
		joinReasonTV = (TextView) findViewById(R.id.im_sys_detail_reason);
		joinTV = (TextView) findViewById(R.id.im_sys_detail_join);
		acceptTV = (TextView) findViewById(R.id.im_sys_detail_accept_join);
		rejectTV = (TextView) findViewById(R.id.im_sys_detail_reject_join);
		resultTV = (TextView) findViewById(R.id.im_sys_detail_result);
		splitLL = (LinearLayout) findViewById(R.id.split);
		resonLL = (RelativeLayout) findViewById(R.id.im_sys_detail_reason_LL);
	}
	
	private void initData() {
		Intent intent = getIntent();
		// groupId, joiner, groupName and msgId are kept in fields because opJoinGroup builds its
		// request from them later.
		HashMap<String, String> exts = IMMessageFormat.parseExtMsg(intent.getStringExtra("msg"));
		groupID = exts.get("groupId");
		joinID = exts.get("joiner");
		groupName = exts.get("groupName");
		groupNameTV.setText(groupName);
		msgId = intent.getStringExtra("msgId");
		joinReasonTV.setText(exts.get("joinReason"));
		// The default group icon is set first and is replaced only when a cached bitmap for
		// groupID is found.
		icon.setImageResource(R.drawable.head_mygroup);
		final Bitmap bitmap=HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(groupID);
		if(bitmap!=null){
			icon.setImageBitmap(bitmap);
		}
		
		// Subtype 1 is someone's request to join. An operateType of "1" or "2" means the request
		// was already accepted or refused, so only the result text shows. With no operateType, the
		// accept and reject views appear. Any other operateType, or a subtype outside 1 to 3,
		// leaves visibility as the layout sets it.
		if (exts.get("subtype").equals("1")) {
			msgTV.setText(getString(R.string.join_group_msg, 
					exts.get("joinerName"), exts.get("groupName")));
			if (exts.containsKey("operateType") ) {
				if (exts.get("operateType").equals("1")) {
					// 管理员已通过人员申请					
					joinTV.setVisibility(View.GONE);
					acceptTV.setVisibility(View.GONE);
					rejectTV.setVisibility(View.GONE);
					resultTV.setVisibility(View.VISIBLE);
					resultTV.setText(getString(R.string.has_pass_apply));
				} else if (exts.get("operateType").equals("2")) {
					// 管理员已拒绝人员申请
					joinTV.setVisibility(View.GONE);
					acceptTV.setVisibility(View.GONE);
					rejectTV.setVisibility(View.GONE);
					resultTV.setVisibility(View.VISIBLE);
					resultTV.setText(getString(R.string.has_refuse_apply));
				}
			} else {
				// 通过 or 拒绝
				joinTV.setVisibility(View.GONE);
				acceptTV.setVisibility(View.VISIBLE);
				rejectTV.setVisibility(View.VISIBLE);
				resultTV.setVisibility(View.GONE);
			}
		} else if (exts.get("subtype").equals("2")) {
			// 加入群获得批准
			msgTV.setText(getString(R.string.audit_ok_msg, exts.get("adminName")));
			// An approval needs no follow-up, so every action view, the divider and the reason row
			// are hidden.
			joinTV.setVisibility(View.GONE);
			acceptTV.setVisibility(View.GONE);
			rejectTV.setVisibility(View.GONE);
			resultTV.setVisibility(View.GONE);
			splitLL.setVisibility(View.GONE);
			resonLL.setVisibility(View.GONE);
		} else if (exts.get("subtype").equals("3")) {
			// 加入群被拒绝
			msgTV.setText(getString(R.string.audit_refuse_msg, exts.get("adminName")));
			// After a refusal only the join view stays visible, letting the user apply again
			// through code "4".
			joinTV.setVisibility(View.VISIBLE);
			acceptTV.setVisibility(View.GONE);
			rejectTV.setVisibility(View.GONE);
			resultTV.setVisibility(View.GONE);
			splitLL.setVisibility(View.GONE);
			resonLL.setVisibility(View.GONE);
		}			
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			this.finish();
			break;
			
		case R.id.im_sys_detail_accept_join:
			opJoinGroup("1");
			break;
		case R.id.im_sys_detail_reject_join:
			opJoinGroup("2");
			break;
		case R.id.im_sys_detail_reject_block:
			opJoinGroup("3");
			break;
		case R.id.im_sys_detail_join:
			opJoinGroup("4");
			break;
		default:
			break;
		}
		// BaseActivity's onClick runs after the switch for every id, including after finish() has
		// been called.
		super.onClick(v);
	}
	/**
	 * Code "3" reuses operateType "2" and adds blacklist 1. Code "4" never sends a request: it
	 * shows a toast and returns if ImData already holds the group, and otherwise opens
	 * JoinGroupActivity. joinInfo is final so the worker thread can read it.
	 */
	private void opJoinGroup(final String type) {
		final SIXmppGroupJoinInfo joinInfo = new SIXmppGroupJoinInfo();
		joinInfo.msgId = msgId;
		joinInfo.groupId = groupID;
		joinInfo.joiner = joinID;
		// The auditor is identified by the current account's bound phone number.
		joinInfo.auditor = AccountData.getInstance().getBindphonenumber();
		if ("1".equals(type)) {
			// 通过
			joinInfo.operateType = "1";
		} else if ("2".equals(type)) {
			// 拒绝
			joinInfo.operateType = "2";
		} else if ("3".equals(type)) {
			// 拒绝并加入黑名单
			joinInfo.operateType = "2";
			joinInfo.blacklist = 1;
		} else if ("4".equals(type)) {
			if (ImData.getInstance().getGroupInfoByGroupId(groupID) != null) {
				InfoToast.makeText(this,
						getString(R.string.has_join_group),
						Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 15, 0).show();
				return;
			}
			
			Intent intent = new Intent(this, JoinGroupActivity.class);
			intent.putExtra("groupName", groupName);
			intent.putExtra("groupID", groupID);
			startActivity(intent);
			return;
		}
		// The dialog stays up until UIHandler handles MSG_RES. group_audit runs on a new thread,
		// and its int result returns to the main thread as arg1.
		mDialog = ProgressDialog.show(this, "", this.getString(R.string.moreapp_downloading));
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = joinInfo.group_audit();
				mHandler.obtainMessage(MSG_RES, result, 0, joinInfo).sendToTarget();
			}
		}).start();
		
	}
	
	@SuppressLint("HandlerLeak")
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_RES:
				// mDialog is set just before the worker starts, so this check only skips the
				// dismissal when the dialog is no longer showing.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog.cancel();
				}
				String toastMsg = "";
				SIXmppGroupJoinInfo joinInfo = (SIXmppGroupJoinInfo) msg.obj;
				// The toast text depends on operateType, blacklist and arg1. For example, code "3"
				// produces operateType "2" with blacklist 1, so an arg1 of 0 shows the
				// blacklist-success text. A combination that matches no branch leaves toastMsg
				// empty.
				if ("1".equals(joinInfo.operateType)) {
					if (msg.arg1 == 0) {
						toastMsg = getString(R.string.audit_success);
					} else {
						toastMsg = getString(R.string.audit_fail);
					}
				} else if ("2".equals(joinInfo.operateType)) {
					if (joinInfo.blacklist == 0) {
						if (msg.arg1 == 0) {
							toastMsg = getString(R.string.refuse_success);
						} else {
							toastMsg = getString(R.string.refuse_fail);
						}
					} else if (1 == joinInfo.blacklist) {
						if (msg.arg1 == 0) {
							toastMsg = "加入黑名单成功";
						} else {
							toastMsg = "加入黑名单失败";
						}
					}
				}
				InfoToast.makeText(IMSysMessageDetailActivity.this,
						toastMsg,
						Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 15, 0).show();
				// Only a zero result reports back. The caller receives RESULT_OK with msgId and
				// operateType and this screen closes; after a failure it stays open so the user
				// can try again.
				if (msg.arg1 == 0) {
					Intent intent = new Intent();
					intent.putExtra("msgId", msgId);
					intent.putExtra("operateType", joinInfo.operateType);
					setResult(Activity.RESULT_OK, intent);					
					finish();					
				}
				break;
			}
		}
	}


}
