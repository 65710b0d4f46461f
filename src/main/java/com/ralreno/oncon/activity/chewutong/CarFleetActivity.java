/*
 * Shows the company's car fleets in a searchable list and opens a fleet's car list on tap.
 * setValues reads fleets from the local CarFleetHelper cache and goes to the network only when
 * that cache is empty. The fetch runs on a worker thread and hands its result to mUIHandler, which
 * updates the adapter and rewrites the cache. The company name in the title follows the same
 * cache-then-network path through CorpInfoHelper and mUIHandler1. Searching filters only the
 * cached fleets, and clearing the search reloads through setValues.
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
import com.ralreno.oncon.data.CarFleet;
import com.ralreno.oncon.data.CorpInfo;
import com.ralreno.oncon.data.db.CarFleetHelper;
import com.ralreno.oncon.data.db.CorpInfoHelper;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.widget.InfoProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarFleetActivity extends BaseActivity implements AdapterView.OnItemClickListener,TextView.OnEditorActionListener {

	CarFleetAdapter adapter;	//车队adapter
	CarFleetHelper helper;
	CorpInfoHelper corpInfoHelper;
	CorpInfo corpInfo;
	TextView corpNameTv;
	InfoProgressDialog dialog;
	NetInterface net;
	
	EditText search_word;
	private ImageView searchcancel_button; // 清空搜索按钮

	ListView lvFriend;
	
	/**
	 * Shared by the adapter and onItemClick: every reload assigns a new list here and passes it to
	 * the adapter, so a tapped position indexes the same rows that are shown.
	 */
	List<CarFleet> list = new ArrayList<CarFleet>();
	String real_word = "";
	String titleStr = "示例企业";
	/**
	 * Message codes for mUIHandler; mUIHandler1 reuses the same two values for the company info
	 * fetch.
	 */
	public static final int GET_FINISH_CARFLEET_SUCCESS = 100;
	public static final int GET_FINISH_CARFLEET_FAIL = 101;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: setValues needs helper from initContentView and the adapter from
		// initViews, so it must run last.
		initController();
		initContentView();
		initViews();
		setListeners();
		setValues();
	}

	public void initContentView() {
		setContentView(R.layout.car_company);
		// Both helpers are keyed by the logged-in username, so cached fleets and company info are
		// kept per account.
		helper = new CarFleetHelper(AccountData.getInstance().getUsername());
		corpInfoHelper = new CorpInfoHelper(AccountData.getInstance().getUsername());
	}

	public void initController() {
	}

	public void initViews() {
		corpNameTv = (TextView) findViewById(R.id.common_title_TV_left);//公司名称
		lvFriend = (ListView) findViewById(R.id.friend_LV);
		search_word = (EditText) findViewById(R.id.search_word);
		search_word.setHint("车队名称");
		search_word.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchcancel_button = (ImageView) findViewById(R.id.search_bar_cancel);
		
		// The adapter starts on the empty list; setValues later hands it the loaded data through
		// setmList.
		adapter = new CarFleetAdapter(this,list);
		lvFriend.setAdapter(adapter);
		
		net = new NetInterface(this);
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
				// The clear button is visible only while the search box holds text.
				if (StringUtils.isNull(s.toString())) {
					searchcancel_button.setVisibility(View.GONE);

				} else {
					searchcancel_button.setVisibility(View.VISIBLE);
				}
			}
		});
		
		search_word.setOnEditorActionListener(this);
		
	}
	public void setValues() {
		list = helper.findAll();
		// An empty cache is the only trigger for a network load here; once fleets are cached, this
		// path does not refresh them, and the refresh button is the way to force it.
		if (list.size()<=0) {	//本地数据不存在，重新取值
			loadCarFleetFromRemote();
		}else{
			Log.d("steven", list.size()+"");
			adapter.setmList(list);
			adapter.notifyDataSetChanged();	
		}
		// Company info is looked up by the account's corp number; a miss starts a background fetch
		// that fills corpInfo and the title later.
		corpInfo = corpInfoHelper.findByCorpNo(AccountData.getInstance().getCorpNo());
		if (corpInfo!=null) {
			corpNameTv.setText(corpInfo.getCorpName()); //公司名称
		}else{
			loadCorpInfoFromRemote();
		}
	}
	
	@Override
	public void finishNoti(String fun) {
		super.finishNoti(fun);
		// Only this notification name reloads the list and title; other names get the base class
		// handling alone.
		if ("ONCON_FRIEND_CHANGED".equals(fun)) {
			setValues();
		}
	}

	/**
	 * Created on the main thread as a field initializer, so handleMessage runs on the UI thread
	 * and can update the adapter with the worker's results.
	 */
	Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_FINISH_CARFLEET_SUCCESS:
				if (dialog != null)
					dialog.dismiss();
				list = (List<CarFleet>) msg.obj;
				adapter.setmList(list);
				adapter.notifyDataSetChanged();
				// The cache is replaced only when the server returned at least one fleet, so an
				// empty response empties the screen but keeps the old cached rows for the next
				// setValues.
				if (list.size()>0){	//缓存到本地
					helper.delAll();
					helper.addBatch(list);
				}
				break;
			case GET_FINISH_CARFLEET_FAIL:
				if (dialog != null)
					dialog.dismiss();
				toastToMessage("获取列表失败！");
				break;

			default:
				break;
			}
		}
	
	};

	/**
	 * 从远程获取车队列表
	 */
	private void loadCarFleetFromRemote(){
		// Stored in the shared field so the handler can dismiss it when the worker reports back.
		dialog = new InfoProgressDialog(this, R.style.NormalProgressDialog);
		dialog.setMessage("正在加载数据...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = net.getCarTeam(AccountData.getInstance().getUsername(), AccountData.getInstance().getCorpNo());
					if (result!=null) {
						String status = result.getString("status");
						// Status "0" means success; any other status, a null response, or a
						// missing key (which makes getString throw) all end in the fail message
						// and its toast.
						if ("0".equals(status)) {
							JSONArray array = result.getJSONArray("fleetList");
							List<CarFleet> fleets = new ArrayList<CarFleet>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								// Each entry must carry fleetName, fleetId and carCount, passed to
								// CarFleet in that order.
								fleets.add(new CarFleet(jo.getString("fleetName")
										, jo.getString("fleetId")
										, jo.getString("carCount")));
							}
							mUIHandler.obtainMessage(GET_FINISH_CARFLEET_SUCCESS, fleets).sendToTarget();
							
						}else{
							mUIHandler.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
						}
					} else {
						mUIHandler.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
					}
				} catch (Exception e) {
					mUIHandler.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Handles the company info fetch: on success it reads corpInfo, which the worker assigned
	 * before sending, shows the name and caches it. Failure only closes the dialog, with no toast.
	 */
	Handler mUIHandler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_FINISH_CARFLEET_SUCCESS:
				// dialog is the shared field, so this closes whichever progress dialog was last
				// shown, such as the fleet load started in the same setValues call.
				if (dialog != null)
					dialog.dismiss();
				corpNameTv.setText(corpInfo.getCorpName()); //公司名称
				corpInfoHelper.add(corpInfo);
				break;
			case GET_FINISH_CARFLEET_FAIL:
				if (dialog != null)
					dialog.dismiss();
				break;

			default:
				break;
			}
		}
	
	};
	/**
	 * 从远程获取公司信息
	 */
	private void loadCorpInfoFromRemote(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject result = net.getCarCorporation(AccountData.getInstance().getUsername(), AccountData.getInstance().getCorpNo());
					// A null response sends no message, so the title keeps its current text.
					if (result!=null) {
						String status = result.getString("status");
						if ("0".equals(status)) {
							
							corpInfo = new CorpInfo();
							
							corpInfo.setCorpNo(result.getString("corpNo"));
							corpInfo.setCorpName(result.getString("corpName"));
							corpInfo.setBusiness(result.getString("business"));
							corpInfo.setAddress(result.getString("address"));
							corpInfo.setLinkMan(result.getString("linkMan"));
							corpInfo.setLinkPhone(result.getString("linkPhone"));
							corpInfo.setEmail(result.getString("email"));
							corpInfo.setFax(result.getString("fax"));
							corpInfo.setArea(result.getString("area"));
							corpInfo.setLogoUrl(result.getString("logoUrl"));
							mUIHandler1.sendEmptyMessage(GET_FINISH_CARFLEET_SUCCESS);
							
						}else{
							mUIHandler1.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
						}
					}
				} catch (Exception e) {
					mUIHandler1.sendEmptyMessage(GET_FINISH_CARFLEET_FAIL);
					e.printStackTrace();
				}
			}
		}).start();
	}
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Forces a network reload even when the cache already holds fleets.
		case R.id.car_company_freshBtn:
			loadCarFleetFromRemote();
			break;
		case R.id.friend_IV_search_button:
			doSearch();
			break;
		// Clearing the text, hiding this button and closing the keyboard together reset the search
		// bar.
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
			Intent i = new Intent(this, CarListActivity.class);
			// fleetId and name are the extras CarListActivity reads when it starts.
			i.putExtra("fleetId", list.get(position).getFleetId());
			i.putExtra("name", list.get(position).getFleetName());
			startActivity(i);
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		switch (actionId) {
		// Only the keyboard's search action runs a search and is consumed; any other action
		// returns false and gets the default handling.
		case EditorInfo.IME_ACTION_SEARCH:
			doSearch();
			result = true;
			break;
		default:
			break;
		}
		return result;
	}
	/**
	 * Filters the local cache only, so fleets not yet cached cannot be found. The progress dialog
	 * is shown and dismissed within this same UI-thread call.
	 */
	private void doSearch() {
		dialog = new InfoProgressDialog(this, R.style.NormalProgressDialog);
		dialog.setMessage("正在加载数据...");
		dialog.show();
		String word = search_word.getText().toString();
		real_word = StringUtils.subString(word);
		list = helper.findByName(real_word);
		Log.d("steven", list.size()+"");
		adapter.setmList(list);
		adapter.notifyDataSetChanged();
		dialog.dismiss();
	}
	private void clearSearch() {
		// Setting empty text fires the watcher, which hides the clear button; setValues then
		// reloads the full list, and fetches from the network if the cache is empty.
		search_word.setText("");
		String word = search_word.getText().toString();
		real_word = StringUtils.subString(word);
		setValues();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// With text in the search box, Back clears the search and is consumed instead of leaving
		// the screen; Back with an empty box leaves normally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!StringUtils.isNull(search_word.getText().toString())) {// 不等于null
				clearSearch();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
}
