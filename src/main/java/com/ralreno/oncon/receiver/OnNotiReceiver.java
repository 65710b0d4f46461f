/*
 * Keeps a map from broadcast action to the listeners added for it, and adding and reading both
 * lock the receiver. Adding the same listener twice makes it be called twice.
 */
package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Passes each broadcast it receives to the listeners added for that broadcast's action. */
public class OnNotiReceiver extends BroadcastReceiver {
	private final HashMap<String, List<NotiListener>> listeners = new HashMap<String, List<NotiListener>>();

	public interface NotiListener {
		void finishNoti(String action);
	}

	public synchronized void addNotiListener(String action, NotiListener listener) {
		List<NotiListener> list = listeners.get(action);
		if (list == null) {
			list = new ArrayList<NotiListener>();
			listeners.put(action, list);
		}
		list.add(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		List<NotiListener> list;
		synchronized (this) {
			list = listeners.get(intent.getAction());
			// The list is copied under the lock and the listeners are called outside it, so a
			// listener that adds listeners does not disturb the loop.
			list = list == null ? null : new ArrayList<NotiListener>(list);
		}
		if (list != null) {
			for (NotiListener l : list) {
				// Each listener gets the matchContent extra when the intent carries it, and
				// otherwise the action name itself.
				l.finishNoti(intent.hasExtra("matchContent") ? intent.getStringExtra("matchContent") : intent.getAction());
			}
		}
	}
}
