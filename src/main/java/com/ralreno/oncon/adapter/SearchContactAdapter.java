/*
 * Backs a search result list that mixes members, phone contacts and chat groups, and builds that
 * mixed list itself through matches. getView checks each item's type and fills a shared row
 * layout. People get a single head image, a sex label and a mobile number. Groups hide the number
 * and show a member count and up to four member heads. Head images are looked up in the
 * HeadBitmapData cache by mobile number, with a default drawable when none is cached.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.MemberHelper;

import java.util.ArrayList;

public class SearchContactAdapter extends BaseAdapter {
	private Context mContext;

	private ArrayList mList;

	/** The members, phone contacts and contact groups that hold the word, as the tabs' searches list them. */
	public static ArrayList<Object> matches(Context context, MemberHelper members, String word) {
		// Results keep a fixed order, with member matches first, then phone contacts, then groups,
		// so rows of one kind stay together.
		ArrayList<Object> list = new ArrayList<Object>(members.search(word));
		list.addAll(ContactManager.instance(context).search(word));
		for (SIXmppGroupInfo group : ImData.getInstance().getContactGroup()) {
			// Groups match by a case-insensitive substring test on their name. A group with a null
			// name is skipped, and word must not be null.
			if (group.getName() != null && group.getName().toLowerCase().contains(word.toLowerCase())) list.add(group);
		}
		return list;
	}

	/**
	 * The list is kept by reference and may hold items of any type, but getView fills rows only
	 * for the three handled types.
	 */
	public SearchContactAdapter(Context context, ArrayList l) {
		mContext = context;
		mList = l;

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.head_iv = (ImageView) convertView.findViewById(R.id.search_head);
			viewHolder.name_tv = (TextView) convertView.findViewById(R.id.search_name);
			viewHolder.sex_tv = (TextView) convertView.findViewById(R.id.search_sex);
			viewHolder.mobile_tv = (TextView) convertView.findViewById(R.id.search_mobile);
			viewHolder.search_group_head_ll = (LinearLayout) convertView.findViewById(R.id.search_group_head_ll);

			viewHolder.headImages = new ImageView[4];  // 加到4个！
			viewHolder.headImages[0] = (ImageView) convertView.findViewById(R.id.item_head1);
			viewHolder.headImages[1] = (ImageView) convertView.findViewById(R.id.item_head2);
			viewHolder.headImages[2] = (ImageView) convertView.findViewById(R.id.item_head3);
			viewHolder.headImages[3] = (ImageView) convertView.findViewById(R.id.item_head4);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		
		// Each branch sets the visibility and text of every shared view, because a recycled row
		// may last have shown the other kind of item.
		if (mList.get(position) instanceof MemberData) {
			viewHolder.head_iv.setVisibility(View.VISIBLE);
			viewHolder.search_group_head_ll.setVisibility(View.GONE);
			MemberData mem = (MemberData) mList.get(position);
			viewHolder.name_tv.setText(mem.getName());
			// Sex code "0" gives the woman label and "1" the man label; anything else, including
			// null, gives an empty label.
			if ("0".equals(mem.getSex())) {
				viewHolder.sex_tv.setText(R.string.detail_woman);
			} else if ("1".equals(mem.getSex())) {
				viewHolder.sex_tv.setText(R.string.detail_man);
			} else {
				viewHolder.sex_tv.setText("");
			}
			viewHolder.mobile_tv.setVisibility(View.VISIBLE);
			viewHolder.mobile_tv.setText(mem.getMobile());
			Bitmap headBitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(mem.getMobile());
			if (headBitmap != null) {
				viewHolder.head_iv.setImageBitmap(headBitmap);
			} else {
				viewHolder.head_iv.setImageResource(R.drawable.qmen);
			}
		} else if (mList.get(position) instanceof FriendData) {
			viewHolder.head_iv.setVisibility(View.VISIBLE);
			viewHolder.search_group_head_ll.setVisibility(View.GONE);
			FriendData mem = (FriendData) mList.get(position);
			viewHolder.name_tv.setText(mem.getContactName());
			viewHolder.sex_tv.setText("");
			viewHolder.mobile_tv.setVisibility(View.VISIBLE);
			viewHolder.mobile_tv.setText(mem.getMobile());
			Bitmap headBitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(mem.getMobile());
			if (headBitmap != null) {
				viewHolder.head_iv.setImageBitmap(headBitmap);
			} else {
				viewHolder.head_iv.setImageResource(R.drawable.qmen);
			}
		} else if (mList.get(position) instanceof SIXmppGroupInfo) {
			viewHolder.head_iv.setVisibility(View.GONE);
			viewHolder.search_group_head_ll.setVisibility(View.VISIBLE);
			SIXmppGroupInfo group = (SIXmppGroupInfo) mList.get(position);
			viewHolder.name_tv.setText(group.getName());
			// The count comes from getAllMembers, or "0" when that is null, while the head images
			// below come from getMembers.
			viewHolder.sex_tv.setText(mContext.getString(R.string.mem_number, group.getAllMembers() == null ? "0" : group.getAllMembers().size()+""));
			viewHolder.mobile_tv.setVisibility(View.GONE);
			viewHolder.mobile_tv.setText("");
			
			ArrayList<String> members = group.getMembers();
			// An empty member list gets one background drawable, and a non-empty one gets the
			// other, shown behind the head slots.
			if (members.size() == 0) {
				viewHolder.search_group_head_ll.setBackgroundResource(R.drawable.groupren);
			} else {
				viewHolder.search_group_head_ll.setBackgroundResource(R.drawable.grouprenbg);
			}
			// The first four members fill the slots in order, and any further members are not
			// shown. Slots past the end get a null bitmap so a reused row shows no stale head; for
			// example, three members leave slot 3 empty.
			for (int i = 0; i < 4; i++) {
				if (i < members.size()) {
					Bitmap headBitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(members.get(i));
					if (headBitmap != null) {
						viewHolder.headImages[i].setImageBitmap(headBitmap);
					} else {
						viewHolder.headImages[i].setImageResource(R.drawable.qmen);
					}
				} else {
					viewHolder.headImages[i].setImageBitmap(null);
				}
			}
			
		}

		return convertView;
	}

	/**
	 * headImages are the four member slots inside search_group_head_ll, used only for group rows.
	 */
	static class ViewHolder {
		ImageView head_iv;
		TextView name_tv;
		TextView sex_tv;
		TextView mobile_tv;
		//群聊组
		LinearLayout search_group_head_ll;
		ImageView[] headImages;
	}
}
