/*
 * Reacts to a broadcast whose errCode is 401 by showing a non-cancelable alert on the front
 * screen, but only when a pending refusal is stored in unseen, no alert is already up, and the
 * front screen is the context that delivered the broadcast. Pressing the alert's button posts a
 * message to UIHandler. UIHandler shows a progress dialog and, on a worker thread, restarts the
 * app's launch activity with a logout extra in a cleared task. isShowing and unseen are static, so
 * every instance shares them.
 */
package com.ralreno.oncon.app.im.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.application.MyApplication;

public class IMConnErrReceiver extends BroadcastReceiver {
	Context _context = null;
	Intent _intent = null;
	private static boolean isShowing = false;
	/** The last refusal that no screen has shown yet; a screen shows it when it comes to the front. */
	public static Intent unseen = null;
	
	/**
	 * The context argument is not kept; _context is filled in by onReceive. The Handler binds to
	 * the Looper of the thread that builds this receiver, so construction must happen on a thread
	 * with a Looper, normally the main thread.
	 */
	public IMConnErrReceiver(final Context context) {
		mHandler = new UIHandler();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		_context = context;
		_intent = intent;
		// A missing errCode reads as 0 and is ignored, like any code other than 401.
		int errCode = intent.getIntExtra("errCode", 0);
		if(401 == errCode) {
			// a refusal that a screen has shown already (unseen cleared) is not shown again
			if(isShowing || unseen == null) {
				return;
			}
			showMyAlerDialog();
		}
	}

	private void showMyAlerDialog() {
		Context cc = MyApplication.getInstance().mActivityManager.getTop();
		// A receiver whose screen is not on top stays silent, so only the front screen's receiver
		// shows the alert.
		if(cc == null || cc != _context)return;
		AlertDialog.Builder alert = new AlertDialog.Builder(cc)
				.setTitle(R.string.app_name)
				.setMessage(R.string.im_conn_stat_auth_fail_msg)
				.setCancelable(false)
				.setPositiveButton(_context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isShowing = false;
						mHandler.sendEmptyMessage(MESSAGE_CHANGE_ACCOUNT);
					}
				});
		// isShowing and unseen change only after show returns. If show throws, both keep their
		// values, so a later 401 can try again.
		try {
			alert.show();
			isShowing = true;
			unseen = null;
		} catch(Exception e1) {
		}
	}
	
	//------------------------change account start-----------------------------//
	private final int MESSAGE_CHANGE_ACCOUNT = 1;
	private UIHandler mHandler;
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MESSAGE_CHANGE_ACCOUNT:           //换账号
				Context cc = MyApplication.getInstance().mActivityManager.getTop();
				// The top screen is checked again because it may have changed between the button
				// press and the handling of this message.
				if(cc == null || cc != _context)return;
				final ProgressDialog dialog = new ProgressDialog(cc);  
				dialog.setMessage(cc.getString(R.string.exiting));
				dialog.setCancelable(false);
				try {
					dialog.show();
					new Thread(new Runnable() {
						public void run() {
							// as Settings' change account: log out, back to the login screen
							Intent login = cc.getPackageManager().getLaunchIntentForPackage(cc.getPackageName());
							cc.startActivity(login.putExtra("logout", true)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
							dialog.dismiss();
						}
					}).start();
				} catch(Exception e) {
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
				break;
			}
		}
		
	}
	
}
