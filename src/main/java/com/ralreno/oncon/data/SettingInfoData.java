/*
 * Keeps a first-load flag in the private "settings" SharedPreferences.
 */
package com.ralreno.oncon.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

/**
 * 默认设置项数据记录
 * */

public class SettingInfoData {
	private static SettingInfoData instance = null;
	private boolean isFirstLoad = true;

	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;
	private String IS_FIRST_LOAD = "isFirstLoad";

	private SettingInfoData() {
		sp = MyApplication.getInstance().getSharedPreferences(
				"settings", Context.MODE_PRIVATE);
		editor = sp.edit();
		// Read once here, defaulting to true when the key is absent; later reads come from the
		// field.
		isFirstLoad = sp.getBoolean(IS_FIRST_LOAD, true);
	}

	public static SettingInfoData getInstance() {
		if (instance == null) {
			instance = new SettingInfoData();
		}
		return instance;
	}

	public boolean isFirstLoad() {
		return isFirstLoad;
	}

	public boolean setIsFirstLoad(boolean isFirstLoad) {
		this.isFirstLoad = isFirstLoad;
		editor.putBoolean(IS_FIRST_LOAD, isFirstLoad);
		// commit writes synchronously and reports success, but the field above is updated even if
		// it fails.
		return editor.commit();
	}

}
