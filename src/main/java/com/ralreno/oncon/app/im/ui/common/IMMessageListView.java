package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImData;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The chat's message list: it fills the screen's message list with the newest page of the
 * thread's history, oldest first, and puts the page before it on top when scrolled to the top.
 */
public class IMMessageListView extends ListView implements AbsListView.OnScrollListener {
	static final int PAGE_SIZE = 20;

	/** Set by the screen after a delete, so the next refresh keeps the list where it is. */
	public boolean delete_action = false;
	private String mOnconId;
	private ArrayList<SIXmppMessage> mMsgs;
	private boolean noMoreHistory;

	public IMMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setInfo(String onconId, ArrayList<SIXmppMessage> msgs) {
		mOnconId = onconId;
		mMsgs = msgs;
		mMsgs.clear();
		noMoreHistory = false;
		loadEarlier();
	}

	/** Adds the page of history before the messages held; returns how many came. */
	int loadEarlier() {
		if (noMoreHistory) {
			return 0;
		}
		ArrayList<SIXmppMessage> page = ImData.getInstance().getMsgByLimit(mOnconId, mMsgs.size(), PAGE_SIZE, "desc");
		if (page == null || page.size() < PAGE_SIZE) {
			noMoreHistory = true;
		}
		if (page == null || page.isEmpty()) {
			return 0;
		}
		Collections.reverse(page);
		mMsgs.addAll(0, page);
		return page.size();
	}

	/** Redraws the rows; after new messages the list goes to the newest one. */
	public void refresh() {
		if (getAdapter() != null) {
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
		if (delete_action) {
			delete_action = false;
		} else {
			scroll2Bottom();
		}
	}

	public void scroll2Bottom() {
		if (getAdapter() != null && getAdapter().getCount() > 0) {
			setSelection(getAdapter().getCount() - 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() == 0 && mMsgs != null) {
			int added = loadEarlier();
			if (added > 0) {
				((BaseAdapter) getAdapter()).notifyDataSetChanged();
				setSelection(added);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
