/*
 * Asks the server whether one number is registered for IM, records the answer in the imroster
 * table of the roster's database, then notifies the roster's listener with the number and status.
 * It runs on its own thread and takes the context, database name and listener from the roster it
 * was given.
 */
package com.ralreno.oncon.app.im.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.net.NetInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class RegStatusCheckThread extends Thread {
	final ImRosterInfo roster;
	private final String number;
	RegStatusCheckThread(ImRosterInfo roster, String number) {
		this.roster = roster;
		this.number = number;
	}

	@Override
	public void run() {
		try {
			SQLiteDatabase db= DatabaseMan.getInstance().getDB(roster.dbName);
			ArrayList<String> list = new ArrayList<String>();
			list.add(number);
			NetInterface net = new NetInterface(roster.mContext);
			JSONObject json = net.imRegStatus(list);
			JSONArray jsonArr = json.getJSONArray("userlist");
			String isreg = ImRosterInfo.IMREGSTATUS_UNKNOWN;
			// A non-empty userlist means registered and an empty one means not registered. Both
			// branches overwrite the unknown default, so unknown is never reported.
			if(jsonArr.length() > 0) {				
				isreg = ImRosterInfo.IMREGSTATUS_REGED;
				ContentValues values = new ContentValues();
				values.put("isreg", isreg);
				// The status is updated first. If no row matches the number, update returns 0, and
				// a row with an empty nickname is inserted instead.
				int rownum = db.update("imroster", values, "onconid = ?", new String[]{number});
				if(rownum == 0) {
					values = new ContentValues();
					values.put("onconid", number);
					values.put("nickname", "");
					values.put("isreg", isreg);
					db.insert("imroster", null, values);
				}
			} else {
				isreg = ImRosterInfo.IMREGSTATUS_NOTREGED;
				ContentValues values = new ContentValues();
				values.put("isreg", isreg);
				int rownum = db.update("imroster", values, "onconid = ?", new String[]{number});
				if(rownum == 0) {
					values = new ContentValues();
					values.put("onconid", number);
					values.put("nickname", "");
					values.put("isreg", isreg);
					db.insert("imroster", null, values);
				}
			}
			// The listener runs on this worker thread, not the UI thread. It is skipped when any
			// earlier step throws, because exceptions are only logged.
			if(roster.imRegStatusCheckListener != null) {
				roster.imRegStatusCheckListener.afterCheck(number, isreg);
			}
		} catch(Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
	}
}
