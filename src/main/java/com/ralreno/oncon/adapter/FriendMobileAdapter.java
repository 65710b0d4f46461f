/*
 * Lists one contact's numbers, one row each. getView inflates friend_mobile_item only when no row
 * is recycled, then writes the number. On every call it also sets fresh listeners on the dial and
 * SMS buttons, so a recycled row always acts on its current number.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.SmsUtil;

import java.util.List;

/**
 * The numbers of one contact on its detail screen (whose title shows the name); each row dials
 * its number or writes it an SMS.
 */
public class FriendMobileAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mMobiles;

	public FriendMobileAdapter(Context context, List<String> mobiles, String name) {
		mContext = context;
		mMobiles = mobiles;
	}

	@Override
	public int getCount() {
		return mMobiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mMobiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_mobile_item, null);
		}
		// Final so both listeners capture this position's number.
		final String mobile = mMobiles.get(position);
		((TextView) convertView.findViewById(R.id.friend_mobile_tv)).setText(mobile);
		convertView.findViewById(R.id.friend_mobile_dial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call.
				mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
			}
		});
		convertView.findViewById(R.id.friend_mobile_sms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the number and an empty text to SmsUtil.
				SmsUtil.sendSMS(mContext, mobile, "");
			}
		});
		return convertView;
	}
}
