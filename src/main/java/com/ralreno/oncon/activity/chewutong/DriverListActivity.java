/*
 * Shows the drivers of the signed-in account's company in a list. It reads them from the local
 * database first and requests them over the network when none are stored. onCreate builds the
 * database helpers, binds the views and listeners, and then setValues fills the list and sets the
 * title to the company name. Network calls run on plain threads and pass their results to two
 * handlers on the UI thread, which update the adapter or the title and save what arrived to the
 * database. The list field is the shared state: setValues, the search and the handler each replace
 * it, and a tapped row opens a detail screen for the entry at that position.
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
import com.ralreno.oncon.data.CorpInfo;
import com.ralreno.oncon.data.DriverInfo;
import com.ralreno.oncon.data.db.CorpInfoHelper;
import com.ralreno.oncon.data.db.DriverInfoHelper;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.widget.InfoProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverListActivity extends BaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	/**
	 * Message codes for both handlers; mUIHandler and mUIHandler1 reuse the same two values and
	 * tell the requests apart only by which handler receives them.
	 */
	public static final int GET_FINISH_CARFLEET_SUCCESS = 100;
	public static final int GET_FINISH_CARFLEET_FAIL = 101;
	TextView common_title_TV_left;
	ListView lvFriend;
	DriverListAdapter adapter;
	DriverInfoHelper helper;
	CorpInfoHelper corpInfoHelper;
	/**
	 * The list currently shown by the adapter; onItemClick indexes into it, so each replacement is
	 * also passed to the adapter through setmList.
	 */
	List<DriverInfo> list = new ArrayList<DriverInfo>();
	NetInterface net;
	CorpInfo corpInfo;
	InfoProgressDialog dialog;

	/**
	 * Search text after StringUtils.subString; written by doSearch and clearSearch.
	 */
	String real_word = "";
	String titleStr = "示例企业";
	EditText search_word;
	ImageView searchcancel_button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: findViewById only finds views after initContentView calls setContentView,
		// and setValues needs the helpers, adapter and NetInterface created by the earlier steps.
		initController();
		initContentView();
		initViews();
		setListeners();
		setValues();
	}

	public void initContentView() {
		setContentView(R.layout.driver_list);
		// Both database helpers are scoped to the username held by the AccountData singleton.
		helper = new DriverInfoHelper(AccountData.getInstance().getUsername());
		corpInfoHelper = new CorpInfoHelper(AccountData.getInstance().getUsername());
	}

	public void initController() {
	}

	public void initViews() {
		common_title_TV_left = (TextView) findViewById(R.id.common_title_TV_left);
		lvFriend = (ListView) findViewById(R.id.friend_LV);
		search_word = (EditText) findViewById(R.id.search_word);
		search_word.setHint("司机姓名");
		// Makes the keyboard offer a search action, which onEditorAction turns into doSearch.
		search_word.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchcancel_button = (ImageView)findViewById(R.id.search_bar_cancel);
		// The adapter starts on the initial empty list; later lists reach it through setmList.
		adapter = new DriverListAdapter(this, list);
		lvFriend.setAdapter(adapter);
		net = new NetInterface(this);
		dialog = new InfoProgressDialog(this, R.style.NormalProgressDialog);
	}

	public void setListeners() {
		lvFriend.setOnItemClickListener(this);
		search_word.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The cancel icon is visible only while StringUtils.isNull reports the field as
				// holding text.
				if(StringUtils.isNull(s.toString())){
					searchcancel_button.setVisibility(View.GONE);
				} else {
					searchcancel_button.setVisibility(View.VISIBLE);
				}
			}
		});
		search_word.setOnEditorActionListener(this);
	}

	public void setValues() {
		// Drivers cached for the account's company number; an empty result means nothing is stored
		// yet, so the network is asked instead.
		list = helper.findAll(AccountData.getInstance().getCorpNo());
		if (list.size() <= 0) {
			loadDriverListFromRemote();
		} else {
			Log.d("dev", String.valueOf(list.size()));
			// notifyDataSetChanged is needed after setmList so the ListView redraws with the new
			// rows.
			adapter.setmList(list);
			adapter.notifyDataSetChanged();
		}

		// 公司名
		corpInfo = corpInfoHelper.findByCorpNo(AccountData.getInstance()
				.getCorpNo());
		// A null result means the company is not stored locally; loadCorpInfoFromRemote then sets
		// the title asynchronously.
		if (corpInfo != null) {
			common_title_TV_left.setText(corpInfo.getCorpName());
		} else {
			loadCorpInfoFromRemote();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.friend_IV_search_button:
			doSearch();
			break;
		case R.id.search_bar_cancel:
			clearSearch();
			v.setVisibility(View.GONE);
			// Closes the soft keyboard through the search field's window token.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_word.getWindowToken(), 0);
			break;
		// The refresh button always loads from the network and ignores the cached rows.
		case R.id.car_company_freshBtn:
			loadDriverListFromRemote();
			break;
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns true only for the search action, so other editor actions keep their default
		// handling.
		boolean onEditorAction = false;
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			doSearch();
			onEditorAction = true;
			break;
		}
		return onEditorAction;
	}
	/**
	 * Runs on the UI thread and queries only the local database, so the dialog is shown and
	 * dismissed within the same call; the results replace list, so a tapped row opens a search
	 * result.
	 */
	private void doSearch() {
		dialog.setMessage("正在加载数据...");
		dialog.show();
		String word = search_word.getText().toString();
		real_word = StringUtils.subString(word);
		// findByName receives the processed text, not the raw field content.
		list = helper.findByName(real_word);
		Log.d("dev", String.valueOf(list.size()));
		adapter.setmList(list);
		adapter.notifyDataSetChanged();
		dialog.dismiss();
	}
	private void clearSearch() {
		// Clearing the field and reading it back leaves real_word from empty text; setValues then
		// reloads the full company list, or fetches it remotely if the cache is empty.
		search_word.setText("");
		String word = search_word.getText().toString();
		real_word = StringUtils.subString(word);
		setValues();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, DriverDetailActivity.class);
		// The selected DriverInfo travels under the key "driver"; the position indexes the same
		// list the adapter was given.
		intent.putExtra("driver", list.get(position));
		startActivity(intent);
	}

	/**
	 * Shows the dialog on the UI thread and fetches on a worker thread. Each path through run
	 * sends exactly one message to mUIHandler: SUCCESS with the parsed list, or FAIL when the
	 * result is null, the status is not "0", or an exception occurs. The handler dismisses the
	 * dialog in both cases.
	 */
	private void loadDriverListFromRemote() {
		dialog.setMessage("正在加载数据...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject result = net.getDriverList(AccountData
							.getInstance().getUsername(), AccountData
							.getInstance().getCorpNo(), "", "");
					if (result != null) {
						String status = result.getString("status");
						if ("0".equals(status)) {
							JSONArray array = result.getJSONArray("driverList");
							// Built fully on the worker thread and handed to the UI thread only
							// when complete.
							final List<DriverInfo> newList = new ArrayList<DriverInfo>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jo = array.getJSONObject(i);
								// Each driver gets the account's company number rather than a
								// value from the response; a missing key throws JSONException, so
								// one bad entry fails the whole load.
								newList.add(new DriverInfo(AccountData
										.getInstance().getCorpNo(), jo
										.getString("driverId"), jo
										.getString("driverName"), jo
										.getString("sex"), jo
										.getString("phone"), jo
										.getString("createTime")

								));
							}
							// The list travels as msg.obj and is cast back in handleMessage.
							mUIHandler.obtainMessage(GET_FINISH_CARFLEET_SUCCESS, newList).sendToTarget();
						} else {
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
	 * A no-argument Handler binds to the Looper of the thread that creates it; as a field
	 * initializer it is built with the activity on the main thread, so handleMessage can touch
	 * views.
	 */
	Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_FINISH_CARFLEET_SUCCESS:
				if (dialog != null) {
					dialog.dismiss();
				}
				list = (List<DriverInfo>) msg.obj;
				adapter.setmList(list);
				adapter.notifyDataSetChanged();
				// Only non-empty results are stored, so an empty server reply leaves the database
				// empty and the next setValues asks the network again.
				if (list.size() > 0) {
				helper.addList(list);
				}
				break;
			case GET_FINISH_CARFLEET_FAIL:
				if (dialog != null) {
					dialog.dismiss();
				}
				toastToMessage("获取列表失败！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * No progress dialog is shown here. The worker thread assigns the corpInfo field, and
	 * mUIHandler1 reads it after SUCCESS, because the empty message carries no data.
	 */
	private void loadCorpInfoFromRemote() {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject result = net.getCarCorporation(AccountData
							.getInstance().getUsername(), AccountData
							.getInstance().getCorpNo());
					// When the result is null, no message is sent and the title stays unchanged.
					if (result != null) {
						String status = result.getString("status");
						// Any getString on a missing key throws, which lands in the catch and
						// sends FAIL.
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
						} else {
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

	/**
	 * Handles only the company-info request, using the same message codes as mUIHandler.
	 */
	Handler mUIHandler1 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_FINISH_CARFLEET_SUCCESS:
				if (dialog != null) {
					dialog.dismiss();
				}
				common_title_TV_left.setText(corpInfo.getCorpName());
				// Saved after display so the next setValues finds the company locally.
				corpInfoHelper.add(corpInfo);
				break;
			case GET_FINISH_CARFLEET_FAIL:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
}
