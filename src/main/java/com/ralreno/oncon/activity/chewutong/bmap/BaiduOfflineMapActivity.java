/*
 * Lists the map SDK's hot cities and offline cities in a list view and lets the user view details,
 * download, inspect or remove a city's offline package through a long-press context menu. onCreate
 * creates the offline-map engine, imports any local packages, builds the city rows and attaches
 * the menu. A context-menu download starts one package at a time, and a status-bar notification
 * tracks it. The SDK listener drives that notification's progress; at 100% it clears the download
 * state and refills the list. The static lists and download flags are shared by this refresh path,
 * the menu handlers and the row builder.
 */
package com.ralreno.oncon.activity.chewutong.bmap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.ralreno.chewutong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint warning about locale-dependent String.format calls such as the "%.2fMB" size
 * labels.
 */
@SuppressLint("DefaultLocale")
public class BaiduOfflineMapActivity extends BaseMapActivity{
	LayoutInflater layoutInflater ;
	MapView mapView;
	LinearLayout i_baidu_offline_map_list_content;
	ListView offlineCityListView;
	SimpleAdapter mAdapter;
	List<Map<String, Object>> mAdapterList;
	MKOfflineMap mOffline ;
	private NotificationManager manager;
	private Notification notif;
	RelativeLayout i_baidu_offline_download_progress_bar_linearLayout ;
	TextView i_baidu_offline_download_progress_bar_text_view_city_name ;
	TextView i_baidu_offline_download_progress_bar_text_view_percentage_value ;
	ProgressBar i_baidu_offline_download_progress_bar_progressbar_value;
	Button i_baidu_offline_download_progress_bar_button_cancel;
	/**
	 * Rebuilt by every initData call; the row builder uses it to skip offline cities already shown
	 * in the hot section.
	 */
	static List<Integer> hotCityIdList;
	/**
	 * IDs of cities the SDK reports update info for; a row is marked updated only when its id is
	 * in this list.
	 */
	static List<Integer> updatedCityIdList;
	
	List<Overlay> overlays;
	View mPopView = null;
	TextView popView_textView;
	CustomeItemizedOverlay itemizedOverlay;
	
	
	
	/**
	 * Matched against MKOLSearchRecord.cityType when building rows; any other value leaves the
	 * type label empty.
	 */
	static final int BAIDU_OFFLINE_MAP_CITY_TYPE_NATION =0;
	static final int BAIDU_OFFLINE_MAP_CITY_TYPE_PROVINCE =1;
	static final int BAIDU_OFFLINE_MAP_CITY_TYPE_CITY =2;
	
	/**
	 * Keys of each row map; the adapter binds some of them to views, and the menu handlers read
	 * all of them back.
	 */
	String BAIDU_OFFLINE_MAP_CITY_ID ="cityID";
	String BAIDU_OFFLINE_MAP_CITY_NAME ="cityName";
	String BAIDU_OFFLINE_MAP_CITY_TYPE ="cityType";
	String BAIDU_OFFLINE_MAP_CITY_SIZE ="size";
	String BAIDU_OFFLINE_MAP_CITY_CHILD_CITIES ="childCities";
	String BAIDU_OFFLINE_MAP_CITY_HOT ="hot";
	boolean BAIDU_OFFLINE_MAP_CITY_HOT_VALUE_YES =true;
	boolean BAIDU_OFFLINE_MAP_CITY_HOT_VALUE_NO =false;
	String BAIDU_OFFLINE_MAP_CITY_UPDATED ="updated";	//是否已更新
	boolean BAIDU_OFFLINE_MAP_CITY_UPDATED_VALUE_YES =true;
	boolean BAIDU_OFFLINE_MAP_CITY_UPDATED_VALUE_NO =false;
	String BAIDU_OFFLINE_MAP_CITY_UPDATED_ICON ="updated_icon";
	
