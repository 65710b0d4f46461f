/*
 * Shows every stored message of one thread, newest first. Each row gets a group name and an
 * operateType parsed from the message's ext text, the notice text from IMUtil and the message
 * time. A tap passes the message's text and id to IMSysMessageDetailActivity. When that screen
 * returns RESULT_OK, load() rereads the whole thread, so a request handled there shows its result.
 * The adapter reads msgs directly, so any change to msgs has to be followed by
 * notifyDataSetChanged, which load() does.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.IMNotification;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.util.IMUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The system messages thread (extra "data": its id): group join requests and their outcomes,
 * newest first; a tap opens the request's detail, and a handled request is shown again with its
 * result.
 */
public class IMSysMessageListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code for the detail screen; onActivityResult reloads only for this code.
	 */
	static final int REQUEST_DETAIL = 1;
	private String mThreadId;
	final ArrayList<SIXmppMessage> msgs = new ArrayList<SIXmppMessage>();
	private SysAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_im_sys_message_list);
		// Thread id from the "data" extra; the same id drives loading and notification removal.
		mThreadId = getIntent().getStringExtra("data");
		ListView list = (ListView) findViewById(R.id.im_sys_message__list);
		adapter = new SysAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// The first load runs after the adapter exists, because load() ends with
		// adapter.notifyDataSetChanged().
		load();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the front, not only on create, so notifications that arrive
		// while another screen is on top are also cleared.
		IMNotification.getInstance().removeNewMessageNotication(mThreadId);
	}

	private void load() {
		msgs.clear();
		// Asks for getMsgCount messages from offset 0, so the whole thread is read in one call,
		// newest first. A null result leaves the list empty.
		ArrayList<SIXmppMessage> stored = ImData.getInstance().getMsgByLimit(mThreadId, 0, ImData.getInstance().getMsgCount(mThreadId), "desc");
		if (stored != null) {
			msgs.addAll(stored);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SIXmppMessage msg = msgs.get(position);
		Intent intent = new Intent(this, IMSysMessageDetailActivity.class);
		intent.putExtra("msg", msg.getTextContent());
		intent.putExtra("msgId", msg.getId());
		startActivityForResult(intent, REQUEST_DETAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed detail screen leaves the list as it is.
		if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
			load();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		}
		super.onClick(v);
	}

	private class SysAdapter extends BaseAdapter {
		public int getCount() {
			return msgs.size();
		}

		public Object getItem(int position) {
			return msgs.get(position);
		}

		public long getItemId(int position) {
			// Rows have no stable id, so the position stands in for one.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every text field is set below on each call, so no stale
			// text survives from another message.
			if (convertView == null) {
				convertView = LayoutInflater.from(IMSysMessageListActivity.this)
						.inflate(R.layout.app_im_sys_message_listitem, parent, false);
			}
			SIXmppMessage msg = msgs.get(position);
			HashMap<String, String> exts = IMMessageFormat.parseExtMsg(StringUtils.repNull(msg.getTextContent()));
			((TextView) convertView.findViewById(R.id.im_sys_msg_name)).setText(StringUtils.repNull(exts.get("groupName")));
			((TextView) convertView.findViewById(R.id.im_sys_msg_reason)).setText(IMUtil.parseGroupSysNoti(msg));
			((TextView) convertView.findViewById(R.id.im_sys_msg_time_label)).setText(IMUtil.getArtStringByTime(msg.getTime()));
			// "1" shows the passed label and "2" the refused label. Any other value, or no
			// operateType at all (a request not yet handled), clears the result field.
			String operate = exts.get("operateType");
			TextView result = (TextView) convertView.findViewById(R.id.im_sys_msg_result);
			result.setText("1".equals(operate) ? getString(R.string.has_pass_apply)
					: "2".equals(operate) ? getString(R.string.has_refuse_apply) : "");
			return convertView;
		}
	}
}
