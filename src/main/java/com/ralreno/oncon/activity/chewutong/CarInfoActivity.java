/*
 * Shows details of one car. The carId extra selects the car, and getCarInfo fetches its details on
 * a worker thread into the car field. The UI thread then writes the id and SIM code into two text
 * views.
 */
package com.ralreno.oncon.activity.chewutong;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.Car;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.widget.InfoProgressDialog;

import org.json.JSONObject;

public class CarInfoActivity extends BaseActivity{
	NetInterface net;
	InfoProgressDialog dialog;
	Car car;
	String titleStr;
	String carId;
	
	TextView car1,car2,car3,car4,car5,car6;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initController();
		initContentView();
		initViews();
		setListeners();
		setValues();
	}
	
	protected void onDestory(){
		super.onDestroy();
	}
	
	public void initContentView() {
		setContentView(R.layout.car_info);
	}

	public void initController() {
		// Both extras are required: getExtras returns null when the starting Intent carries none,
		// and this line would then throw.
		titleStr = getIntent().getExtras().getString("carNo");
		carId = getIntent().getExtras().getString("carId");
	}

	public void initViews() {
		net = new NetInterface(this);
		// Created empty here so the display step still has an object to read when the fetch fails.
		car = new Car();
		car1 = (TextView) findViewById(R.id.car1);
		car2 = (TextView) findViewById(R.id.car2);
		
		
		
	}

	public void setListeners() {
		
	}

	public void setValues() {
		// getCarInfo runs on a worker thread before the texts are set on the UI thread, so the car
		// fields are filled in, or left at their defaults on failure, before display.
		new Thread(new Runnable() {
			public void run() {
				getCarInfo();
				runOnUiThread(new Runnable() {
					public void run() {
						car1.setText("车辆编号:"+car.getCarId());
						car2.setText("通信信号:"+car.getSimCode());
					}
				});
			}
		}).start();
	}
	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The left title view acts as a back button.
		case R.id.common_title_TV_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Blocking network call, so it must run off the UI thread, as setValues does. Only status "0"
	 * fills the car; a missing key throws partway, so the setters already called keep their values
	 * and the rest stay at their defaults.
	 */
	public void getCarInfo(){
		try {
			JSONObject result = net.getCarDetail(AccountData.getInstance().getUsername(), AccountData.getInstance().getCorpNo(), carId);
			if (result!=null) {
				
				String status = result.getString("status");
				if ("0".equals(status)) {
					
					car.setCarId(result.getString("carId"));
					car.setCarNo(result.getString("carNo"));
					car.setMyCarCode(result.getString("myCarCode"));
					car.setSimCode(result.getString("simCode"));
					car.setEngineId(result.getString("engineId"));
					car.setFrameNo(result.getString("frameNo"));
					car.setCarColor(result.getString("carColor"));
					car.setBrandColor(result.getString("brandColor"));
					car.setCarType(result.getString("carType"));
					car.setAverageOil(result.getString("averageOil"));
					car.setDangerFlag(result.getString("dangerFalg"));
					car.setDriverName(result.getString("driverName"));
					// Position comes from the newLongitude and newLatitude keys.
					car.setLongitude(result.getString("newLongitude"));
					car.setLatitude(result.getString("newLatitude"));
					car.setBuyTime(result.getString("buyTime"));
					car.setPhotoUrl(result.getString("photoUrl"));
					
					
					Log.d("steven", "111111111111111111 car :"+car);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
