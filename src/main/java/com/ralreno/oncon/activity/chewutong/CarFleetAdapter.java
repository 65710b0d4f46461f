/*
 * Adapter for a list of fleets: getView inflates car_company_item only when no row is recycled and
 * fills in the fleet's name and car count. setmList swaps the list without notifying, so the
 * caller must call notifyDataSetChanged after it.
 */
package com.ralreno.oncon.activity.chewutong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.data.CarFleet;

import java.util.List;

/**
 * One car_company_item row per fleet: its name and its number of cars. The list is replaced with
 * setmList; the caller then calls notifyDataSetChanged.
 */
public class CarFleetAdapter extends BaseAdapter {

	private Context mContext;
	private List<CarFleet> mList;

	public CarFleetAdapter(Context c, List<CarFleet> l) {
		this.mContext = c;
		this.mList = l;
	}

	public void setmList(List<CarFleet> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// mList must not be null, here or in getView.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id names a different fleet once the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; a row passed back as convertView is reused instead.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.car_company_item, null);
		}
		CarFleet fleet = mList.get(position);
		((TextView) convertView.findViewById(R.id.fleet_name)).setText(fleet.getFleetName());
		((TextView) convertView.findViewById(R.id.fleet_count)).setText(fleet.getCarCount());
		return convertView;
	}
}
