/*
 * Shows group-search results in pages of ten for the keyword passed under "keyword". loadGroupInfo
 * shows a progress dialog and queries on a worker thread, then posts the page to UIHandler. The
 * handler appends it to groups, the list GroupAdapter wraps, and checkData decides whether more
 * pages can load. onRefresh restarts from the first page, and onLoadMore computes the next start
 * position from itemStartPage.
 */
package com.ralreno.oncon.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.adapter.GroupAdapter;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.util.ListViewMeasureUtil;
import com.ralreno.oncon.widget.ElasticScrollView;
import com.ralreno.oncon.widget.InfoToast;

import java.util.ArrayList;

/**
 * 搜索结果页面
 */
public class SearchGroupResultActivity extends BaseActivity implements AdapterView.OnItemClickListener, ElasticScrollView.OnRefreshListener, View.OnClickListener {
	private static final int MSG_LOAD_GROUPLIST_SUCCESS = 0;
	private static final int MSG_LOAD_GROUPLIST_FAIL = 1;
	private UIHandler mHandler;
	private ElasticScrollView mListView;
	private GroupAdapter mAdapter;
	private ProgressDialog mDialog;
	private ArrayList<SIXmppGroupInfo> groups;
	private String keyword;
	/**
	 * One-based index of the first result requested; 1 is the first page.
	 */
	private int startPos;// 每页开始位置
	private final int itemCount = 10;// PageSize每页多少条
	private boolean refresh = false;
	/**
	 * Count of pages loaded so far, advanced by checkData and reset to 0 by onRefresh.
	 */
	private int itemStartPage;// 每页第一项对应的是第几页

	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOAD_GROUPLIST_SUCCESS:
					// Appending to the adapter's own list lets notifyDataSetChanged in checkData
					// show the new rows.
					groups.addAll((ArrayList<SIXmppGroupInfo>) msg.obj);
					checkData();
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog.cancel();
					}
					// Cleared so the next load always creates a fresh dialog.
					mDialog = null;
					break;
				case MSG_LOAD_GROUPLIST_FAIL:
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog.cancel();
					}
					mDialog = null;
					if (refresh) {
						mListView.onRefreshComplete();
						refresh = false;
					}
					mListView.onLoadMoreComplete(true);
					InfoToast.makeText(SearchGroupResultActivity.this, getString(R.string.search_group_fail), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 15, 0)
							.show();
					break;

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_group_result);
		initView();
		initData();
	}

	private void initView() {
		mListView = (ElasticScrollView) findViewById(R.id.search_group_result_LV);

	}

	private void initData() {
		// Created in onCreate on the main thread, before any load can post to it.
		mHandler = new UIHandler();
		keyword = getIntent().getStringExtra("keyword");
		if (keyword != null && !"".equals(keyword)) {
			groups = new ArrayList<SIXmppGroupInfo>();
			mAdapter = new GroupAdapter(this, groups);
			mListView.setAdapter(mAdapter);
			mListView.setonRefreshListener(this);
			mListView.setOnItemClickListener(this);
			startPos = 1;
			loadGroupInfo();
		} else {

			InfoToast.makeText(this, "", Gravity.CENTER, 0, 0, 0).show();
		}
	}

	private void loadGroupInfo() {
		mDialog = ProgressDialog.show(this, "", getString(R.string.searching));
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread; a null result counts as failure, while an empty list
				// counts as success.
				ArrayList<SIXmppGroupInfo> groupsTemp = (ArrayList<SIXmppGroupInfo>) ImCore.getInstance().getGroupChatManager().group_search(keyword, startPos, itemCount);

				if (groupsTemp != null) {
					mHandler.obtainMessage(MSG_LOAD_GROUPLIST_SUCCESS, groupsTemp).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(MSG_LOAD_GROUPLIST_FAIL);
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (groups.size() > 0) {
			SIXmppGroupInfo mInfo = groups.get(position);
			Intent intent = new Intent(this, GroupInfoActivity.class);
			intent.putExtra("groupID", mInfo.getGroupid());
			intent.putExtra("groupName", mInfo.getName());
			intent.putExtra("groupIcon", mInfo.groupImage);
			intent.putExtra("groupMaster", mInfo.getOwner());
			intent.putExtra("groupType", mInfo.category);
			intent.putExtra("groupLoc", mInfo.place);
			intent.putExtra("groupDesc", mInfo.introduct);
			startActivity(intent);
		}

	}

	private void checkData() {
		mAdapter.notifyDataSetChanged();
		ListViewMeasureUtil.setListViewHeightBasedOnChildren(mListView.listView);
		if (refresh) {
			mListView.onRefreshComplete();
			refresh = false;
		}
		if (groups == null) {
			groups = new ArrayList<SIXmppGroupInfo>();
			mListView.onLoadMoreComplete(true);
		} else {
			int size = groups.size();
			// More loading stays enabled only when the total is a non-zero multiple of ten. For
			// example, 20 results allow another page, while 23 or 0 end paging. itemStartPage
			// advances in both branches.
			if (size < itemCount || size == 0 || size % itemCount != 0) {
				mListView.onLoadMoreComplete(true);
				itemStartPage++;
			} else {
				mListView.onLoadMoreComplete(false);
				itemStartPage++;
			}
		}

	}

	@Override
	public void onRefresh(View v) {
		refresh = true;
		// Old results are cleared first so the reloaded first page is not appended after them.
		groups.clear();
		mAdapter.notifyDataSetChanged();
		ListViewMeasureUtil.setListViewHeightBasedOnChildren(mListView.listView);
		startPos = 1;
		itemStartPage = 0;
		loadGroupInfo();
	}

	@Override
	public void onLoadMore(View v) {
		// For example, after two pages itemStartPage is 2, so the next request starts at 2 * 10 +
		// 1 = 21.
		startPos = itemStartPage * itemCount + 1;
		loadGroupInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_title_TV_left:
				this.finish();
				break;
		}

	}
}
