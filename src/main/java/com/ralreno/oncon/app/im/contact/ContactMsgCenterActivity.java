package com.ralreno.oncon.app.im.contact;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MySIXmppGroupInfo;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.DatabaseMan;

import java.util.ArrayList;

/**
 * Picks people from the account's contacts book (its organisation members, without the account
 * itself). Started with "launch" 1 and "groupid" from a group's settings, the picked people are
 * invited to that group. Started with "launch" 2 from the message list, one person opens a chat
 * with them, and two or more make a new group with this account as owner.
 */
public class ContactMsgCenterActivity extends BaseActivity {

	public static final int LAUNCH_ADD_MEMBER = 1;
	public static final int LAUNCH_NEW_CHAT = 2;

	private static final int MSG_INVITED = 1;
	private static final int MSG_CREATED = 2;

	private int launch;
	private String groupid;
	private ListView listView;
	private final ArrayList<String> mobiles = new ArrayList<String>();

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj is the group's id, or null when the invitation (or the new group) failed
			if (msg.obj == null) {
				toastToMessage(getString(R.string.invite) + getString(R.string.fail));
			} else if (msg.what == MSG_CREATED) {
				Intent intent = new Intent(ContactMsgCenterActivity.this, IMGroupMessageListActivity.class);
				intent.putExtra("data", (String) msg.obj);
				startActivity(intent);
			} else {
				toastToMessage(getString(R.string.invite) + getString(R.string.success));
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_im_contact_msg_center);
		launch = getIntent().getIntExtra("launch", LAUNCH_NEW_CHAT);
		groupid = getIntent().getStringExtra("groupid");
		listView = (ListView) findViewById(R.id.contact_msg_center_LV);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, loadContacts()));
	}

	/** Names and mobiles of the members in the account's contacts book, in book order. */
	private ArrayList<String> loadContacts() {
		ArrayList<String> labels = new ArrayList<String>();
		String me = AccountData.getInstance().getBindphonenumber();
		Cursor c = DatabaseMan.getInstance().getDB(AccountData.getInstance().getUsername()).query(true,
				"member", new String[] { "name", "mobile" }, "mobile <> ? and mobile <> ''",
				new String[] { me == null ? "" : me }, null, null, "empseq", null);
		try {
			while (c.moveToNext()) {
				mobiles.add(c.getString(1));
				labels.add(c.getString(0) + "  " + c.getString(1));
			}
		} finally {
			c.close();
		}
		return labels;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.common_title_TV_right:
			final ArrayList<String> picked = new ArrayList<String>();
			SparseBooleanArray checked = listView.getCheckedItemPositions();
			for (int i = 0; i < mobiles.size(); i++) {
				if (checked.get(i)) {
					picked.add(mobiles.get(i));
				}
			}
			if (picked.isEmpty()) {
				toastToMessage(R.string.please_choose_contacts);
			} else if (launch == LAUNCH_NEW_CHAT && picked.size() == 1) {
				Intent intent = new Intent(this, IMMessageListActivity.class);
				intent.putExtra("data", picked.get(0));
				startActivity(intent);
				finish();
			} else {
				submit(picked);
			}
			break;
		default:
			break;
		}
	}

	/** Invites (or creates the group, then invites) off the main thread. */
	private void submit(final ArrayList<String> picked) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String me = AccountData.getInstance().getBindphonenumber();
				String id = groupid;
				int what = MSG_INVITED;
				if (launch == LAUNCH_NEW_CHAT) {
					what = MSG_CREATED;
					// a group without a name: its members' names stand for it (MySIXmppGroupInfo)
					SIXmppGroupInfo created = new SIXmppGroupInfo();
					created.creator = me;
					id = created.group_add();
				}
				MySIXmppGroupInfo group = StringUtils.isNull(id) ? null : ImData.getInstance().getGroupInfoByGroupId(id);
				boolean ok = group != null && group.inviteMembers(picked, group.getOwner());
				// a new group opens even when some invitations fail; its settings can invite again
				mHandler.obtainMessage(what, ok || (what == MSG_CREATED && group != null) ? id : null).sendToTarget();
			}
		}).start();
	}
}
