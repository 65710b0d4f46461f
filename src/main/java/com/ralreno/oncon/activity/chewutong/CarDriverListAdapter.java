/*
 * Renders a list of DriverInfo objects as car_driver_list_item rows for a ListView. The owner
 * swaps in a new list with setmList and must then call notifyDataSetChanged. Each inflated row
 * keeps a ViewHolder in its tag, so its five TextViews are looked up once and reused when the row
 * is recycled.
 */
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

public class CarDriverListAdapter extends BaseAdapter{
    
    /**
     * Held by reference and may be null; getCount and getItem treat null as an empty list.
     */
    private List<DriverInfo> mList;
    private Context mContext;
    
    public CarDriverListAdapter(Context mContext, List<DriverInfo> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }    
    
    public List<DriverInfo> getmList() {
        return mList;
    }

    /**
     * Only swaps the reference; the list view does not redraw until the caller calls
     * notifyDataSetChanged.
     */
    public void setmList(List<DriverInfo> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view asks getView for no positions.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not tied to a driver and change when the list
        // is swapped.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means a new row: inflate it and cache its TextViews in a holder. A
        // recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.car_driver_list_item,null);
            viewHolder = new ViewHolder();
            viewHolder.i_driver_detail_driverName = (TextView) convertView
                    .findViewById(R.id.i_driver_detail_driverName);
            viewHolder.i_driver_detail_sex = (TextView) convertView
                    .findViewById(R.id.i_driver_detail_sex);
            viewHolder.i_driver_detail_phone = (TextView) convertView
                    .findViewById(R.id.i_driver_detail_phone);
            viewHolder.i_driver_detail_idCard = (TextView) convertView
                    .findViewById(R.id.i_driver_detail_idCard);
            viewHolder.i_driver_detail_drivingLicence = (TextView) convertView
                    .findViewById(R.id.i_driver_detail_drivingLicence);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DriverInfo bean = mList.get(position);
        
        //填充数据
        viewHolder.i_driver_detail_driverName.setText(bean.getDriverName());
        // Sex and licence show the text returned by getSexStr and getDrivingLicenceStr rather than
        // the raw fields.
        viewHolder.i_driver_detail_sex.setText(bean.getSexStr());
        viewHolder.i_driver_detail_phone.setText(bean.getPhone());
        viewHolder.i_driver_detail_idCard.setText(bean.getIdCard());
        viewHolder.i_driver_detail_drivingLicence.setText(bean.getDrivingLicenceStr());
        

        return convertView;
    }
    
    /**
     * Static, so holders keep no reference to the adapter; one holder exists per inflated row.
     */
    static class ViewHolder {
        TextView i_driver_detail_driverName,//驾驶人
                i_driver_detail_sex,//性别
                i_driver_detail_phone,//联系方式
                i_driver_detail_idCard,//身份证号
                i_driver_detail_drivingLicence;//驾驶证类型
    }
    
}
