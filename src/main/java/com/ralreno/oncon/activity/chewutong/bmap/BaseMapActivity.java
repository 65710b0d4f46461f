/*
 * Base for map screens that keeps the map's center and zoom across launches. onCreate reads them
 * from a private preference file into protected fields that subclasses can use, and falls back to
 * the built-in defaults when nothing is stored. The options menu either writes the current view
 * back to the same keys through saveMap, which reads it via the subclass's getMapView, or opens
 * the offline map screen.
 */
package com.ralreno.oncon.activity.chewutong.bmap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.BaseActivity;

public abstract class BaseMapActivity extends BaseActivity
{
	//百度地图配置相关公共变量
	static final String BAIDU_MAP_CONFIG_PREFERENCE="elocation.map_config_preference";
	/**
	 * These keys all live in the one preference file named above. The zoom default of 11.0 applies
	 * until a value is saved.
	 */
	static final String BAIDU_MAP_CONFIG_ZOOM_LEVEL="elocation.map_config_preference.zoom_level";
	static final float BAIDU_MAP_CONFIG_ZOOM_LEVEL_DEFAULT=11.0f;
	static final String BAIDU_MAP_CONFIG_CENTER_LATITUDE="elocation.map_config_preference.center_latitude";
	static final float BAIDU_MAP_CONFIG_CENTER_LATITUDE_DEFAULT=39.914883f;
	static final String BAIDU_MAP_CONFIG_CENTER_LONGITUDE="elocation.map_config_preference.center_longitude";
	static final float BAIDU_MAP_CONFIG_CENTER_LONGITUDE_DEFAULT=116.403885f;
	/**
	 * Assigned in onCreate, so saveMap only works after onCreate has run.
	 */
	protected SharedPreferences baiduMapConfigPreferences;
	protected float baiduMapConfigZoomLevel;
	protected float baiduMapConfigCenterLatitude;
	protected float baiduMapConfigCenterLongitude;
	
	/**-----------------------------------------------------------------
	 * 框架定义，所有地图activity启动调用内容
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		//框架调用前初始化相关
		super.onCreate(savedInstanceState);
		// The file name is fixed and shared by every subclass, so a view saved on one map screen
		// is the start view loaded by all the others.
		baiduMapConfigPreferences=getSharedPreferences(BAIDU_MAP_CONFIG_PREFERENCE, android.content.Context.MODE_PRIVATE);
		// The defaults are returned on first run or after the app data is cleared.
		baiduMapConfigCenterLatitude=baiduMapConfigPreferences.getFloat(BAIDU_MAP_CONFIG_CENTER_LATITUDE, BAIDU_MAP_CONFIG_CENTER_LATITUDE_DEFAULT);
		baiduMapConfigCenterLongitude=baiduMapConfigPreferences.getFloat(BAIDU_MAP_CONFIG_CENTER_LONGITUDE, BAIDU_MAP_CONFIG_CENTER_LONGITUDE_DEFAULT);
		baiduMapConfigZoomLevel=baiduMapConfigPreferences.getFloat(BAIDU_MAP_CONFIG_ZOOM_LEVEL, BAIDU_MAP_CONFIG_ZOOM_LEVEL_DEFAULT);
	}
	
	/**
	 * Not called here; each subclass chooses when to build its widgets and its map.
	 */
	protected abstract void initMapUI();
	
	protected abstract void initBaiduMap();
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.base_map, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids that match neither case go straight to super. The matched ones also reach super
		// after the break, and its result is returned.
		switch(item.getItemId())
		{
		case R.id.i_base_map_menu_save_map:
		{
			saveMap();
		}
		break;
		case R.id.i_base_map_menu_offline_map:
		{
			offlineMap();
		}
		break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected void saveMap()
	{
		//记录当前地图相关的信息
		SharedPreferences.Editor preferencesEditor=baiduMapConfigPreferences.edit();
		// MapStatus gives the target as doubles, but preferences store floats, so the saved center
		// is rounded to float precision. Each line reads getMapStatus again.
		preferencesEditor.putFloat(BAIDU_MAP_CONFIG_CENTER_LATITUDE, (float)getMapView().getMap().getMapStatus().target.latitude);
		preferencesEditor.putFloat(BAIDU_MAP_CONFIG_CENTER_LONGITUDE, (float)getMapView().getMap().getMapStatus().target.longitude);
		preferencesEditor.putFloat(BAIDU_MAP_CONFIG_ZOOM_LEVEL, getMapView().getMap().getMapStatus().zoom);
		// commit writes synchronously, and the toast appears after it returns.
		preferencesEditor.commit();
		Toast.makeText(this,R.string.s_base_map_menu_save_map_success_tips,Toast.LENGTH_SHORT).show();
	}
	
	protected void offlineMap()
	{
		//打开离线地图下载/维护的activity
		Intent intent=new Intent(this,BaiduOfflineMapActivity.class);
		startActivity(intent);
	}
	
	//必要的公共方法，获取baidu mapview
	protected abstract MapView getMapView();
}
