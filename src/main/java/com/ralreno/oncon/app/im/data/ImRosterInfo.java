package com.ralreno.oncon.app.im.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.net.NetInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Whether phone numbers are registered IM accounts. Known answers are kept in the account
 * database's imroster table; an unknown number is asked of the server in the background and the
 * answer reaches the listener.
 */
public class ImRosterInfo {

	public static final String IMREGSTATUS_REGED = "1";
	public static final String IMREGSTATUS_NOTREGED = "0";
	public static final String IMREGSTATUS_UNKNOWN = "-1";

	public interface ImRegStatusCheckListener {
		void afterCheck(String number, String imRegStatus);

		void afterCheck(List<String[]> numberIMRegStatus);
	}

	final Context mContext;
	final String dbName;
	ImRegStatusCheckListener imRegStatusCheckListener;

	public ImRosterInfo(Context context, String dbName) {
		this.mContext = context;
		this.dbName = dbName;
	}

	public void setImRegStatusCheckListener(ImRegStatusCheckListener listener) {
		this.imRegStatusCheckListener = listener;
	}

	/** The stored status of the number; when none is stored, UNKNOWN now and the server's answer later. */
	public String checkIfImRosterOrNot(String number) {
		String isreg = storedStatus(number);
		if (isreg == null) {
			new RegStatusCheckThread(this, number).start();
			return IMREGSTATUS_UNKNOWN;
		}
		return isreg;
	}

	/** Asks the server about all the numbers at once; the answers are stored and reach afterCheck(List). */
	public void checkIfImRosterOrNot(final ArrayList<String> numbers) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONArray reged = new NetInterface(mContext).imRegStatus(numbers).getJSONArray("userlist");
					ArrayList<String> regedNumbers = new ArrayList<String>();
					for (int i = 0; i < reged.length(); i++) {
						regedNumbers.add(reged.optString(i));
					}
					SQLiteDatabase db = DatabaseMan.getInstance().getDB(dbName);
					List<String[]> result = new ArrayList<String[]>();
					for (String number : numbers) {
						String isreg = regedNumbers.contains(number) ? IMREGSTATUS_REGED : IMREGSTATUS_NOTREGED;
						ContentValues values = new ContentValues();
						values.put("isreg", isreg);
						if (db.update("imroster", values, "onconid = ?", new String[] { number }) == 0) {
							values.put("onconid", number);
							values.put("nickname", "");
							db.insert("imroster", null, values);
						}
						result.add(new String[] { number, isreg });
					}
					if (imRegStatusCheckListener != null) {
						imRegStatusCheckListener.afterCheck(result);
					}
				} catch (Exception e) {
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
			}
		}.start();
	}

	private String storedStatus(String number) {
		try {
			Cursor c = DatabaseMan.getInstance().getDB(dbName).query("imroster", new String[] { "isreg" },
					"onconid = ?", new String[] { number }, null, null, null);
			try {
				return c.moveToFirst() ? c.getString(0) : null;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
			return null;
		}
	}
}
