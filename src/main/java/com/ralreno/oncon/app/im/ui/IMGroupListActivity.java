/*
 * An activity that lists the contact groups from ImData in a ListView through a GroupAdapter.
 * onCreate sets the layout, finds the list view, fills the list and then registers listeners, so
 * setValues runs only after group_listview is set. Every group event (member join or removal, new
 * group, leave, rename) posts FRESH to a static handler holding a weak reference, and the handler
 * re-runs setValues to reload the whole list. Tapping a row opens IMGroupMessageListActivity for
 * that group's id, and the right title button opens CreateGroupActivity.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.CreateGroupActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.adapter.GroupAdapter;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.data.ImData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IMGroupListActivity extends BaseActivity implements
		SIXmppGroupManagerListener, AdapterView.OnItemClickListener {

	private ListView group_listview;

	private static final int FRESH = 1;

	/**
	 * The same list instance backs the adapter, so setValues refills it in place instead of
	 * replacing it.
	 */
	private ArrayList<SIXmppGroupInfo> groupList;// 群组列表

	private GroupAdapter adapter;

	/**
	 * Created during activity construction, so FRESH messages are handled on that thread's looper.
	 */
	UIHandler mUIHandler = new UIHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		initViews();
		setValues();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so group events stop posting refreshes for a destroyed activity.
		ImCore.getInstance().getGroupChatManager()
				.removeGroupManagerListener(this);
	}

	public void initContentView() {
		this.setContentView(R.layout.app_im_group_list);
	}

	public void initViews() {
		group_listview = (ListView) this.findViewById(R.id.im_group_list_LV);

	}

	public void setValues() {
		if (groupList == null) {
			groupList = new ArrayList<SIXmppGroupInfo>();
		} else {
			// Clearing and refilling keeps the adapter pointing at the same list object, so
			// notifyDataSetChanged below shows the new contents.
			groupList.clear();
		}
		groupList.addAll(ImData.getInstance().getContactGroup());

		// The first call creates and attaches the adapter; later calls only notify it.
		if (adapter == null) {
			adapter = new GroupAdapter(this, groupList);
			group_listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	public void setListeners() {
		ImCore.getInstance().getGroupChatManager()
				.addGroupManagerListener(this);
		group_listview.setOnItemClickListener(IMGroupListActivity.this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.common_title_TV_right:
			Intent intent1 = new Intent(IMGroupListActivity.this,
					CreateGroupActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}

	}

	@Override
	public void joinMember(String arg0, String arg1) {

		// All five listener callbacks ignore their arguments and trigger the same full reload.
		mUIHandler.obtainMessage(FRESH).sendToTarget();

	}

	@Override
	public void joinNewGroup(SIXmppGroupInfo arg0) {

		mUIHandler.obtainMessage(FRESH).sendToTarget();

	}

	@Override
	public void leaveGroup(String arg0) {

		mUIHandler.obtainMessage(FRESH).sendToTarget();

	}

	@Override
	public void removeMember(String arg0, String arg1) {

		mUIHandler.obtainMessage(FRESH).sendToTarget();

	}

	@Override
	public void updGroupName(String arg0, String arg1) {

		mUIHandler.obtainMessage(FRESH).sendToTarget();

	}

	private static class UIHandler extends Handler {
		/**
		 * A weak reference lets pending messages run without keeping a finished activity alive.
		 */
		WeakReference<IMGroupListActivity> mActivity;

		UIHandler(IMGroupListActivity activity) {
			mActivity = new WeakReference<IMGroupListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			IMGroupListActivity theActivity = mActivity.get();
			// Once the activity has been collected, the message is dropped.
			if (theActivity == null) {
				return;
			}
			switch (msg.what) {
			case FRESH:

				theActivity.setValues();
				break;
			default:
				break;
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, IMGroupMessageListActivity.class);
		// The position indexes groupList directly, which matches the rows because the adapter
		// shows this same list.
		intent.putExtra("data",
				groupList.get(position).getGroupid());
		startActivity(intent);
	}

}
