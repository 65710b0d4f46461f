/*
 * Lists organization rows of two kinds. An Orgnization row shows its name, a formatted member
 * count and a head icon chosen by matching its name against fixed string resources. A two-element
 * String array row holds a name and a count. Any exception while filling a row is logged, and the
 * row is returned as far as it was filled.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.data.Orgnization;

import java.util.ArrayList;

public class OrgAdapter extends BaseAdapter {

	public Context mContext;
	public ArrayList<Object> oList;

	public OrgAdapter(Context context, ArrayList<Object> objects) {
		mContext = context;
		oList = objects;
	}

	@Override
	public int getCount() {
		// oList is kept by reference from the constructor, so getCount and getView see later
		// changes the caller makes to it.
		return oList.size();
	}

	@Override
	public Object getItem(int position) {
		return oList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_orgnization_item, null);
			holder = new ViewHolder();
			holder.orgName = (TextView) convertView.findViewById(R.id.org_name);
			holder.orgCount = (TextView) convertView.findViewById(R.id.textviewCount);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.left = (ImageView) convertView.findViewById(R.id.imageview);
			// The head is made visible once at inflation, and the branches below only swap its
			// image.
			holder.head.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			if (oList.get(position) instanceof Orgnization) {
				holder.orgName.setText(((Orgnization) oList.get(position)).getEnter_name());
				holder.orgCount.setText(mContext.getString(R.string.mem_number,((Orgnization) oList.get(position)).getCount()));
				// Names equal to the my_customer, my_service or public_account strings get their
				// own head image, and any other organization gets the team image.
				if (mContext.getString(R.string.my_customer).equals(((Orgnization) oList.get(position)).getEnter_name())) {
					holder.head.setImageResource(R.drawable.head_mycustomer);
				} else if (mContext.getString(R.string.my_service).equals(((Orgnization) oList.get(position)).getEnter_name())) {
					holder.head.setImageResource(R.drawable.head_myservice);
				} else if (mContext.getString(R.string.public_account).equals(((Orgnization) oList.get(position)).getEnter_name())) {
					holder.head.setImageResource(R.drawable.head_publicaccount);
				} else  {
					holder.head.setImageResource(R.drawable.head_myteam);
				} 
			}
			if (oList.get(position) instanceof String[]) {
				// Index 0 holds the display name and index 1 the count text.
				String nameStr = ((String[]) oList.get(position))[0];
				String numStr = ((String[]) oList.get(position))[1];
				holder.orgName.setText(nameStr);
				// The my_group row shows the count as it is, while the friend and public_account
				// rows pass it through the mem_number format. Any other name sets only the name
				// text.
				if (mContext.getString(R.string.my_group).equals(nameStr)) {
					holder.orgCount.setText(numStr);
					holder.head.setImageResource(R.drawable.head_mygroup);
				} else if (mContext.getString(R.string.friend).equals(nameStr)) {
					holder.orgCount.setText(mContext.getString(R.string.mem_number, numStr));
					holder.head.setImageResource(R.drawable.head_localcontact);
				} else if (mContext.getString(R.string.public_account).equals(nameStr)) {
					holder.orgCount.setText(mContext.getString(R.string.mem_number,numStr));
					holder.head.setImageResource(R.drawable.head_publicaccount);
					
				}
				
				
				
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView left;
		TextView orgName;
		TextView orgCount;
		ImageView head;
		TextView new_attention_amount;
	}
}
