/*
 * Lays out one row of at most four icons taken from a shared flat list of apps, app folders and an
 * add button, with the row index choosing a four-item slice of that list. getCount, getItem and
 * getView map a position in the row to the flat index groupPosition * 4 + position. getView builds
 * a new icon widget for each non-null item, with badge counts from the shared notis map. In the
 * expanded state, the item whose flat index equals MyAppAdapter.selectedPos is drawn normally,
 * without its name and with the indicator bar, and the other items are grayed.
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

import com.ralreno.chewutong.R;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppGroupData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.widget.ImageViewGroupWithNum;
import com.ralreno.oncon.widget.ImageViewWithNum;

import java.util.HashMap;
import java.util.List;

public class MyAppGroupViewAdapter extends BaseAdapter {
	/**
	 * Items per row, and the stride used to turn a row and column into an index into mList.
	 */
	private static final int COLUMN = 4;
	private Context mContext;
	private List<Object> mList;
	private int groupPosition;  // 标明adapter属于哪个group
	
	private boolean isExpanded;
	private HashMap<String, PersonAppNotiData> notis;
	private AppController mAppController;
	public MyAppGroupViewAdapter(Context c, List<Object> l, int groupPosition, boolean isExpanded, HashMap<String, PersonAppNotiData> notis) {
		mContext = c;
		mList = l;
		this.groupPosition = groupPosition;
		
		this.isExpanded = isExpanded;
		this.notis = notis;
		mAppController = new AppController(c);
	}

	@Override
	public int getCount() {
		// Returns a full row of 4 when items lie past this row, and otherwise the remainder. For
		// example, with 10 items, row 1 gives 10 > 8, so 4, and row 2 gives 10 > 12 false, so 10 -
		// 8 = 2.
		return mList == null ? 0 : (mList.size() > (groupPosition + 1)	* COLUMN ? COLUMN : mList.size() - (groupPosition * COLUMN));
	}

	@Override
	public Object getItem(int position) {
		return mList==null?null:mList.get(groupPosition * COLUMN + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object pData = mList.get(groupPosition * COLUMN + position);  // 这里也以group为基数
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_appcentre_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iconLL = (LinearLayout) convertView.findViewById(R.id.my_app_item_icon);
			viewHolder.vhGroupIndicator = (ImageView) convertView.findViewById(R.id.my_app_item_groupindicator);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled view still holds the previous item's widget, so the widget is removed and
			// both references are cleared. Without this, the state helpers below would act on a
			// stale widget.
			viewHolder.iconLL.removeAllViews();
			viewHolder.iv = null;
			viewHolder.ivgroup = null;
		}
		
		int pos = groupPosition * COLUMN + position;  // 这里把COLUMN作为基数。
		// The flat index, row and column are stored as tags so that code holding only the view can
		// recover them.
		convertView.setTag(R.id.tag_position, pos);
		convertView.setTag(R.id.tag_parent_position, groupPosition);
		convertView.setTag(R.id.tag_child_position, position);
		if(pData instanceof PersonAppData) {
			viewHolder.iv = new ImageViewWithNum(mContext);
			viewHolder.iv.setName(((PersonAppData)pData).app_name);
			viewHolder.iconLL.addView(viewHolder.iv);
			Bitmap bitmap = mAppController.getAppIcon(((PersonAppData) pData));
			if (bitmap == null) {
				viewHolder.iv.setIv(R.drawable.baidu);
			} else {
				viewHolder.iv.setIv(bitmap);
			}
			// An app with no entry in notis gets no setNoti call.
			if(notis.containsKey(((PersonAppData)pData).app_id)) {
				viewHolder.iv.setNoti(notis.get(((PersonAppData)pData).app_id).num+"");
			}
		}else if(pData instanceof PersonAppGroupData) {
			viewHolder.ivgroup = new ImageViewGroupWithNum(mContext);
			viewHolder.ivgroup.setName(((PersonAppGroupData)pData).app_class2_name);
			viewHolder.iconLL.addView(viewHolder.ivgroup);
			// 这里获取应用的ICON 
			for (int i = 0; i < 4; i++) {
				if (i < ((PersonAppGroupData) pData).subApps.size()) {
					Bitmap bitmap = mAppController.getAppIcon(((PersonAppGroupData) pData).subApps.get(i));
					if (bitmap != null) {
						viewHolder.ivgroup.setIv(i, bitmap);
					} else {
						viewHolder.ivgroup.setIv(i, R.drawable.baidu);
					}
				} else {
					viewHolder.ivgroup.setIv(i, (Bitmap) null);
				}
			}
			
			// The folder badge is the sum of all its sub-apps' counts, and it is set even when
			// that sum is 0.
			int num = 0;
			for (int i = 0; i < ((PersonAppGroupData) pData).subApps.size(); i++) {
				if (notis.containsKey(((PersonAppGroupData) pData).subApps.get(i).app_id)) {
					num += notis.get(((PersonAppGroupData) pData).subApps.get(i).app_id).num;
				}
			}
			viewHolder.ivgroup.setNoti(num + "");
		}else {  // 加号按钮
			// A null item adds no widget, so iv and ivgroup stay null and the state helpers do
			// nothing.
			if(pData != null) {
				viewHolder.iv = new ImageViewWithNum(mContext);
				viewHolder.iv.setName((String)pData);
				viewHolder.iconLL.addView(viewHolder.iv);
				viewHolder.iv.setIvBtn(R.drawable.moreapp_add);
			}
		}
		// 设置高亮、普通状态
		if (this.isExpanded) {  // 编辑状态
			if (pos == MyAppAdapter.selectedPos) { // 如果是目标文件夹
				setNormal(viewHolder); // 目标文件夹高亮
				hideName(viewHolder);
				viewHolder.vhGroupIndicator.setVisibility(View.VISIBLE); // 显示横条！
			} else {
				setGray(viewHolder); // 设置其他文件夹降亮
				showName(viewHolder);
				viewHolder.vhGroupIndicator.setVisibility(View.GONE); // 隐藏横条
			}
		} else { // 非编辑状态
			setNormal(viewHolder);
			showName(viewHolder);
			viewHolder.vhGroupIndicator.setVisibility(View.GONE); // 隐藏横条
		}
		return convertView;
	}
	
	/**
	 * Each helper acts on whichever of iv or ivgroup getView set; each branch of getView sets at
	 * most one of them.
	 */
	private void setNormal(ViewHolder vh) {
		if (vh.iv != null) {
			vh.iv.setNormal();
		}
		
		if (vh.ivgroup != null) {
			vh.ivgroup.setNormal();
		}

	}
	
	private void hideName(ViewHolder vh) {
		if (vh.iv != null) {
			vh.iv.hideName();
		}
		if (vh.ivgroup != null) {
			vh.ivgroup.hideName();
		}
	}

	private void showName(ViewHolder vh) {
		if (vh.iv != null) {
			vh.iv.showName();
		}
		if (vh.ivgroup != null) {
			vh.ivgroup.showName();
		}
	}

	private void setGray(ViewHolder vh) {
		if (vh.iv != null) {
			vh.iv.setGray();
		}
		
		if (vh.ivgroup != null) {
			vh.ivgroup.setGray();
		}
	}
	
	/**
	 * iv and ivgroup refer to the widget built for the current item and are reset on each reuse.
	 */
	static  class ViewHolder {
		LinearLayout iconLL;
		ImageViewWithNum iv;

		ImageViewGroupWithNum ivgroup;
		
		ImageView vhGroupIndicator; // 文件夹指示位
	}
}
