/*
 * Shows one received file by name with a single button whose text is its state: open, downloading
 * with progress, or retry. onCreate looks for a non-empty copy at the given path, then at
 * SIXmppMessage.FILE_TEMP_DIC plus the url, and starts a download to that temp path if neither
 * exists and the path stays inside the temp directory. Downloads run on threads tracked in the
 * static downloadThreads map keyed by target path. finishNoti parses completion and progress
 * notices of the form action|path|..., matches them to this file and posts button updates to
 * UIHandler.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.FileCore;
import com.ralreno.core.util.OpenFileUtil;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.util.fastdfs.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

public class FileShowActivity extends BaseActivity  {
	
	private static final int MSG_RESET_FILE_DOWNLOADED = 1;
	private static final int MSG_RECEIVE_FILE_ERROR = 2;
	private static final int MSG_RECEIVE_FILE_DOWNLOADING = 3;

	TextView nameTV,btnTV;
	OnNotiReceiver mOnNotiReceiver,mOnNotiReceiver2;
	Fastdfs fd;
	private String mName;
	private String mUrl;
	private String mFilePath;
	private UIHandler mUIHandler = new UIHandler(); 
	/**
	 * Button labels loaded once per instance; the button's current text is compared against them
	 * to decide what a tap does.
	 */
	String openfile = MyApplication.getInstance().getString(R.string.open_file), 
			retry = MyApplication.getInstance().getString(R.string.download_fail_retry),
			downloading = MyApplication.getInstance().getString(R.string.downloading);
	
	/**
	 * Static so every instance of this screen sees the same running downloads; guarded by
	 * synchronizing on the map itself.
	 */
	static HashMap <String,Thread> downloadThreads = new HashMap<String,Thread>();
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		IntentFilter logTaskFilter = new IntentFilter();
		logTaskFilter.addAction("ONCON_DOWNLOADED_FILE");
		mOnNotiReceiver = new OnNotiReceiver();
		mOnNotiReceiver.addNotiListener("ONCON_DOWNLOADED_FILE", this);
		this.registerReceiver(mOnNotiReceiver, logTaskFilter);
		
		IntentFilter logTaskFilter2 = new IntentFilter();
		logTaskFilter2.addAction("ONCON_DOWNLOADING_FILE");
		mOnNotiReceiver2 = new OnNotiReceiver();
		mOnNotiReceiver2.addNotiListener("ONCON_DOWNLOADING_FILE", this);
		this.registerReceiver(mOnNotiReceiver2, logTaskFilter2);

		Bundle bundle = getIntent().getExtras();
		mUrl = bundle.getString("url");
		mName = bundle.getString("name");
		mFilePath = bundle.getString("path");

		setContentView(R.layout.fileshow);

		nameTV = (TextView) findViewById(R.id.fileshow_name);
		nameTV.setText(mName);
		
		btnTV = (TextView) findViewById(R.id.fileshow_btn);

		File f = null;
		boolean bExist = false;
		if(!StringUtils.isNull(mFilePath)){
			f = new File(mFilePath);
			if(f.exists() && f.length() > 0){
				bExist = true;
			}
		}
		// fall back to the temp download location
		boolean inTempDir = true;
		// If path is empty or names a missing or empty file, the temp location FILE_TEMP_DIC + url
		// is checked instead and becomes the download target.
		if(!bExist){
			mFilePath = SIXmppMessage.FILE_TEMP_DIC + mUrl;
			f = new File(mFilePath);
			// A url that resolves outside the temp directory, for example through .. segments,
			// leaves inTempDir false, so no download starts.
			inTempDir = isInTempDir(f);
			if(inTempDir && f.exists() && f.length() > 0){
				bExist = true;
			}
		}
		
		if(bExist) {  
			btnTV.setText(openfile);
		} else if(inTempDir && !StringUtils.isNull(mUrl)) {
			File parent = f.getParentFile();
			// The target's folders are created before the download writes to it.
			if(!parent.exists()){
				parent.mkdirs();
			}
			fd = FastdfsFactory.create(this,FastdfsFactory.NetworkType.HTTP);
			download();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.fileshow_btn:
			// Taps while downloading do nothing; only the retry state restarts the download.
			if(openfile.equals(btnTV.getText())){
				try { 
					Intent intent = OpenFileUtil.openFile(mFilePath);
				    startActivity(intent);
			    } catch (Exception e) {
			    	toastToMessage(R.string.cant_open_file);
			    }
			}else if(downloading.equals(btnTV.getText())){
			}else if(retry.equals(btnTV.getText())){
				download();
			}
			break;
		}
	}
	
	private class UIHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESET_FILE_DOWNLOADED:
				btnTV.setText(openfile);
				break;
			case MSG_RECEIVE_FILE_ERROR:
				btnTV.setText(retry);
				break;
			case MSG_RECEIVE_FILE_DOWNLOADING:
				btnTV.setText((String)msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Compares canonical forms and walks every ancestor of f, so files in nested subfolders count
	 * as inside; an IOException while resolving counts as outside.
	 */
	private static boolean isInTempDir(File f) {
		try {
			File base = new File(SIXmppMessage.FILE_TEMP_DIC).getCanonicalFile();
			for (File p = f.getCanonicalFile().getParentFile(); p != null; p = p.getParentFile()) {
				if (p.equals(base)) {
					return true;
				}
			}
		} catch (IOException e) {
		}
		return false;
	}

	private void download() {
		btnTV.setText(downloading);

		// one download thread per target path
		synchronized (downloadThreads) {
		// A call for a path already downloading, from this or another instance, only changes the
		// button text and starts nothing new.
		if(!downloadThreads.containsKey(mFilePath)){
			Thread mThread = new Thread(){
				public void run() {
					// The first 11 characters of mUrl are dropped before it is appended to the
					// download base url.
					String url = NetInterface.FASTFDS_HTTP_DOWNLOAD_URL + mUrl.substring(11);
					boolean ok = FileCore.download(mFilePath, url);
					// The entry is removed before reporting, so a retry after a failure can start
					// a new thread.
					synchronized (downloadThreads) {
						downloadThreads.remove(mFilePath);
					}
					// Success is broadcast with "ONCON_DOWNLOADED_FILE|" plus the path, so any
					// screen showing this file can switch to open; failure only reaches this
					// instance's handler.
					if (ok) sendBroadcast(new Intent("ONCON_DOWNLOADED_FILE").putExtra("matchContent", "ONCON_DOWNLOADED_FILE|" + mFilePath));
					else mUIHandler.sendEmptyMessage(MSG_RECEIVE_FILE_ERROR);
				};
			};
			downloadThreads.put(mFilePath, mThread);
			mThread.start();
		}
		}
	}
	
	@Override
	public void finishNoti(String action) {
		// For a progress notice the fourth field is divided by the third:
		// "ONCON_DOWNLOADING_FILE|/x/a.pdf|200|50" gives 50/200 = 0.25, formatted under "0%" as
		// 25%, so the button reads the downloading text plus (25%). A field that fails to parse
		// switches the button to retry.
		String paths[] = action.split("\\|");
		if (mFilePath.equals(paths[1])) {
			if ("ONCON_DOWNLOADED_FILE".equalsIgnoreCase(paths[0])) {
				mUIHandler.sendEmptyMessage(MSG_RESET_FILE_DOWNLOADED);
			} else if("ONCON_DOWNLOADING_FILE".equalsIgnoreCase(paths[0])) {
				try {
					DecimalFormat df = new DecimalFormat("0%");
					
					mUIHandler.obtainMessage(MSG_RECEIVE_FILE_DOWNLOADING, 
							downloading + "(" +
							df.format(Float.parseFloat(paths[3])/Float.parseFloat(paths[2])) + ")"
							).sendToTarget();
				} catch(Exception e) {
					mUIHandler.sendEmptyMessage(MSG_RECEIVE_FILE_ERROR);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters both receivers registered in onCreate.
		unregisterReceiver(mOnNotiReceiver);
		unregisterReceiver(mOnNotiReceiver2);
		super.onDestroy();
	}
}
