/*
 * Shows one car's latest position as a marker on a Baidu map and refreshes it from the server
 * every 10 seconds while the screen is visible. onCreate reads the "car" and optional "pos" extras
 * and sets up the map; onResume starts the repeating task and draws. Each refresh calls
 * getLatestLocation on a background thread and posts the result to mUIHandler on the main thread.
 * A successful result replaces pos, redraws the marker and writes the position to both local
 * tables.
 */
package com.ralreno.oncon.activity.chewutong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.chewutong.bmap.BaiduMapMarkerExtra;
import com.ralreno.oncon.activity.chewutong.bmap.BaseMapActivity;
import com.ralreno.oncon.activity.chewutong.bmap.LocationOverlayManager;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.Car;
import com.ralreno.oncon.data.CarPosInfo;
import com.ralreno.oncon.data.db.CarListHelper;
import com.ralreno.oncon.data.db.CarPosInfoHelper;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.widget.InfoProgressDialog;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarPosInfoActivity extends BaseMapActivity {

	LocationOverlayManager locationOverlayManager;

	MapView mapView;

	MapStatus mapStatus;

	TextView titleView;

	CarPosInfoHelper dbhelper;

	private static final String LTAG = CarPosInfoActivity.class.getSimpleName();

	CarListHelper carInfoHelper;

	Car car;

	String carId;

	CarPosInfo pos;

	NetInterface net;

	MKOfflineMap mOffline = null;

	BaiduMap baiduMap;

	List<OverlayOptions> overlayOptions;

	UiSettings uiSettings;

	BitmapDescriptor carIcon;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		carIcon = BitmapDescriptorFactory.fromResource(R.drawable.car_loc_icon);
		// Both helpers are scoped to the current account's username.
		dbhelper = new CarPosInfoHelper(AccountData.getInstance().getUsername());
		carInfoHelper = new CarListHelper(AccountData.getInstance()
				.getUsername());
		// initMapUI and drawCar call car's getters directly, so the activity needs this extra;
		// carId stays null when it is absent.
		car = (Car) getIntent().getSerializableExtra("car");
		if (car != null) {
			carId = car.getCarId();
		}
		// pos may be null here; drawCar then falls back to the stored position for carId.
		pos = (CarPosInfo) getIntent().getSerializableExtra("pos");
		setContentView(R.layout.car_location);
		titleView = (TextView) findViewById(R.id.common_title_TV_center);

		initBaiduMap();
	}

	@Override
	protected void initBaiduMap() {
		// 初始化地图
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		uiSettings = baiduMap.getUiSettings();
		MapStatusUpdate update = null;
		// The map starts on the base class's configured center and zoom until a car is drawn.
		mapStatus = new MapStatus.Builder().target(
				new LatLng(baiduMapConfigCenterLatitude,
						baiduMapConfigCenterLongitude))
				.zoom(baiduMapConfigZoomLevel).build();
		update = MapStatusUpdateFactory.newMapStatus(mapStatus);
		baiduMap.setMapStatus(update);
		uiSettings.setCompassEnabled(true);
		mapView.setLongClickable(true);
		mOffline = new MKOfflineMap();
		// The listener ignores offline-map state changes; the instance is released in onDestroy.
		mOffline.init(new MKOfflineMapListener() {

			@Override
			public void onGetOfflineMapState(int arg0, int arg1) {
			}
		});
		locationOverlayManager = new LocationOverlayManager(baiduMap, this);
		// Marker clicks go to the overlay manager, which holds the marker drawn in drawCar.
		baiduMap.setOnMarkerClickListener(locationOverlayManager);
		overlayOptions = new ArrayList<OverlayOptions>();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onPause() {
		mapView.onPause();
		// 取消实时刷新数据的任务
		handler1.removeCallbacks(task);
		super.onPause();
	}
	
	// 定义Handler对象
	private Handler handler1 = new Handler();

	// 定时刷新车辆位置的任务
	private Runnable task = new Runnable() {
		public void run() {
			// 设置再次执行任务的时间
			handler1.postDelayed(this, DELAY);
			loadDataListFromRemote();
		}
	};

	/**
	 * Refresh interval in milliseconds: 10000 is 10 seconds.
	 */
	static final long DELAY = 10000;
	
	protected void onResume() {
		// The first remote refresh comes one DELAY after resume, while initMapUI draws the known
		// position at once.
		handler1.postDelayed(task, DELAY);
		mapView.onResume();
		initMapUI();
		super.onResume();
	}

	protected void onDestroy() {
		// Set before teardown so mUIHandler ignores results from background threads that finish
		// afterwards.
		destroyed = true;
		handler1.removeCallbacks(task);
		mOffline.destroy();
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void initMapUI() {
		titleView.setText(car.getCarNo());
		drawCar();
	}

	/**
	 * Picks the position source in order: the pos field, then the database row for carId, then the
	 * coordinates stored on the car itself; the last source shows placeholder speed and direction.
	 * A coordinate left at 0 counts as no position and shows a toast instead; for example, pos
	 * with latitude "" leaves both values at 0, so no marker is drawn.
	 */
	private void drawCar() {
		double latitude_double = 0;
		double longitude_double = 0;
		String posTime = "";
		String onlineFlag = "";
		String carSpeed = "";
		String dir = "";
		// A database hit is also kept in pos, so later draws and the replay button use it.
		if (pos == null) {
			pos = dbhelper.getCarPosInfoById(carId);
		}
		if (pos != null) {
			String latitude = pos.getLatitude();
			String longitude = pos.getLongitude();
			if (latitude != null && !"".equals(latitude) && longitude != null
					&& !"".equals(longitude)) {
				latitude_double = Double.parseDouble(latitude);
				longitude_double = Double.parseDouble(longitude);
			}
			posTime = pos.getPosTime();
			onlineFlag = pos.getOnlineFlag();
			carSpeed = pos.getSpeed() + "（km/h）";
			dir = pos.getDirection();
		} else {
			String latitude = car.getLatitude();
			String longitude = car.getLongitude();
			if (latitude != null && !"".equals(latitude) && longitude != null
					&& !"".equals(longitude)) {
				latitude_double = Double.parseDouble(latitude);
				longitude_double = Double.parseDouble(longitude);
				posTime = car.getPosTime();
				onlineFlag = car.getCarStatus();
				carSpeed = "暂无";
				dir = "暂无";
			}
		}
		Log.i(LTAG, latitude_double + "," + longitude_double);
		// The old info window and marker are cleared first, so the map shows at most one car
		// marker.
		if (latitude_double != 0 && longitude_double != 0) {
			baiduMap.hideInfoWindow();
			if (locationOverlayManager != null) {
				locationOverlayManager.removeFromMap();
			}
			if (overlayOptions != null) {
				overlayOptions.clear();
			}
			
			String onlineFlagStr = onlineFlag;
			// Flags other than "0" and "1" are shown as their raw text.
			if ("0".equals(onlineFlag)) {
				onlineFlagStr = "离线";
			} else if ("1".equals(onlineFlag)) {
				onlineFlagStr = "在线";
			}
			BaiduMapMarkerExtra markerExtra = new BaiduMapMarkerExtra(
					car.getCarNo(), "定位时间：" + posTime + "\n\r" + "\t状态："
							+ onlineFlagStr + "\n\r" + "\t速度：" + carSpeed + "\n\r"
							+ "\t方向：" + dir);
			// The marker text travels in the marker's bundle under the key "BaiduMapMarkerExtra".
			Bundle bundle = new Bundle();
			bundle.putSerializable("BaiduMapMarkerExtra", markerExtra);
			LatLng _latlng = new LatLng(latitude_double, longitude_double);

			// 将GPS坐标转换成百度经纬度
			CoordinateConverter converter = new CoordinateConverter()
					.coord(_latlng).from(CoordinateConverter.CoordType.GPS);
			LatLng desLatLng = converter.convert();

			MarkerOptions markerOptions = new MarkerOptions().position(
					desLatLng).icon(carIcon).extraInfo(bundle);
			overlayOptions.add(markerOptions);
			locationOverlayManager.setOverlayOptions(overlayOptions);
			locationOverlayManager.addToMap();
			// The map view is fitted around the marker just added.
			locationOverlayManager.zoomToSpan();
		} else {
			Toast.makeText(this, "车辆[" + car.getCarNo() + "]暂无位置信息",
					Toast.LENGTH_SHORT).show();
		}

	}
	
	public static final int GET_FINISH_CARFLEET_SUCCESS = 100;
    public static final int GET_FINISH_CARFLEET_FAIL = 101;
    
	InfoProgressDialog dialog;
	private boolean destroyed = false;
	
	/**
	 * Receives results posted by loadDataListFromRemote; both outcomes dismiss the progress dialog
	 * if the refresh button opened one.
	 */
	Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case GET_FINISH_CARFLEET_SUCCESS:
				pos = (CarPosInfo) msg.obj;
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(CarPosInfoActivity.this, "实时监控获取最新位置成功",
						Toast.LENGTH_SHORT).show();
				// After redrawing, the position is saved and copied onto car so the car list table
				// holds the same status, location and time.
				drawCar();
				dbhelper.add(pos);
				car.setLongitude(pos.getLongitude());
				car.setLatitude(pos.getLatitude());
				car.setCarStatus(pos.getOnlineFlag());
				car.setPosTime(pos.getPosTime());
				carInfoHelper.update(car);
				break;
			case GET_FINISH_CARFLEET_FAIL:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(CarPosInfoActivity.this, "实时监控获取最新位置失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.common_title_TV_right:
			Intent intent1 = new Intent(this, CarDetailSummerActivity.class);
			intent1.putExtra("car", car);
			startActivity(intent1);
			break;
		case R.id.freshBtn:
			// A new dialog is shown per tap; mUIHandler dismisses it when the load finishes.
			dialog = new InfoProgressDialog(this, R.style.NormalProgressDialog);
			dialog.setMessage("正在加载数据...");
			dialog.show();
			loadDataListFromRemote();
			break;
		case R.id.replayBtn:
			Intent intent = new Intent(this, CarPosLogActivity.class);
			intent.putExtra("car", car);
			// Passes the current position, which can still be null if none was found.
			intent.putExtra("pos", pos);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Queries the latest location for carId on a new thread, using the account's username and corp
	 * number. Status "0" builds a CarPosInfo from the JSON fields and posts it as SUCCESS; any
	 * other status, or any exception such as a missing key, posts FAIL.
	 */
	private void loadDataListFromRemote() {
		net = new NetInterface(this);
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject newPosGet = net
							.getLatestLocation(AccountData.getInstance()
									.getUsername(), AccountData.getInstance()
									.getCorpNo(), carId, "");
					Log.d("devtag", "newPosGet:" + newPosGet.toString());
					if (newPosGet != null) {
						String status = newPosGet.getString("status");
						// 车辆位置数据获取成功
						if ("0".equals(status)) {
							CarPosInfo newPos = new CarPosInfo();
							newPos.setCarId(newPosGet.getString("carId"));
							newPos.setCarNo(newPosGet.getString("carNo"));
							newPos.setLongitude(newPosGet.getString("longitude"));
							newPos.setLatitude(newPosGet.getString("latitude"));
							newPos.setOnlineFlag(newPosGet.getString("onlineFlag"));
							newPos.setAccFlag(newPosGet.getString("accFlag"));
							newPos.setSpeed(newPosGet.getString("speed"));
							newPos.setDirection(newPosGet.getString("direction"));
							newPos.setElevation(newPosGet.getString("elevation"));
							newPos.setMileage(newPosGet.getString("mileage"));
							newPos.setPosTime(newPosGet.getString("posTime"));

							mUIHandler.obtainMessage(GET_FINISH_CARFLEET_SUCCESS, newPos).sendToTarget();
						} else {
							mUIHandler.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
						}
					}
				} catch (Exception e) {
					mUIHandler.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected MapView getMapView() {
		return mapView;
	}

}
