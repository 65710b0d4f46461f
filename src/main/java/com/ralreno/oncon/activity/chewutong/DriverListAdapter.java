package com.ralreno.oncon.activity.chewutong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.data.DriverInfo;

import java.util.List;

/**
 * One driver_list_item row per driver: name and phone. The list is replaced with setmList; the
 * caller then calls notifyDataSetChanged.
 */
public class DriverListAdapter extends BaseAdapter {

	private Context mContext;
	private List<DriverInfo> mList;

	public DriverListAdapter(Context c, List<DriverInfo> l) {
		this.mContext = c;
		this.mList = l;
	}

	public void setmList(List<DriverInfo> mList) {
		this.mList = mList;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.driver_list_item, null);
		}
		DriverInfo driver = mList.get(position);
		((TextView) convertView.findViewById(R.id.driver_name)).setText(driver.getDriverName());
		((TextView) convertView.findViewById(R.id.driver_phone)).setText(driver.getPhone());
		return convertView;
	}
}
