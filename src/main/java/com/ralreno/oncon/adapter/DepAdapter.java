/*
 * Binds a list of DepartmentData to rows that show the department name and member count. Inflated
 * rows are reused through a ViewHolder kept in the view's tag. setmList swaps the list, but the
 * adapter must then be notified before the list redraws.
 */
package com.ralreno.oncon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.data.DepartmentData;

import java.util.ArrayList;

//创建适配器，用来显示具体的部门信息
public class DepAdapter extends BaseAdapter {
	/**
	 * Scratch field that getView overwrites with each row's item.
	 */
	DepartmentData depData;

	Context mContext;
	
	/**
	 * getCount calls size with no null check, so the list must be non-null.
	 */
	ArrayList<DepartmentData> mList;
	
	public ArrayList<DepartmentData> getmList() {
		return mList;
	}

	public void setmList(ArrayList<DepartmentData> mList) {
		this.mList = mList;
	}

	public DepAdapter(Context context, ArrayList<DepartmentData> list) {

		this.mContext = context;

		this.mList = list;

	}

	@Override
	public int getCount() {
		// 数据的数量
		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;

		if (convertView == null) {

			LayoutInflater factory = LayoutInflater.from(mContext);

			// Inflating with a null parent means the root's layout params from the XML are not
			// applied.
			convertView = factory.inflate(R.layout.activity_department_item,
					null);

			mViewHolder = new ViewHolder();

			mViewHolder.depName = (TextView) convertView
					.findViewById(R.id.dep_name);

			mViewHolder.depNum = (TextView) convertView
					.findViewById(R.id.dep_num);

			// The tag is stored only when a row is created; reused rows read it back below.
			convertView.setTag(mViewHolder);

		} else {

			mViewHolder = (ViewHolder) convertView.getTag();

		}

		depData = mList.get(position);
		
		String depName = depData.getDeptname();
		
		// A department named exactly "zs" is shown with a string resource instead of its raw name.
		if ("zs".equals(depName)) {
			
			mViewHolder.depName.setText(R.string.department_directly_person);
			
		} else {
			
			mViewHolder.depName.setText(depName);
			
		}
		
		
		// The count becomes a string and fills the mem_number format; for example, count 12 is
		// passed as "12".
		mViewHolder.depNum.setText(mContext.getString(
				R.string.mem_number, String.valueOf(depData.getCount())));
		

		return convertView;

	}

	static class ViewHolder {

		TextView depName;

		TextView depNum;

	}

}
