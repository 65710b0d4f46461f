/*
 * Shows a vehicle's latest position on a map and replays its recorded track for a chosen date and
 * time range. onCreate reads the "car" and "pos" intent extras and binds the views. onResume
 * builds the picker dialogs and draws the current-position marker. The play button checks the
 * chosen range and starts loadDataFromRemote, which fetches the position log on a background
 * thread, fills locationBeanList and posts a result code to mUIHandler. On success mUIHandler
 * calls drawLogLine on the main thread, and drawCar and drawLogLine share overlayOptions and
 * locationOverlayManager, each clearing what the other drew.
 */
package com.ralreno.oncon.activity.chewutong;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.baidu.mapapi.map.PolylineOptions;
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
import com.ralreno.oncon.data.CarPosLog;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.widget.InfoProgressDialog;
import com.ralreno.oncon.widget.InfoToast;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarPosLogActivity extends BaseMapActivity{
    private static final String LTAG = CarPosLogActivity.class.getSimpleName();
	
	/**
	 * Message codes sent from the loading thread to mUIHandler; the fail code covers both a status
	 * other than "0" and any exception while loading.
	 */
	public final static int GET_FINISH_CARFLEET_SUCCESS = 100;
	public final static int GET_FINISH_CARFLEET_FAIL = 101;
	
	
	/**
	 * Range strings filled by the picker callbacks: dates as yyyy-MM-dd and times as zero-padded
	 * 24-hour HH:mm, empty until the user picks one.
	 */
	String startDate = "";
	String startTime = "";
	String endDate = "";
	String endTime = "";
	TextView beginDateBtn;
	TextView beginTimeBtn;
	TextView endDateBtn;
	TextView endTimeBtn;
	ImageView playBtn;
	TitleView titleView;
	
	RelativeLayout prePlayLayout;
	
	
	InfoProgressDialog dialog;
	/**
	 * Set in onDestroy so mUIHandler ignores results that arrive after the activity is gone.
	 */
	private boolean destroyed = false;
	DatePickerDialog dpdialog;
	TimePickerDialog begindialog;
	TimePickerDialog enddialog;
	
	/**
	 * Captured once in onCreate, so the pickers open at that moment rather than at the time they
	 * are shown.
	 */
	Calendar calendar;
	
	Car car;
	String carId;
	CarPosInfo pos;
	
	NetInterface net;
	
	BaiduMap baiduMap;
	MapView mapView;
	MapStatus mapStatus;
	UiSettings uiSettings;
	MKOfflineMap mOffline;
	LocationOverlayManager locationOverlayManager;
	/**
	 * One list reused for every drawing; both draw methods clear it before adding, so only one set
	 * of overlays is on the map at a time.
	 */
	List<OverlayOptions> overlayOptions;
	
	/**
	 * Written by the loading thread and read by drawLogLine on the main thread only after the
	 * success message is posted.
	 */
	List<CarPosLog>locationBeanList;
	
	BitmapDescriptor carIcon = null;
	BitmapDescriptor baidu_map_marker_icon_start = null;
	BitmapDescriptor baidu_map_marker_icon_end  = null;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Loaded once; drawCar uses the car icon and drawLogLine uses the start and end icons.
        carIcon = BitmapDescriptorFactory.fromResource(R.drawable.car_loc_icon);
        baidu_map_marker_icon_start = BitmapDescriptorFactory.fromResource(R.drawable.baidu_map_icon_st);
        baidu_map_marker_icon_end = BitmapDescriptorFactory.fromResource(R.drawable.baidu_map_icon_en);
        
        // initMapUI and drawCar read the car number, so callers pass this extra.
        car = (Car)getIntent().getSerializableExtra("car");
        if(car != null)
        {
	        carId = car.getCarId();
        }
        // Optional latest position; drawCar prefers it over the coordinates stored on the car.
        pos = (CarPosInfo)getIntent().getSerializableExtra("pos");
        
        calendar = Calendar.getInstance();
        
		locationBeanList = new ArrayList<CarPosLog>();
		
		setContentView(R.layout.car_replay);
		titleView=(TitleView) findViewById(R.id.title);
		
		prePlayLayout=(RelativeLayout) findViewById(R.id.prePlayLayout);
		playBtn=(ImageView) findViewById(R.id.playImageView);
		
		beginTimeBtn=(TextView) findViewById(R.id.startTime);
		beginDateBtn=(TextView) findViewById(R.id.startDate);
		endTimeBtn=(TextView) findViewById(R.id.endTime);
		endDateBtn=(TextView) findViewById(R.id.endDate);
		
		// Must run after setContentView because it looks up the map view by id.
		initBaiduMap();
	}
	
	@Override
    protected void initBaiduMap(){
		 mapView = (MapView) findViewById(R.id.bmapView);
		 baiduMap = mapView.getMap();
	     uiSettings = baiduMap.getUiSettings();

	     // Starts centred on the default configured in the base class; drawCar later zooms to the
	     // car.
	     mapStatus = new MapStatus.Builder().target(new LatLng(baiduMapConfigCenterLatitude, baiduMapConfigCenterLongitude)).zoom(baiduMapConfigZoomLevel).build();
	     MapStatusUpdate mapstatusupdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
	     baiduMap.setMapStatus(mapstatusupdate);
	     	     
	     uiSettings.setCompassEnabled(true);
	     mapView.setLongClickable(true);
	     
	     // Offline map support is initialised with a listener that ignores state changes and is
	     // released in onDestroy.
	     mOffline = new MKOfflineMap();
		 mOffline.init(new MKOfflineMapListener(){

			@Override
			public void onGetOfflineMapState(int type, int state) {
			}
			 
		 });
		 
		 // The overlay manager is registered as the marker click listener; markers added through
		 // it carry a bundle under "BaiduMapMarkerExtra".
		 locationOverlayManager = new LocationOverlayManager(baiduMap, this);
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
	
	@Override
	protected void onPause() {
		mapView.onPause();
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		// Runs on every resume, so returning to this screen rebuilds the dialogs and redraws the
		// current-position marker, which removes any replayed track.
		initMapUI();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		mOffline.destroy();
		mapView.onDestroy();
		super.onDestroy();
	}
	
	
	@Override
	protected void initMapUI() {
		titleView.setTitle(car.getCarNo());
		
		// Picking a date sets start and end to the same day, so a replay always spans a single
		// date. The picker's zero-based month is shifted by one and padded: month index 0 and day
		// 5 become "-01-05".
		dpdialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				startDate="";
				endDate="";
				startDate+=year;
				startDate+="-";
				if(monthOfYear+1<10)
					startDate+="0"+(monthOfYear+1);
				else
					startDate+=(monthOfYear+1);
				startDate+="-";
				if(dayOfMonth<10)
					startDate+="0"+dayOfMonth;
				else
					startDate+=(dayOfMonth);
				endDate=startDate;
				beginDateBtn.setText(startDate);
				endDateBtn.setText(endDate);
			}
		},calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		// Both time pickers use 24-hour mode and pad hour and minute to two digits, so 9 and 5
		// give "09:05". This padding is what lets the string comparison in onClick order times
		// correctly.
		begindialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				startTime="";
				if(hourOfDay<10)
					startTime+="0"+hourOfDay;
				else
					startTime+=(hourOfDay);
				startTime+=":";
				if(minute<10)
					startTime+="0"+minute;
				else
					startTime+=(minute);
				beginTimeBtn.setText(startTime);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		enddialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				endTime="";
				if(hourOfDay<10)
					endTime+="0"+hourOfDay;
				else
					endTime+=(hourOfDay);
				endTime+=":";
				if(minute<10)
					endTime+="0"+minute;
				else
					endTime+=(minute);
				endTimeBtn.setText(endTime);
				// Choosing an end time shows the panel with the play button again.
				prePlayLayout.setVisibility(View.VISIBLE);
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		
		// Drawing here means the current-position marker appears each time the screen resumes.
		drawCar();
	}

	
	/**
	 * Places a single marker at the car's latest position, with popup text giving time, status,
	 * speed and direction. Coordinates come from pos when it exists and otherwise from the car. If
	 * pos exists but has empty coordinates, they stay 0 even when the car has some.
	 */
	private void drawCar()
	{
		double car_pos_lat = 0.0d;
		double car_pos_lon = 0.0d;
		
		String posTime = "";
		String carStatus = "";
		String speed = "";
		String orientation = "";
		
		
		if(pos != null)
		{
			if(pos.getLatitude() != null && !"".equals(pos.getLatitude()) && pos.getLongitude() != null && !"".equals(pos.getLongitude()))
			{
				car_pos_lat = Double.parseDouble(pos.getLatitude());
				car_pos_lon = Double.parseDouble(pos.getLongitude());
			}
			
			posTime = pos.getPosTime();
			carStatus = pos.getOnlineFlag();
			speed = pos.getSpeed() +"（km/h）";
			orientation = pos.getDirection();
		}

		
		else if(car != null && car.getLatitude() != null && !"".equals(car.getLatitude()) && car.getLongitude() != null && !"".equals(car.getLongitude())){
			
			car_pos_lat = Double.parseDouble(car.getLatitude());
			car_pos_lon = Double.parseDouble(car.getLongitude());
			
			posTime = car.getPosTime();
			carStatus = car.getCarStatus();
			speed = "暂无";
			orientation = "暂无";
		}
		
		Log.i(LTAG,car_pos_lat+","+car_pos_lon);
		// Zero in either coordinate counts as no position: a toast is shown and the map is left as
		// it was, including any overlays already drawn.
		if(car_pos_lat == 0d || car_pos_lon == 0d)
		{
			Toast.makeText(CarPosLogActivity.this,"车辆["+car.getCarNo()+"]暂无位置信息",Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Existing overlays are removed and the list cleared first, so the new marker replaces a
		// track or an earlier marker instead of adding to it.
		baiduMap.hideInfoWindow();
		if(locationOverlayManager != null)
		{
			locationOverlayManager.removeFromMap();
		}
		
		if(overlayOptions != null)
		{
			overlayOptions.clear();
		}
		
		// Status flags "0" and "1" become display labels; any other value is shown as received.
		if("0".equals(carStatus))
		{
			carStatus = "离线";
		}
		else if("1".equals(carStatus))
		{
			carStatus = "在线";
		}
		
		 // Lines of the popup text are separated by "\n\r\t".
		 BaiduMapMarkerExtra extraInfo = new BaiduMapMarkerExtra(car.getCarNo(),"定位时间："+ posTime +"\n\r\t状态："+ carStatus +"\n\r\t速度：" 
		+ speed+"\n\r\t方向："+ orientation);
		 Bundle bundle = new Bundle();
		 bundle.putSerializable("BaiduMapMarkerExtra", extraInfo);
		 
		 // Stored positions are GPS coordinates and are converted to the map's coordinate system
		 // before placing; drawLogLine uses the same conversion for the track.
		 LatLng _latlng = new CoordinateConverter().coord(new LatLng(car_pos_lat, car_pos_lon)).from(CoordinateConverter.CoordType.GPS).convert();
		 MarkerOptions markerOptions = new MarkerOptions().position(_latlng)
		 .icon(carIcon)
		 .extraInfo(bundle);	
		 overlayOptions.add(markerOptions);
		 
		locationOverlayManager.setOverlayOptions(overlayOptions);
		locationOverlayManager.addToMap();
		// Moves and zooms the view to fit the overlays just added.
		locationOverlayManager.zoomToSpan();
	}
	
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.common_title_TV_right:
			// The right title button opens the date picker; the end date follows the start date
			// automatically.
			dpdialog.show();
			prePlayLayout.setVisibility(View.VISIBLE);
			break;
			
		case R.id.startTime:
			begindialog.show();			
			prePlayLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.endTime:
			enddialog.show();
			prePlayLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.playImageView:
			// Only the start date is checked because the date callback always sets endDate
			// together with it.
			if("".equals(startDate))
			{
					InfoToast.makeText(this, "请选择日期！", Toast.LENGTH_SHORT).show();
					return;
			}
			// Padded HH:mm strings compare in time order, so a start of "09:05" and an end of
			// "10:00" pass, while an equal or later start is rejected. An unpicked time is the
			// empty string, which sorts below any picked time, and two empty times count as equal
			// and are rejected.
			if((startTime.compareTo(endTime) >= 0))
			{
					InfoToast.makeText(this, "结束时间必须大于开始时间！", Toast.LENGTH_SHORT).show();
					return;
			}
			prePlayLayout.setVisibility(View.GONE);
			loadDataFromRemote();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected MapView getMapView(){
		return mapView;
	}
	
	/**
	 * Shows a progress dialog, then queries the server off the main thread; mUIHandler dismisses
	 * the dialog on either outcome.
	 */
	private void loadDataFromRemote()
	{
		
		dialog=new InfoProgressDialog(this, R.style.NormalProgressDialog);
        dialog.setMessage("正在加载数据...");
        dialog.show();
        
        net = new NetInterface(this);
        new Thread(new Runnable() {

			@Override
			public void run() {
				
				try{
					// Times are sent as "yyyyMMdd HHmmss": dashes and colons are removed and
					// seconds "00" appended, so a start of "09:05" becomes "090500".
					JSONObject json = net.getPosList(AccountData.getInstance().getUsername(), AccountData.getInstance().getCorpNo(), carId, startDate.replaceAll("-","")+" "+ startTime.replaceAll(":", "")+ "00", endDate.replaceAll("-","")+" "+ endTime.replaceAll(":", "")+ "00");
					Log.d("dev","posListGet:"+ json.toString());
					if(json!=null)
					{
						String status = json.getString("status");
						// Only status "0" counts as success; the list is cleared before refilling
						// so a new query replaces the previous track.
						if("0".equals(status)){
							locationBeanList.clear();
							JSONArray posList = json.getJSONArray("posList");
							int len = posList.length();
							for(int i = 0 ; i < len ; i++)
							{
								// getString throws when a key is missing, which aborts the whole
								// load and reports failure through the catch.
								JSONObject jo = posList.getJSONObject(i);
								
								CarPosLog posLog = new CarPosLog();
								posLog.setPoslogId(jo.getString("poslogId")); 		 
								posLog.setCarId(jo.getString("carId")); 			 
								posLog.setCarNo(jo.getString("carNo")); 			 			 	 
								posLog.setLongitude(jo.getString("longitude")); 	 
								posLog.setLatitude(jo.getString("latitude")); 		 
								posLog.setOnlineFlag(jo.getString("onlineFlag")); 	 
								posLog.setAccFlag(jo.getString("accFlag")); 		 
								posLog.setSpeed(jo.getString("speed")); 				 
								posLog.setDirection(jo.getString("direction")); 	 
								posLog.setElevation(jo.getString("elevation")); 	 
								posLog.setMileage(jo.getString("mileage")); 			 
								posLog.setPosTime(jo.getString("posTime")); 
								
								if(posLog.getPosTime() != null && !"".equals(posLog.getPosTime()))
								{
									// Dashes, colons and spaces are removed so the remaining
									// digits parse as one long; any other character left over
									// makes parseLong throw and fails the load.
									posLog.setCompareTime(Long.parseLong(posLog.getPosTime().replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "")));
								}
								
								
								locationBeanList.add(posLog);
							}
							
							mUIHandler.sendEmptyMessage(GET_FINISH_CARFLEET_SUCCESS);
						}else{
							mUIHandler.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
						}
					}
				}catch(Exception e){
					mUIHandler.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Redraws the map with the loaded track: a polyline through each point that has coordinates,
	 * plus start and end markers. Markers built for intermediate points carry the point's time but
	 * are never added to the map.
	 */
	private void drawLogLine()
	{
		
		baiduMap.hideInfoWindow();
		if(locationOverlayManager != null)
		{
			locationOverlayManager.removeFromMap();
		}
		
		if(overlayOptions != null)
		{
			overlayOptions.clear();
		}
		
		if(locationBeanList != null){
			
			int len = locationBeanList.size();
			
			CarPosLog[] positions = locationBeanList.toArray(new CarPosLog[len]);
			
			System.currentTimeMillis();
			// order the positions by time before drawing the track
			Arrays.sort(positions);
			System.currentTimeMillis();
			
			List<LatLng> polyline_points = new ArrayList<LatLng>();
			List<MarkerOptions> polyline_markers = new ArrayList<MarkerOptions>();
			
			for(int i=0; i <len; i++)
			{
				CarPosLog posLog = positions[i];
				
				String longitude = posLog.getLongitude();
				String latitude  = posLog.getLatitude();
				double _latitude = 0d;
				double _longitude = 0d;
				
				// A point with an empty coordinate is skipped and not added to the line.
				if(latitude == null || "".equals(latitude.trim()) || longitude == null || "".equals(longitude.trim()))
				{
					continue;
				}
				if((latitude != null && !"".equals(latitude.trim())))
				{
					_latitude = Double.parseDouble(latitude.trim());
				}
				
				if((longitude != null && !"".equals(longitude.trim())))
				{
					_longitude = Double.parseDouble(longitude.trim());
				}
				
				LatLng _latlng = new CoordinateConverter().coord(new LatLng(_latitude, _longitude)).from(CoordinateConverter.CoordType.GPS).convert();
				
				 BaiduMapMarkerExtra extraInfo = new BaiduMapMarkerExtra(posLog.getPosTime(),"");
				 Bundle bundle = new Bundle();
				 bundle.putSerializable("BaiduMapMarkerExtra", extraInfo);
				 
				 MarkerOptions markerOptions = new MarkerOptions().position(_latlng)
				 .extraInfo(bundle);	
				
				polyline_points.add(_latlng);
				polyline_markers.add(markerOptions);
			}
			
			// The polyline and the end markers are added only when at least two points have
			// coordinates. With fewer, the overlay list stays empty and the map is left without
			// overlays, since the earlier ones were already removed above.
			if(len>1)
			{
				
				if(polyline_points.size() > 1)
				{
					OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAA0000C6).points(polyline_points);
					overlayOptions.add(ooPolyline);
				}
				
				if(polyline_markers.size()>1)
				{
					// After sorting, the first and last markers in time order get the start and
					// end icons.
					MarkerOptions _start_marker = polyline_markers.get(0);
					_start_marker.icon(baidu_map_marker_icon_start);
					overlayOptions.add(_start_marker);
					
					MarkerOptions _end_marker = polyline_markers.get(polyline_markers.size() -1);
					_end_marker.icon(baidu_map_marker_icon_end);
					overlayOptions.add(_end_marker);
				}
				
				locationOverlayManager.setOverlayOptions(overlayOptions);
				locationOverlayManager.addToMap();
				locationOverlayManager.zoomToSpan();
			}
		}
		
	}
	
	/**
	 * Created on the main thread with the default constructor, so messages from the loading thread
	 * are handled there, where views and the map can be changed.
	 */
	Handler mUIHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			if(destroyed)
			{
				return;
			}
			
			switch(msg.what)
			{
				case GET_FINISH_CARFLEET_SUCCESS:
					
					InfoToast.makeText(CarPosLogActivity.this, "轨迹回放获取轨迹数据成功", Toast.LENGTH_SHORT).show();
					if(dialog != null)
					{
						dialog.dismiss();
					}
					// 绘制车辆轨迹
					drawLogLine();
					break;
					
				case GET_FINISH_CARFLEET_FAIL:
					
					if(dialog != null)
					{
						dialog.dismiss();
					}
					
					InfoToast.makeText(CarPosLogActivity.this, "轨迹回放获取轨迹数据失败", Toast.LENGTH_SHORT).show();
					
					break;
			}
		}
	};
	
}
