/*
 * Runs the IM login off the UI thread, creating ImData before calling ImCore's login; an exception
 * is only logged, and the result is always an empty string.
 */
package com.ralreno.oncon.app.im.data;

import android.os.AsyncTask;
import android.util.Log;

public class IMLoginAsyncTask extends AsyncTask<String,  Integer, String> {
	@Override
	protected String doInBackground(String... parameter) {
		try {
			//内存缓存、数据库打开
			ImData.getInstance();
			ImCore.getInstance().login();
		} catch(Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return "";
	}
	
	@Override 
	protected void onProgressUpdate(Integer... values) {
		//由publishProgress()被调用 
		//进度报告 
	}
	
	@Override 
	protected void onPostExecute(String result) { 
		//后台处理结束后被调用 
	}

}
