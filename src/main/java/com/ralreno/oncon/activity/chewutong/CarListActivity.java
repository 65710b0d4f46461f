/*
 * Lists the cars of one fleet, chosen by the fleetId and name extras, with a search box over them.
 * setValues reads the fleet's cars from the CarListHelper cache and fetches from the server only
 * when none are cached. The worker thread posts the parsed cars to mUIHandler, which shows them
 * and rewrites the cache. Searching queries the cache only, and tapping a car passes the whole Car
 * object to CarPosInfoActivity.
 */
package com.ralreno.oncon.activity.chewutong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.Car;
import com.ralreno.oncon.data.db.CarListHelper;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.widget.InfoProgressDialog;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	NetInterface net;
	InfoProgressDialog dialog;
	
	CarListAdapter adapter;

	EditText search_word;
	private ImageView searchcancel_button; // 清空搜索按钮
	
	ListView lvFriend;
	
	List<Car> list = new ArrayList<Car>();
	
    TitleView title;
	
	String titleStr; //车队名称
	String fleetId;
	public static final int GET_FINISH_CARFLEET_SUCCESS = 100;
	public static final int GET_FINISH_CARFLEET_FAIL = 101;
	CarListHelper helper;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initController();
		initContentView();
		initViews();
		setListeners();
		setValues();
	}

	public void initContentView() {
		setContentView(R.layout.car_dept);
	}

	public void initController() {
		titleStr = getIntent().getExtras().getString("name");
		fleetId = getIntent().getExtras().getString("fleetId");
		// The helper is built here, before setValues uses it, and is keyed by the logged-in
		// username.
		helper = new CarListHelper(AccountData.getInstance().getUsername());
	}

	public void initViews() {
		title = (TitleView) findViewById(R.id.cdept_title);
		title.setTitle(titleStr);
		search_word = (EditText) findViewById(R.id.search_word);
		search_word.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		searchcancel_button = (ImageView) findViewById(R.id.search_bar_cancel);
		
		lvFriend = (ListView) findViewById(R.id.friend_LV);
	}

	public void setListeners() {
		lvFriend.setOnItemClickListener(this);
		
		search_word.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isNull(s.toString())) {
					searchcancel_button.setVisibility(View.GONE);

				} else {
					searchcancel_button.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Any editor action runs the search, not only the search key, and is always consumed.
		search_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				doSearch();
				return true;
			}
		});
		
	}

	public void setValues() {
		// A new adapter is bound on every call, including from clearSearch, and starts on the old
		// list before the cached rows replace it below.
		adapter = new CarListAdapter(this,list);
		lvFriend.setAdapter(adapter);
		list = helper.getCarByFleet(fleetId);
		// Only an empty cache for this fleet triggers the network load; the right title button
		// forces one.
		if (list.size()<=0) {
			loadCarListFromRemote();
		}else{
			Log.d("steven", list.size()+"");
			adapter.setList(list);
			adapter.notifyDataSetChanged();	
		}
	}
	
	
	private void loadCarListFromRemote(){
		// A fresh NetInterface is made on each load, since net is not created anywhere else in
		// this class.
		net = new NetInterface(this);
		dialog = new InfoProgressDialog(this, R.style.NormalProgressDialog);
		dialog.setMessage("正在加载数据...");
		dialog.show();
		// The worker fills its own list, which replaces the shown one on the UI thread.
		final List<Car> loaded = new ArrayList<Car>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = net.getCarList(AccountData.getInstance().getUsername(), AccountData.getInstance().getCorpNo(), fleetId);
					Log.d("steven","getCarList all:"+result.toString());
					if (result!=null) {
						String status = result.getString("status");
						if ("0".equals(status)) {
							// Cars sit under carsListGet; any missing key throws, is caught, and
							// reports failure.
							JSONArray array = result.getJSONArray("carsListGet");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								Car car = new Car();
								car.setCarId(jo.getString("carId"));
								String _fleetId = jo.getString("fleetId");
								// An empty fleetId is stored as "0", so cars without a fleet get a
								// non-empty id in the cache.
								if ("".equals(_fleetId)) {
									_fleetId = "0";
								}
								car.setFleetId(_fleetId);
								car.setFleetName(jo.getString("fleetName"));
								car.setCarNo(jo.getString("carNo"));
								car.setMyCarCode(jo.getString("myCarCode"));
								car.setSimCode(jo.getString("simCode"));
								car.setCarType(jo.getString("carType"));
								car.setCarColor(jo.getString("carColor"));
								car.setBrandColor(jo.getString("brandColor"));
								car.setAverageOil(jo.getString("averageOil"));
								car.setCreateTime(jo.getString("createTime"));
								car.setCarStatus(jo.getString("carStatus"));
								car.setLatitude(jo.getString("latitude"));
								car.setLongitude(jo.getString("longitude"));
								car.setPosTime(jo.getString("posTime"));
								loaded.add(car);
							}
							mUIHandler.obtainMessage(GET_FINISH_CARFLEET_SUCCESS, loaded).sendToTarget();
							
						}else{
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
	/**
	 * Created on the main thread, so the worker's results are applied on the UI thread.
	 */
	Handler mUIHandler = new Handler(){
		@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    		case GET_FINISH_CARFLEET_SUCCESS:
    				list = (List<Car>) msg.obj;
    				if (dialog!=null) 
    					dialog.dismiss();
    				adapter.setList(list);
    				adapter.notifyDataSetChanged();
    				// delAll runs before this fleet's cars are stored, and only when the server
    				// returned at least one car; an empty response leaves the cache as it was.
    				if (list.size()>0){
    					helper.delAll();
    					helper.addBatch(list);	
    				}
    				
    			break;
    		case GET_FINISH_CARFLEET_FAIL:
    				if (dialog!=null) 
    					dialog.dismiss();
    				toastToMessage("获取列表失败！");
    			break;
    		default:
    			break;
    		}
    	}
	};

	/**
	 * Unlike the fleet search, the raw box text goes to the cache query unchanged, scoped to this
	 * fleet.
	 */
	private void doSearch() {
		dialog = new InfoProgressDialog(this, R.style.NormalProgressDialog);
		dialog.setMessage("正在加载数据...");
		dialog.show();
		String word = search_word.getText().toString();
		
		list = helper.getCarByFleetSearch(fleetId,word);
		Log.d("steven", list.size()+"");
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		dialog.dismiss();
	
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.common_title_TV_right:
			loadCarListFromRemote();
			break;
		// Resets the search, hides this button and closes the keyboard.
		case R.id.search_bar_cancel:
			clearSearch();
			v.setVisibility(View.GONE);
			
			InputMethodManager imm2 = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(search_word.getWindowToken(), 0);
			break;
			
		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.friend_LV:
			Intent i = new Intent(this, CarPosInfoActivity.class);
			// The whole Car goes as an extra, so Car is Serializable or Parcelable for this
			// putExtra call to compile.
			i.putExtra("car", list.get(position));
			startActivity(i);
			break;

		default:
			break;
		}
	}
	private void clearSearch() {
		// Emptying the box hides the clear button via the watcher, and setValues reloads the
		// unfiltered fleet list.
		search_word.setText("");
		setValues();
	}
}
