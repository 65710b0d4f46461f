package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.IMNotification;
import com.ralreno.oncon.app.im.data.IMThreadData;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.app.im.data.MySIXmppGroupInfo;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.HeadBitmapData;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the conversation list, in the order of ImData's thread ids: head picture, name, the last
 * message's brief and time, the unread count and the intercom mark; pinned threads are tinted.
 * The IM threads change that order while a message comes in, so the rows follow it only when the
 * screen tells the adapter of a change (Android's list requires its count to change that way).
 */
public class IMListViewAdapter extends BaseAdapter {
	private final Context mContext;
	private final LayoutInflater mInflater;
	/** ImData's live order, which the IM threads change. */
	private final List<String> mThreads;
	/** The order the list shows: a copy taken on the UI thread at each change that it is told of. */
	private List<String> mIndexs;
	private final ContactController mContactController;

	public IMListViewAdapter(Context context, List<String> indexs) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mThreads = indexs;
		mIndexs = indexs == null ? null : new ArrayList<String>(indexs);
		mContactController = new ContactController(context);
	}

	@Override
	public void notifyDataSetChanged() {
		mIndexs = mThreads == null ? null : new ArrayList<String>(mThreads);
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return mIndexs == null ? 0 : mIndexs.size();
	}

	public Object getItem(int position) {
		return ImData.getInstance().getDatas().get(mIndexs.get(position));
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView head;
		TextView name, msg, time, noti, intercom;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_im_thread_list_listitem, parent, false);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.im_thread_listitem_head);
			holder.name = (TextView) convertView.findViewById(R.id.im_thread_listitem_name);
			holder.msg = (TextView) convertView.findViewById(R.id.im_thread_listitem_msg);
			holder.time = (TextView) convertView.findViewById(R.id.im_thread_listitem_time);
			holder.noti = (TextView) convertView.findViewById(R.id.im_thread_listitem_head_noti);
			holder.intercom = (TextView) convertView.findViewById(R.id.im_thread_listitem_intercom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String id = mIndexs.get(position);
		IMThreadData data = ImData.getInstance().getDatas().get(id);
		boolean isGroup = data != null && data.getType() == IMThreadData.Type.GROUP;

		String name = data == null ? "" : data.getNickName();
		if (isGroup) {
			MySIXmppGroupInfo group = ImData.getInstance().getGroupInfoByGroupId(id);
			if (group != null && !StringUtils.isNull(group.getName())) {
				name = group.getName();
			}
			holder.head.setImageResource(R.drawable.head_mygroup);
		} else {
			if (StringUtils.isNull(name) || id.equals(name)) {
				name = mContactController.findNameByMobile(id);
			}
			Bitmap head = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(id);
			if (head != null) {
				holder.head.setImageBitmap(head);
			} else {
				holder.head.setImageResource(R.drawable.qmen);
			}
		}
		holder.name.setText(name);

		SIXmppMessage last = data == null || data.getMsgs().isEmpty() ? null : data.getMsgs().get(data.getMsgs().size() - 1);
		if (last != null) {
			holder.msg.setText(IMUtil.getMessageBrief(last, mContactController, isGroup));
			holder.time.setText(IMUtil.getArtStringByTime(last.getTime()));
		} else {
			holder.msg.setText("");
			holder.time.setText("");
		}

		int unread = IMNotification.getInstance().getNewMessageNoticationCount(id);
		holder.noti.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		holder.noti.setText(unread > 99 ? "99+" : String.valueOf(unread));

		int intercom = data == null ? 0 : data.getIntercomCount();
		holder.intercom.setVisibility(intercom > 0 ? View.VISIBLE : View.GONE);
		holder.intercom.setText(String.valueOf(intercom));

		convertView.setBackgroundResource(ImData.getInstance().hasSetTopChat(id)
				? R.drawable.im_thread_list_item_topchat_bg : R.drawable.im_thread_list_item_bg);
		return convertView;
	}
}
