package com.ralreno.oncon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.data.AccountData;

/**
 * Syncs the signed-in account's contacts in the background: asks the contact servers for
 * changes since the last sync and, when there are any, downloads and stores them.
 */
public class SynService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final int id = startId;
		new Thread() {
			public void run() {
				AccountController.checkContactsUpdate(SynService.this, new AccountController.SyncListener() {
					public void onLogined(String status, String message, AccountData acc) {
					}

					public void onCheckContactsed(String status, String sendnum, String filesize, String filedir) {
						if ("0".equals(status)) {
							AccountController.syncContacts(SynService.this, AccountData.getInstance().getUsername(),
									filedir, false);
						}
					}
				}, false);
				sendBroadcast(new Intent("ONCON_NOTI_DIALOG")); // the open contacts tab shows what the sync stored
				stopSelf(id);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
