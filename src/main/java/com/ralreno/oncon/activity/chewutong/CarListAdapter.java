/*
 * Binds a list of Car records to list rows, one car_dept_item row per car. getView reuses recycled
 * rows through a ViewHolder kept in the view tag, then maps each car's type, status and custom
 * code to an icon and display labels. The adapter reads the list field on every call, so a list
 * passed to setList is used the next time the list view asks for counts or rows.
 */
package com.ralreno.oncon.activity.chewutong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.data.Car;

import java.util.List;

public class CarListAdapter extends BaseAdapter{

	private Context mContext;

	private List<Car> list;
	
	public CarListAdapter(Context c,List<Car> l){
		this.mContext=c;
		
		this.list=l;
	}
	
	public List<Car> getList() {
		return list;
	}

	public void setList(List<Car> list) {
		this.list = list;
	}

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups; it is stored
	 * with setTag and read back with getTag.
	 */
	static class ViewHolder {
		ImageView head_iv;
		TextView number;
		TextView status;
		TextView customNumber;
		TextView commNumber;
	}


	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the id, so an id stays tied to a car only while the list order
		// is unchanged.
		return position;
	}
	
	@Override
   public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.car_dept_item, null);
			holder = new ViewHolder();
			holder.head_iv=(ImageView) convertView
					.findViewById(R.id.icon);
			holder.number = (TextView) convertView
					.findViewById(R.id.carnumber);
			holder.status= (TextView) convertView
					.findViewById(R.id.status);
			holder.customNumber = (TextView) convertView
					.findViewById(R.id.customnumber);
			holder.commNumber=(TextView) convertView
					.findViewById(R.id.commnumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Car mem = list.get(position);
		
		// Type "0" gets the car icon; every other type value gets the truck icon.
		if(mem.getCarType().equals("0")){
			holder.head_iv
			.setImageResource(R.drawable.icon_car);
		}else{
			holder.head_iv
			.setImageResource(R.drawable.icon_autotruck);
		}
		holder.number.setText(mem.getCarNo());
		String status=mem.getCarStatus();
		// Status "0" and "1" map to the offline and online labels; any other value, null included,
		// shows the never-logged-in label.
		if("0".equals(status)){
			status="离线";
		}else if("1".equals(status)){
			status="在线";
		}else{
			status="从未登录";
		}
		
		holder.status.setText(status);
		String customCode="无自编号";
		// Null and empty custom codes both fall back to the placeholder label.
		if(mem.getMyCarCode()!=null && !"".equals(mem.getMyCarCode())){
			customCode=mem.getMyCarCode();
		}
		holder.customNumber.setText(customCode);
		
		holder.commNumber.setText(mem.getSimCode());
		return convertView;
	}

}
