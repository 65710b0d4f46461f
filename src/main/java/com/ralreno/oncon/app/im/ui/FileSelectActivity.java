/*
 * Browses external storage and returns the picked file's path to the caller as a RESULT_OK result
 * with extra "path". refreshFileList refills the list field, which FileSelectAdapter holds by
 * reference, so each move mutates that list in place and then notifies the adapter. Folder taps
 * and the parent button set path and post DIR_NEXT or DIR_BACK to UIHandler, which updates the
 * header text, the parent button's visibility and the listing.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.FileCore;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.ui.FileSelectAdapter.FILE_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	
	private static final int DIR_BACK = 1;
	private static final int DIR_NEXT = 2;

	public final static String sRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	TextView nameTV,btnTV;
	ListView lv;
	FileSelectAdapter adapter;
	/**
	 * Shared with the adapter, so it must be cleared and refilled, never reassigned, or the list
	 * view would no longer follow it.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private String path;
	private UIHandler mUIHandler = new UIHandler(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.setContentView(R.layout.app_im_file_select);

		nameTV = (TextView) findViewById(R.id.app_im_file_select_path);
		nameTV.setText(sRoot);
		
		btnTV = (TextView) findViewById(R.id.app_im_file_select_path_bak);
		
		lv = (ListView) findViewById(R.id.app_im_file_select_list);

		initListViews();
	}

	/**
	 * The listing is filled before the adapter is built; the parent button starts hidden because
	 * browsing starts at sRoot.
	 */
	private void initListViews() {
		path = sRoot;
		btnTV.setVisibility(View.GONE);
		refreshFileList();
		adapter = new FileSelectAdapter(FileSelectActivity.this,list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	/**
	 * 初始化文件或文件夹信息
	 */
	private void refreshFileList() {
		File[] fs = null;
		try {
			fs = FileCore.listSortedFiles(new File(path));
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}

		// If listing fails, the earlier entries stay in the list and only a toast is shown.
		if (fs != null) {

			ArrayList<HashMap<String, Object>> lfolders = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> lfiles = new ArrayList<HashMap<String, Object>>();
			
			for (File file : fs) {
				// Folders appear only when their contents can be listed; anything neither a
				// listable folder nor a file is dropped. Folders come first, then files, each in
				// the order FileCore returns.
				if (file.isDirectory() && file.listFiles()!=null) {
					// 添加文件夹
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", file.getName());
					map.put("path", file.getPath());
					map.put("type", FILE_TYPE.DIR);
					lfolders.add(map);
				}else if (file.isFile()) {
					// 添加文件
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", file.getName());
					map.put("path", file.getPath());
					map.put("type", FILE_TYPE.FILE);
					lfiles.add(map);
				}
			}

			list.clear();
			list.addAll(lfolders);
			list.addAll(lfiles);
		}else {
			toastToMessage(R.string.sd_card_read_err);
		}
	}

	/*
	 * 返回、上级目录
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.app_im_file_select_path_bak:
			// Works from the displayed path text compared case-insensitively with sRoot: with a
			// root of /sdcard, /sdcard/DCIM goes back to /sdcard, while at /sdcard nothing
			// happens.
			if(!nameTV.getText().toString().equalsIgnoreCase(sRoot)){
				File f = new File(nameTV.getText()
						.toString());
				path = f.getParentFile().getAbsolutePath();
				mUIHandler.sendEmptyMessage(DIR_BACK);
			}
			break;
	   }

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions beyond the current listing are ignored.
		if(list != null && list.size() > position){
			if (list.get(position).get("type") == FILE_TYPE.DIR) {
				// 进入该文件夹
				path = (String) list.get(position).get("path");
				mUIHandler.sendEmptyMessage(DIR_NEXT);
	
			} else if (list.get(position).get("type") == FILE_TYPE.FILE) {
				Intent intent = new Intent();
				intent.putExtra("path",(String) list.get(position).get("path"));
				setResult(RESULT_OK,intent);
				finish();
			}
		}
	}

	private class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Going back may land on the root, so the button is hidden there; going into a
				// folder always leaves the root, so DIR_NEXT shows it unconditionally.
				case DIR_BACK:
					if(sRoot.equalsIgnoreCase(path)){
						btnTV.setVisibility(View.GONE);
					}else {
						btnTV.setVisibility(View.VISIBLE);
					}
					nameTV.setText(path);
					refreshFileList();
					adapter.notifyDataSetChanged();
					break;
				case DIR_NEXT:
					btnTV.setVisibility(View.VISIBLE);
					nameTV.setText(path);
					refreshFileList();
					adapter.notifyDataSetChanged();
					break;
			}
			super.handleMessage(msg);
		}
	}


}
