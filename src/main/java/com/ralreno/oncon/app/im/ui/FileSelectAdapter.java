/*
 * Binds the browser's name/path/type maps to rows with a name and an icon, reusing row views
 * through ViewHolder. Each row first gets a fixed icon from IMUtil chosen by type and lowercase
 * suffix. For files whose icon resolves to R.drawable.file_img, or whose suffix is apk,
 * AsyncImageLoader then loads a drawable from the file path. The holder's path field ties each
 * pending load to the row it started for, so a result arriving after the row was recycled is
 * dropped.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.FileCore;
import com.ralreno.oncon.app.im.ui.news.AsyncImageLoader;
import com.ralreno.oncon.app.im.util.IMUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class FileSelectAdapter extends BaseAdapter {
	
	public  enum FILE_TYPE{
		DIR,FILE
	}
	/**
	 * The caller's list, held by reference; the caller changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> mDatas;
	
	private LayoutInflater mInflater;

	public FileSelectAdapter(Context context,ArrayList<HashMap<String, Object>> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 :mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas == null ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		    // New rows inflate the item layout and cache both child views in a holder stored as
		    // the tag; recycled rows reuse that holder.
		    if (convertView == null) {
		        holder = new ViewHolder();
		        convertView = mInflater.inflate(
		                R.layout.app_im_file_select_listitem, null);
		        holder.name = (TextView) convertView
		                .findViewById(R.id.app_im_file_select_listitem_name);
		        holder.image = (ImageView) convertView 
		        		.findViewById(R.id.app_im_file_select_listitem_img);
		        convertView.setTag(holder);
		    } else {
		        holder = (ViewHolder) convertView.getTag();
		    }
		    
	        HashMap<String, Object> data = mDatas.get(position);

		    holder.name.setText((String)data.get("name"));
		    
		    setImage(holder,data);

		return convertView;
	}
	
	static class ViewHolder {
        public TextView name;
        public ImageView image;
        /**
         * Path the row is currently bound to, rewritten on each bind and read by async callbacks.
         */
        public String path;
    }
	
	/** 
	 * 通过AsyncImageLoader 加载图片 
	 */  
	private void setImage(final ViewHolder holder, HashMap<String, Object> data){  
		holder.path = (String)data.get("path");
		final String path = holder.path;
	    //先设置默认图标
		if(FILE_TYPE.DIR == data.get("type")){
			holder.image.setImageResource(IMUtil.getImageId("."));
		}else if(FILE_TYPE.FILE == data.get("type")){
			// Lowercasing lets a name ending in "APK" take the apk branch below.
			String suffix = FileCore.getSuffix((String)data.get("name")).toLowerCase();
			int resId = IMUtil.getImageId(suffix);
			holder.image.setImageResource(resId);
			
			AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();
			if(R.drawable.file_img == resId){
				asyncImageLoader.loadDrawable(
						(String)data.get("path"), 
		                new AsyncImageLoader.ImageCallback() {  
		                    public void imageLoaded(Drawable imageDrawable,  
		                            String imageUrl) {   
		                    	// path is this bind's path and holder.path is what the row shows
		                    	// now, so a load started before recycling is discarded.
		                    	if (TextUtils.equals(path, holder.path)) {
		                    		holder.image.setImageDrawable(imageDrawable);
		                    	}
		                    } 
		                },3015);
			}else if("apk".equals(suffix)) {
				asyncImageLoader.loadDrawable(
						(String)data.get("path"), 
		                new AsyncImageLoader.ImageCallback() {  
		                    public void imageLoaded(Drawable imageDrawable,  
		                            String imageUrl) {   
		                    	if (TextUtils.equals(path, holder.path)) {
		                    		holder.image.setImageDrawable(imageDrawable);
		                    	}
		                    } 
		                },3024);
			}
		}
	
	}
}
