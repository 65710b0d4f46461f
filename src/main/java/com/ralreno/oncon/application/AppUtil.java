/*
 * Static helpers for the app's lifecycle: stopping the sync service, logging out of IM, closing
 * the database, clearing notifications and killing the process. They also start IM login, build
 * intents for the main and login screens, and send the app to the home screen. Most of them reach
 * the running application through the MyApplication singleton. Nothing here enforces a call order,
 * but killApp ends the process, so it has to come last in any shutdown sequence.
 */
package com.ralreno.oncon.application;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.TabMainActivity;
import com.ralreno.oncon.app.im.data.IMLoginAsyncTask;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.service.SynService;

/**
 * 程序运行时使用的静态方法集合
 * 
 */
public class AppUtil {
	
	/**
	 * 停止程序使用的服务
	 */
	public static void stopAllServices() {
		// synservice
		MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), SynService.class));
	}
	
	/**
	 * 注销IM登录
	 */
	public static void exitIM() {
		// Checks first, so that exiting does not create an IM core just to log it out.
		if(ImCore.isInstanciated()) {
			ImCore.getInstance().logout();
		}
	}
	
	/**
	 * 关闭数据库
	 */
	public static void closeDB() {
		DatabaseMan dbMan = DatabaseMan.getInstance();
		// The database manager instance may be null, and then there is nothing to close.
		if(dbMan != null)
			dbMan.close();
	}
	
	/**
	 * 清除通知栏中的通知
	 */	
	public static void cancelNotis() {
		((NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000);
		// Between clearing the two notification ids, the update_pause flag ends up true whatever
		// its earlier value.
		if(!MyApplication.update_pause) {
			MyApplication.update_pause = true;
        }
		((NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3023);
	}
	
	/**
	 * 强行结束程序
	 */
	public static void killApp() {
		// Any failure while stopping location updates is swallowed, so the kill still goes ahead.
		try {
			if(MyApplication.getInstance().mLocationClient != null 
					&& MyApplication.getInstance().mLocationClient.isStarted()) {
				MyApplication.getInstance().mLocationClient.stop();
			}
		} catch(Exception e) {}
		ActivityManager activityManager = (ActivityManager)MyApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.restartPackage(MyApplication.getInstance().getApplicationContext().getPackageName());
        // Ends this process by its own pid; code after a call to killApp does not run.
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 登录IM
	 */
	public static void loginIM() {
		// AsyncTask.execute is expected to be called from the main thread.
		new IMLoginAsyncTask().execute();
	}
	
	/**
	 * 获取主界面intent
	 */
	public static Intent getMainActIntent(Context ctx) {
		return new Intent(ctx, TabMainActivity.class);
	}
	
	/**
	 * 获取登录界面intent
	 */
	public static Intent getLoginActIntent(Context ctx) {
		return new Intent(ctx, LoginActivity.class);
	}
	
	/**
	 * 获取登录界面类名
	 */
	public static String getLoginActivityName(){
		return LoginActivity.class.getName();
	}
	
	/**
	 * 回到桌面
	 */
	public static void toBackground(Context ctx) {
		// 回到桌面，退回到后台运行
		Intent i = new Intent(Intent.ACTION_MAIN);
	    // Starts the launcher with the HOME category, which puts the app in the background without
	    // finishing it.
	    i.addCategory(Intent.CATEGORY_HOME);
	    ctx.startActivity(i);
	    // Records that the app is no longer in the foreground.
	    MyApplication.getInstance().isTopActivity = false;
	}

}
