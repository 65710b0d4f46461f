/*
 * getView inflates friend_list_item only when no row is recycled, keeping its three text views in
 * a ViewHolder stored in the row's tag. Two things read the list's index letters: the header
 * letter shown on the first row of each letter, and getIndexer, which maps each letter to its
 * first position. Both assume the list is already grouped by letter; the adapter never sorts it.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.data.FriendData;

import java.util.HashMap;
import java.util.List;

/**
 * The phone's contacts, sorted by their index letter; the first row of each letter shows the
 * letter above it.
 */
public class FriendAdapter extends BaseAdapter {
	private Context mContext;
	private List<FriendData> mList;

	public FriendAdapter(Context context, List<FriendData> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * The first position of each index letter, built from the list as it is now, so it follows
	 * the caller's refills of the list.
	 */
	public HashMap<String, Integer> getIndexer() {
		// containsKey keeps only the first position of each letter: for letters A, A, B the map
		// holds A→0 and B→2. Null letters get no entry.
		HashMap<String, Integer> indexer = new HashMap<String, Integer>();
		for (int i = 0; i < mList.size(); i++) {
			String index = mList.get(i).getIndex();
			if (index != null && !indexer.containsKey(index)) {
				indexer.put(index, i);
			}
		}
		return indexer;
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
		ViewHolder holder;
		// A new row is inflated and tagged with its holder; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_list_item, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.friend_item_alpha);
			holder.name = (TextView) convertView.findViewById(R.id.friend_item_name);
			holder.mobile = (TextView) convertView.findViewById(R.id.friend_item_mobile);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendData data = mList.get(position);
		String index = data.getIndex();
		// The first row compares its letter with null, so it shows its letter whenever it has one.
		String previous = position > 0 ? mList.get(position - 1).getIndex() : null;
		// For example, letters A, A, B show a header on rows 0 and 2. The else branch is needed
		// because a recycled row may still show a header from its earlier position.
		if (index != null && !index.equals(previous)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(index);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		holder.name.setText(data.getContactName());
		holder.mobile.setText(data.getMobile());
		return convertView;
	}

	static class ViewHolder {
		TextView alpha;
		TextView name;
		TextView mobile;
	}
}