	String BAIDU_OFFLINE_MAP_INTENT_EXTRA_CITY_GEOPT_LATITUDE ="element_geoPt_latitude";	//离线包纬度值
	String BAIDU_OFFLINE_MAP_INTENT_EXTRA_CITY_GEOPT_LONGITUDE ="element_geoPt_longitude";	//离线包经度值

	/**
	 * Static, so the single-download guard and the downloading city id outlive one activity
	 * instance within the same process.
	 */
	private static boolean downloadFlag=false;
	private static int downloadingCityId=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_offline_map_list);
		
		// The same Notification object and id 0 are reused for the whole download, so each
		// progress update replaces the previous one.
		manager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notif = new Notification();
		
		i_baidu_offline_map_list_content = (LinearLayout)findViewById(R.id.i_baidu_offline_map_list_content);
		
		mapView = new MapView(this);
		mOffline= new MKOfflineMap();
		// The listener must be registered before any start call, since download progress arrives
		// only through it.
		mOffline.init( new MKOfflineMapListener() {
									@Override
									public void onGetOfflineMapState(int type, int state) {
										switch (type) {
										case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
											
											// The state argument is passed to getUpdateInfo as a
											// city id, which looks up that city's progress
											// element.
											MKOLUpdateElement update = mOffline.getUpdateInfo(state);
											if(update!=null){
												// Shows the city name, or the numeric city id when
												// the name is null or empty.
												notif.contentView.setTextViewText(R.id.i_baidu_offline_noti_content_view_city_name, (update.cityName == null || "".equals(update.cityName))?(update.cityID+""):update.cityName);
												notif.contentView.setTextViewText(R.id.i_baidu_offline_noti_content_view_text, update.ratio+"%");
												// Determinate bar with max 100, so a ratio of 42
												// fills 42% of the bar.
												notif.contentView.setProgressBar(R.id.i_baidu_offline_noti_content_view_progress, 100, update.ratio, false);
												manager.notify(0, notif);
												// At completion the guard and the id are cleared,
												// the notification is removed, and the lists are
												// rebuilt so the row shows as updated.
												if(update.ratio==100){
													downloadFlag = false;
													downloadingCityId = 0;
													manager.cancel(0);
													initData();
													// the adapter holds this list, so refill it in place
													mAdapterList.clear();
													mAdapterList.addAll(getOfflineCityListData());
													mAdapter.notifyDataSetChanged();
												}
											}
										}
											break;
										}
									}
								});
		// Runs before initData so that any package imported here already appears in the update
		// info used to mark rows.
		importOfflineData();	//导入离线地图
		
		
		// Must run before getOfflineCityListData, which reads the hot and updated id lists this
		// fills.
		initData();
		mAdapterList = getOfflineCityListData();
		mAdapter = new SimpleAdapter(this,
				mAdapterList,
				R.layout.baidu_offline_map_list_item, 
				new String[] { 
						BAIDU_OFFLINE_MAP_CITY_HOT,
						BAIDU_OFFLINE_MAP_CITY_UPDATED_ICON,
						BAIDU_OFFLINE_MAP_CITY_ID,
						BAIDU_OFFLINE_MAP_CITY_NAME,
						BAIDU_OFFLINE_MAP_CITY_SIZE,
						}, 
				new int[] {R.id.i_baidu_offline_map_list_item_city_hot,
						R.id.i_baidu_offline_map_list_item_city_downloaded,
						R.id.i_baidu_offline_map_list_item_city_id,
						R.id.i_baidu_offline_map_list_item_city_name,
						R.id.i_baidu_offline_map_list_item_city_size}
				);

		// Created in code and added to the layout container below instead of being declared in the
		// layout.
		offlineCityListView  = new ListView(this);
		offlineCityListView.setAdapter(mAdapter) ;
		mAdapter.notifyDataSetChanged();
		
		i_baidu_offline_map_list_content.addView(offlineCityListView);
		
		
		offlineCityListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
				// 获取当前点击的列（根据listView插入顺序排列）
				int listItemPosition = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
				// The menu position indexes mAdapterList directly because the adapter wraps that
				// same list.
				Map<String, Object> listItem = (Map<String, Object>) mAdapter.getItem(listItemPosition);
				boolean updated = (Boolean) listItem.get(BAIDU_OFFLINE_MAP_CITY_UPDATED);
				String cityType = (String) listItem.get(BAIDU_OFFLINE_MAP_CITY_TYPE);
				// The string resource id doubles as the menu item id, so onContextItemSelected can
				// switch on the same constants.
				menu.add (0, R.string.s_baidu_offline_map_list_item_menu_view, 0, getString(R.string.s_baidu_offline_map_list_item_menu_view)) ;
				// Get-info and remove are offered only for cities that already have update info.
				if (updated) {
					menu.add (0, R.string.s_baidu_offline_map_list_item_menu_get, 0, getString(R.string.s_baidu_offline_map_list_item_menu_get)) ;
					menu.add (0, R.string.s_baidu_offline_map_list_item_menu_remove, 0, getString(R.string.s_baidu_offline_map_list_item_menu_remove)) ;
				}
				menu.add (0, R.string.s_baidu_offline_map_list_item_menu_download, 0, getString(R.string.s_baidu_offline_map_list_item_menu_download)) ;
				
				// Compares the localized type label stored in the row, so it must use the same
				// resource as the row builder.
				if ( getString(R.string.s_baidu_offline_map_city_type_value_province).equals(cityType) ) {
					menu.add (0, R.string.s_baidu_offline_map_list_item_menu_child_cities, 0, getString(R.string.s_baidu_offline_map_list_item_menu_child_cities)) ;
				}
			}
		});
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		  	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	        int listItemPosition = (int) info.position;
			// Rebuilds the row from the clicked position; every case below reads its values from
			// this map.
			Map<String, Object> listItem = (Map<String, Object>) mAdapter.getItem(listItemPosition);
			
			// The id was stored as an autoboxed int, so this cast and unboxing work; the updated
			// flag is unboxed the same way.
			final int _cityId = (Integer)listItem.get(BAIDU_OFFLINE_MAP_CITY_ID);
			final String _cityName = (String)listItem.get(BAIDU_OFFLINE_MAP_CITY_NAME);
			final String _cityType = (String)listItem.get(BAIDU_OFFLINE_MAP_CITY_TYPE);
			final String _citySize = (String)listItem.get(BAIDU_OFFLINE_MAP_CITY_SIZE);
			final boolean _updated = (Boolean)listItem.get(BAIDU_OFFLINE_MAP_CITY_UPDATED);
			final List<MKOLSearchRecord> _childCities = (List<MKOLSearchRecord>)listItem.get(BAIDU_OFFLINE_MAP_CITY_CHILD_CITIES);
			
	        switch(item.getItemId()) {
	        case R.string.s_baidu_offline_map_list_item_menu_view: {
				
				// Exactly five rows; adding a field means enlarging this array.
				String [] items = new String[5];
				int i = 0;
				items[i++] = (getString(R.string.s_baidu_offline_map_city_id_title)+":"+_cityId);
				items[i++] = (getString(R.string.s_baidu_offline_map_city_name_title)+":"+_cityName);
				items[i++] = (getString(R.string.s_baidu_offline_map_city_type_title)+":"+_cityType);
				items[i++] = (getString(R.string.s_baidu_offline_map_city_size_title)+":"+_citySize);
				items[i++] = (getString(R.string.s_baidu_offline_map_city_updated_title)+":"+_updated);
				
				Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(_cityName)
				.setItems(items, null)
				.setPositiveButton("确定", null)
				.create();
				dialog.show();
	        }
	        	return true;
	        case R.string.s_baidu_offline_map_list_item_menu_get: {
				// Returns null when the city has no package on the device, which selects the
				// not-installed message.
				MKOLUpdateElement element = mOffline.getUpdateInfo(_cityId);
				String dialog_message;
				if (element != null) {
					// Size is divided by 1e6, so 12,345,678 bytes with ratio 40 shows "Offline
					// packet size:12.35MB downloaded:40%".
					dialog_message = String.format("Offline packet size:%.2fMB downloaded:%d%%", 
							(element.size / 1e6), element.ratio);
	                } else { 
						dialog_message = getString(R.string.s_baidu_offline_map_list_item_menu_get_dialog_msg_not_installed);
	                }
				Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(_cityName)
				.setMessage(dialog_message)
				.setPositiveButton("确定", null)
				.create();
				dialog.show();

	        }
	        	return true;
	        case R.string.s_baidu_offline_map_list_item_menu_download: {
	        	// Only one package downloads at a time; while the guard is set, a tip dialog
	        	// appears and nothing starts.
	        	if (downloadFlag) {
			        Dialog dialo_tips = new AlertDialog.Builder(this)
			        		.setTitle("提示")
			        		.setMessage(getString(R.string.s_baidu_offline_map_city_package_downloading_tips))
			        		.setPositiveButton("确定", null)
					        .create();
	        		dialo_tips.show();
	        	} else {
			        final int cityId = _cityId;
			        final String cityName = _cityName;
					
					Dialog dialog = new AlertDialog.Builder(this)
					.setTitle(_cityName)
					.setMessage(getString(R.string.s_baidu_offline_map_city_package_download_confirm))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The download starts only after the user confirms; the guard is set
							// inside downloadOfflinePackage and only when start succeeds.
							downloadOfflinePackage(cityId, cityName);
						}
					})
					.setNegativeButton("取消", null)
					.create();
					dialog.show();
	        	}
				
	        }
	        	return true;
	        case R.string.s_baidu_offline_map_list_item_menu_remove: {
		        final int cityId = _cityId;
				Dialog dialog2 = new AlertDialog.Builder(this)
						.setTitle(_cityName)
						.setMessage(getString(R.string.s_baidu_offline_map_city_package_remove_confirm))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// On success the list is rebuilt so the row loses its updated
								// mark; on failure only a toast is shown.
								if (mOffline.remove(cityId)) {
									// Removing the package being downloaded also releases the
									// guard and clears its notification, so a new download can
									// start.
									if (cityId == downloadingCityId) {
										downloadFlag = false;
										downloadingCityId = 0;
										manager.cancel(0);
									}
									initData();
									mAdapterList.clear();
									mAdapterList.addAll(getOfflineCityListData());
									mAdapter.notifyDataSetChanged();
									Toast.makeText(BaiduOfflineMapActivity.this, getString(R.string.s_baidu_offline_map_city_package_remove_success), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(BaiduOfflineMapActivity.this, getString(R.string.s_baidu_offline_map_city_package_remove_fail), Toast.LENGTH_SHORT).show();
								}
							}
						})
						.setNegativeButton("取消", null)
						.create();
				dialog2.show();
	        
	        }
	        	return true;
	        case R.string.s_baidu_offline_map_list_item_menu_child_cities: {
	        	List<String> childItemsList = new ArrayList<String>();
	        	// This item is added only for province rows; each child becomes one line with id,
	        	// name and size in MB.
	        	for (MKOLSearchRecord record : (List<MKOLSearchRecord>)_childCities) {
	        		childItemsList.add(getString(R.string.s_baidu_offline_map_city_id_title)+":"+record.cityID
	        							+ ";" + getString(R.string.s_baidu_offline_map_city_name_title)+":"+record.cityName
	        							+ ";" + getString(R.string.s_baidu_offline_map_city_size_title)+":"+String.format("%.2fMB", (record.size / 1e6))	);
				}
	        	
				Dialog dialog4 = new AlertDialog.Builder(this)
						.setTitle(_cityName)
						.setItems(childItemsList.toArray(new String[childItemsList.size()]), null)
						.setPositiveButton("确定", null)
						.create();
				dialog4.show();
	        }
	        	return true;
	        default:
	            // Items this activity did not add go to the base class.
	            return super.onContextItemSelected(item);
	    }


	}
	
	private void initData(){
		// Fresh lists replace the old ones on each call, so stale ids never carry over between
		// refreshes.
		hotCityIdList = new ArrayList<Integer>();
		updatedCityIdList = new ArrayList<Integer> ();
		List<MKOLSearchRecord> hotCityList = mOffline.getHotCityList(); 
		for (MKOLSearchRecord record : hotCityList) {
			int cityId = record.cityID;
			hotCityIdList.add(cityId);
		}
		List<MKOLUpdateElement> allUpdateInfo = mOffline.getAllUpdateInfo();
		// getAllUpdateInfo can return null when nothing is installed, leaving the updated list
		// empty.
		if (allUpdateInfo != null) {
			for (MKOLUpdateElement element : allUpdateInfo) {
				updatedCityIdList.add(element.cityID);
			}
		}
	}
	
	/**
	 * 装载数据
	 * @return list:离线城市列表数据
	 */
	private List<Map<String, Object>> getOfflineCityListData(){
		// Builds a new list each call; callers that need the adapter to see it copy it into
		// mAdapterList.
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>() ;
		
		List<MKOLSearchRecord> hotCityList = mOffline.getHotCityList(); 
		// Hot cities come first and get the star icon; the loop below adds the remaining offline
		// cities without it.
		for (MKOLSearchRecord record : hotCityList) {
			Map<String, Object> map = new HashMap<String, Object>() ;
			
			int cityId = record.cityID;
			map.put(BAIDU_OFFLINE_MAP_CITY_ID, cityId) ;
			map.put(BAIDU_OFFLINE_MAP_CITY_NAME, record.cityName) ;
			String cityType = "";
			switch (record.cityType) {
			case BaiduOfflineMapActivity.BAIDU_OFFLINE_MAP_CITY_TYPE_NATION:
				cityType = getString(R.string.s_baidu_offline_map_city_type_value_nation);
				break;
			case BaiduOfflineMapActivity.BAIDU_OFFLINE_MAP_CITY_TYPE_PROVINCE:
				cityType = getString(R.string.s_baidu_offline_map_city_type_value_province);
				break;
			case BaiduOfflineMapActivity.BAIDU_OFFLINE_MAP_CITY_TYPE_CITY:
				cityType = getString(R.string.s_baidu_offline_map_city_type_value_city);
				break;
			}
			map.put(BAIDU_OFFLINE_MAP_CITY_TYPE, cityType) ;
			// For example, a size of 5,000,000 gives "5.00MB".
			map.put(BAIDU_OFFLINE_MAP_CITY_SIZE, String.format("%.2fMB", (record.size / 1e6))) ;
			map.put(BAIDU_OFFLINE_MAP_CITY_CHILD_CITIES, record.childCities) ;
			map.put(BAIDU_OFFLINE_MAP_CITY_HOT, R.drawable.rate_star_small_on) ;
			// Only updated rows get the mark icon key; other rows carry just the false flag.
			if (updatedCityIdList.contains(cityId)) {
				map.put(BAIDU_OFFLINE_MAP_CITY_UPDATED, BAIDU_OFFLINE_MAP_CITY_UPDATED_VALUE_YES) ;
				map.put(BAIDU_OFFLINE_MAP_CITY_UPDATED_ICON, R.drawable.ic_menu_mark);
			} else {
				map.put(BAIDU_OFFLINE_MAP_CITY_UPDATED, BAIDU_OFFLINE_MAP_CITY_UPDATED_VALUE_NO) ;
			}

			data.add(map) ;
		}

		List<MKOLSearchRecord> offlineCityList = mOffline.getOfflineCityList() ;
		for (MKOLSearchRecord record : offlineCityList) {
			int cityId = record.cityID;
			// Skips ids already added in the hot section, so each city appears once.
			if (!hotCityIdList.contains(cityId)) {
				Map<String, Object> map = new HashMap<String, Object>() ;
				
				map.put(BAIDU_OFFLINE_MAP_CITY_ID, cityId) ;
				map.put(BAIDU_OFFLINE_MAP_CITY_NAME, record.cityName) ;
				String cityType = "";
				switch (record.cityType) {
				case BaiduOfflineMapActivity.BAIDU_OFFLINE_MAP_CITY_TYPE_NATION:
					cityType = getString(R.string.s_baidu_offline_map_city_type_value_nation);
					break;
				case BaiduOfflineMapActivity.BAIDU_OFFLINE_MAP_CITY_TYPE_PROVINCE:
					cityType = getString(R.string.s_baidu_offline_map_city_type_value_province);
					break;
				case BaiduOfflineMapActivity.BAIDU_OFFLINE_MAP_CITY_TYPE_CITY:
					cityType = getString(R.string.s_baidu_offline_map_city_type_value_city);
					break;
				}
				map.put(BAIDU_OFFLINE_MAP_CITY_TYPE, cityType) ;
				map.put(BAIDU_OFFLINE_MAP_CITY_SIZE, String.format("%.2fMB", (record.size / 1e6))) ;
				map.put(BAIDU_OFFLINE_MAP_CITY_CHILD_CITIES, record.childCities) ;
				if (updatedCityIdList.contains(cityId)) {
					map.put(BAIDU_OFFLINE_MAP_CITY_UPDATED, BAIDU_OFFLINE_MAP_CITY_UPDATED_VALUE_YES) ;
					map.put(BAIDU_OFFLINE_MAP_CITY_UPDATED_ICON, R.drawable.ic_menu_mark) ;
				} else {
					map.put(BAIDU_OFFLINE_MAP_CITY_UPDATED, BAIDU_OFFLINE_MAP_CITY_UPDATED_VALUE_NO) ;
				}
				
				data.add(map) ;
			}
		}

		return data ;
	}
	
	private void downloadOfflinePackage(int cityId, String cityName) {
		// start returns false when the SDK will not begin the download; then the guard stays clear
		// and a toast reports it.
		if (mOffline.start(cityId)) {
			downloadFlag = true;
			downloadingCityId = cityId;
			notif.icon=R.drawable.logo;
			notif.tickerText="离线包["+cityName+"]开始下载";
			// The custom content view is created here, and the progress listener writes into it on
			// each update.
			notif.contentView = new RemoteViews(getPackageName(), R.layout.baidu_offline_noti);
			notif.contentView.setTextViewText(R.id.i_baidu_offline_noti_content_view_city_name, cityName);
			// Posts the initial notification with the ticker text; later updates reuse id 0.
			manager.notify(0, notif);
		} else {
			Toast.makeText(this, getString(R.string.s_baidu_offline_map_city_package_download_start_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void importOfflineData() {
		// The returned count is the number of packages imported; zero selects the failure message.
		int num = mOffline.importOfflineData();
		String msg = "";
		if (num == 0) {
			msg = getString(R.string.s_baidu_offline_map_city_package_import_fail) ;
		} else {
			// The success string is a format pattern that receives the imported count.
			msg = String.format(getString(R.string.s_baidu_offline_map_city_package_import_success), num);
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/*
	 * BaseMapActivity
	 */
	@Override
	protected MapView getMapView() {
		// Returns the MapView built in onCreate.
		return mapView;
	}

	/**
	 * Left empty; the screen uses a list instead of map UI.
	 */
	@Override
	protected void initMapUI() {
	}

	/**
	 * Left empty; initialization happens in onCreate instead.
	 */
	@Override
	protected void initBaiduMap() {
	}
	
}
