/*
 * Reads the storage summary JSON saved in preferences into a StorageData: the totals plus one
 * StorageSubData per "data" entry. computeSpace turns a size in KB into a short label for display.
 */
package com.ralreno.oncon.controller;

import android.util.Log;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.StorageData;
import com.ralreno.oncon.data.StorageSubData;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class StorageController {

	
	/**
	 * Missing keys default to 0 or "". A missing "data" array throws and is logged, but the totals
	 * already set are kept. An error partway through leaves the entries parsed so far in subs.
	 */
	public StorageData getStorageData(){
		StorageData data = new StorageData();
		String str = MyApplication.getInstance().mPreferencesMan.getStorage();
		boolean z = StringUtils.isNull(str);
		try {
			if(!z){
				JSONObject obj = new JSONObject(str);
				data.space_total = obj.has("space_total") ? obj.getInt("space_total") : 0;
				data.space_unused = obj.has("space_unused") ? obj.getInt("space_unused") : 0;
				JSONArray array = obj.getJSONArray("data");
				if(array!=null&&array.length()>0){
					for (int i = 0; i < array.length(); i++) {
						JSONObject objTemp = array.getJSONObject(i);
						StorageSubData subData = new StorageSubData();
						subData.name = objTemp.has("name") ? objTemp.getString("name") : "";
						subData.space_used = objTemp.has("space_used") ? objTemp.getInt("space_used") : 0;
						subData.backup_time = objTemp.has("backup_time") ? objTemp.getString("backup_time") : "";
						subData.order_by = objTemp.has("order_by") ? objTemp.getString("order_by") : "";
						data.subs.add(subData);
					}
				}else{
					return data;
				}
			}else{
				return data;
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return data;
	}
	
	/**
	 * KB
	 */
	public String computeSpace(int space){
		String str = "";
		DecimalFormat df = new DecimalFormat("0.#");
		// Integer division picks the unit and float division gives one decimal place. For example,
		// 1536 divided by 1024 is 1, which is above 0, so the label is "1.5M". 3145728 gives "3G",
		// and 500 gives "500K".
		if(space/1024/1024>0){
			str = df.format(space/1024f/1024f)+"G";
		}else if(space/1024>0){
			str = df.format(space/1024f)+"M";
		}else{
			str = space+"K";
		}
		return str;
	}
}
