/*
 * Binds SIXmppGroupInfo entries to search result rows with icon, name, description and member
 * count. The icon comes from the HeadBitmapData cache first, then from saving the group's image
 * locally, and finally from a default drawable. Rows are reused through a ViewHolder stored in the
 * view tag.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

	private List<SIXmppGroupInfo> groupInfos;

	private Context mContext;

	public GroupAdapter(Context context, List<SIXmppGroupInfo> groups) {
		this.groupInfos = groups;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getItem and getView are never reached for it.
		return groupInfos == null ? 0 : groupInfos.size();
	}

	@Override
	public Object getItem(int item) {

		return groupInfos.get(item);
	}

	@Override
	public long getItemId(int id) {

		return id;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		SIXmppGroupInfo mInfo = groupInfos.get(position);

		ViewHolder mHolder;

		if (contentView == null) {

			LayoutInflater factory = LayoutInflater.from(mContext);

			contentView = factory.inflate(R.layout.search_group_item, null);

			mHolder = new ViewHolder();

			mHolder.mIcon = (MsgRoundAngleImageView) contentView
					.findViewById(R.id.search_group_icon);

			mHolder.mDesc = (TextView) contentView
					.findViewById(R.id.search_group_item_groudDes);

			mHolder.mName = (TextView) contentView
					.findViewById(R.id.search_group_item_name);

			mHolder.mCount = (TextView) contentView
					.findViewById(R.id.search_group_item_groudCount);

		} else {

			// This is the holder stored in the tag at the end of an earlier call.
			mHolder = (ViewHolder) contentView.getTag();
		}

		// Cache lookup keyed by group id, without checking for an update.
		Bitmap mBitmap = HeadBitmapData.getInstance()
				.loadHeadBitmapWithoutCheckUpdate(mInfo.getGroupid());

		if (mBitmap == null) {

			// On a cache miss, the group's image is saved under its id and the returned bitmap is
			// used.
			mBitmap = HeadBitmapData.getInstance().saveBitmapToLocal(
					mInfo.getGroupid(), mInfo.groupImage);

		}

		// Both sources can give null, and then the default group head is shown.
		if (mBitmap == null) {

			mHolder.mIcon.setImageResource(R.drawable.head_mygroup);

		} else {

			mHolder.mIcon.setImageBitmap(mBitmap);

		}

		// The count field is passed straight into the mem_number format.
		mHolder.mCount.setText(mContext.getString(R.string.mem_number, mInfo.count));

		mHolder.mDesc.setText(mInfo.introduct);

		// When StringUtils.isNull reports the name, the group id is shown instead.
		mHolder.mName.setText(StringUtils.isNull(mInfo.getName()) ? mInfo
				.getGroupid() : mInfo.getName());

		// Set on every call, including for new rows; this is what lets a recycled row find its
		// holder in the else branch.
		contentView.setTag(mHolder);

		return contentView;
	}

}
