/*
 * Shows the contact list, filtered by a search box, with a letter bar that scrolls the list and
 * flashes the touched letter in a floating overlay for 1.5 seconds. Each search, cleared search or
 * "ONCON_FRIEND_CHANGED" broadcast runs setValues, which refills the shared list from
 * ContactManager.search with the current real_word. The overlay window and the broadcast receiver
 * are attached during onCreate and detached in onDestroy. Tapping a row opens FriendDetailActivity
 * with that contact's mobile and name.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.adapter.FriendAdapter;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.MyLetterListView;

import java.util.ArrayList;
import java.util.List;

public class FriendActivity extends BaseActivity  implements OnItemClickListener, OnEditorActionListener, MyLetterListView.OnTouchingLetterChangedListener {
	ListView lvFriend;
	EditText search_word;
	
	/**
	 * The same instance is handed to FriendAdapter and later cleared and refilled in place, so
	 * notifyDataSetChanged is enough. Replacing the reference would leave the adapter showing the
	 * old list.
	 */
	List<FriendData> list = new ArrayList<FriendData>();
	
	ContactManager contactManager;
	
	/**
	 * The processed search term. setValues always queries with it, so every path that changes or
	 * clears the box must also update it.
	 */
	String real_word = "";
	private ImageView searchcancel_button;
	MyLetterListView letterListView; 
	FriendAdapter adapter;
	TextView overlay;
	Handler handler;
	OverlayThread overlayThread;
	OnNotiReceiver mOnNotiReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initController must run first because it creates the handler and overlayThread used by
		// the letter callback. The layout must be set before initViews can find its views, and
		// setValues creates the adapter, which onTouchingLetterChanged reads.
		initController();
		initContentView();
		initViews();
		setListeners();
		setValues();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消对好友变更通知的监听
		unregisterReceiver(mOnNotiReceiver);
		
		// If addView failed in initViews, the overlay was never attached and removeView throws, so
		// the failure is only logged.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		try{
			windowManager.removeView(overlay);
		}catch(Exception e){
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}		   
	}


	
	public void initContentView() {
		setContentView(R.layout.friend_list);
	}

	public void initController() {
		contactManager = ContactManager.instance(MyApplication.getInstance());
		handler = new Handler();
		overlayThread = new OverlayThread();
	}

	public void initViews() {
		lvFriend = (ListView) findViewById(R.id.friend_LV);
		letterListView = (MyLetterListView) findViewById(R.id.friend_MLLV);
		
		search_word = (EditText) findViewById(R.id.friend_ET_search_word);
		search_word.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchcancel_button = (ImageView) findViewById(R.id.search_bar_cancel);
		// The overlay is inflated without a parent and added straight to the WindowManager as its
		// own window. FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE keep it from taking keys or
		// touches away from the list below.
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		LayoutParams lp = new LayoutParams(
		LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT,
		WindowManager.LayoutParams.TYPE_APPLICATION,
		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
		,
		PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		try{
			windowManager.addView(overlay, lp);	  
		}catch(Exception e){
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}   
	}

	public void setListeners() {
		lvFriend.setOnItemClickListener(this);
		letterListView.setOnTouchingLetterChangedListener(this);
		search_word.setOnEditorActionListener(this);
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
				// The cancel button is shown only while the box holds text, as judged by
				// StringUtils.isNull.
				if(StringUtils.isNull(s.toString())){
					searchcancel_button.setVisibility(View.GONE);
				}else{
					searchcancel_button.setVisibility(View.VISIBLE);
				}
			}
		});
		//为好友变更通知注册receiver
		IntentFilter logTaskFilter = new IntentFilter();
		// This registration is paired with the unregisterReceiver call in onDestroy, so the two
		// must stay balanced.
		logTaskFilter.addAction("ONCON_FRIEND_CHANGED");
		mOnNotiReceiver = new OnNotiReceiver();
		// The activity is the listener, so a matching broadcast reaches finishNoti below.
		mOnNotiReceiver.addNotiListener("ONCON_FRIEND_CHANGED", this);
		registerReceiver(mOnNotiReceiver, logTaskFilter);
	}

	public void setValues() {
		list.clear();
		list.addAll( contactManager.search( real_word));
		// The adapter is built once, on the first call, and later calls only signal that the
		// shared list changed.
		if( adapter==null ){
			adapter = new FriendAdapter(this, list);
			lvFriend.setAdapter(adapter);
		}else{		
			adapter.notifyDataSetChanged();
		}	
	}
	
	private void doSearch(){
		String word = search_word.getText().toString();
		real_word = StringUtils.subString(word);
		setValues();
	}
	
	private void clearSearch(){
		// The box is emptied first and then read back through the same subString path that
		// doSearch uses, so real_word matches what the box shows.
		search_word.setText("");
		String word = search_word.getText().toString();
		real_word = StringUtils.subString(word);
		setValues();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a search is active, Back clears it and consumes the event instead of leaving
			// the screen, so a second Back press falls through to super.
			if( !StringUtils.isNull( search_word.getText().toString() ) ){
				// 返回键优先
				clearSearch();
				flag = true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) 
		{
		case R.id.search_bar_cancel:
			clearSearch();
			v.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_word.getWindowToken(), 0);
			break;
		case R.id.friend_IV_search_button:
			doSearch();
			break;
		case R.id.common_title_TV_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) 
		{
		case R.id.friend_LV:
			Intent i = new Intent(this, FriendDetailActivity.class);
			// The position indexes list, which is the same list the adapter shows, so the row and
			// the contact always match. FriendDetailActivity reads these "mobile" and "name"
			// extras.
			i.putExtra("mobile", StringUtils.timePhoneNum(list.get(position).getMobile()));
			i.putExtra("name", list.get(position).getContactName());
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean flag = false;
		// Any editor action from the search field runs the search, whatever the actionId, and is
		// reported as handled.
		switch (v.getId()) {
		case R.id.friend_ET_search_word:
			doSearch();
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}
	
	@Override
	public void finishNoti(String action) {
		super.finishNoti(action);
		if ("ONCON_FRIEND_CHANGED".equals(action)) {
			setValues();
		}
	}
	
	/**
	 * This is a Runnable, not a thread. It is posted on the handler created in onCreate, so it
	 * hides the overlay on the UI thread.
	 */
	private class OverlayThread implements Runnable {
		
		
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Letters with no index entry leave the list where it is, but the letter is still flashed.
		if(adapter.getIndexer().get(s) != null){
	    int position = (Integer) adapter.getIndexer().get(s);
	    lvFriend.setSelection(position);
	    }
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Removing the pending hide before posting restarts the timer. For example, letters
		// touched at 0 ms and 1000 ms keep the overlay visible until 2500 ms.
		handler.removeCallbacks(overlayThread);
		//延迟1.5秒后执行，让overlay为不可见
		handler.postDelayed(overlayThread, 1500);
	}
}
