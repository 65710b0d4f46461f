package com.ralreno.oncon.app.im.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The status bar notifications of the IM part and the unread count of each thread. A thread whose
 * chat screen is open (filtered) gets neither.
 */
public class IMNotification {

	public static final int NOTI_ID_MSG = 3100;
	public static final int NOTI_ID_SYSTEM = 3101;
	public static final int NOTI_ID_APP = 3102;
	private static final String CHANNEL = "im";

	private static IMNotification instance;
	private final HashMap<String, Integer> mCounts = new HashMap<String, Integer>();
	private final HashSet<String> mFilters = new HashSet<String>();

	public static synchronized IMNotification getInstance() {
		if (instance == null) {
			instance = new IMNotification();
		}
		return instance;
	}

	public synchronized void addOnconidFilter(String onconid) {
		mFilters.add(onconid);
	}

	public synchronized void removeOnconidFilter(String onconid) {
		mFilters.remove(onconid);
	}

	/** Counts the message as unread in its thread and shows it in the status bar. */
	public synchronized void addNewMessageNotifaction(String onconid, SIXmppMessage msg, boolean isGroup) {
		if (mFilters.contains(onconid)) {
			return;
		}
		int count = getNewMessageNoticationCount(onconid) + 1;
		mCounts.put(onconid, count);
		Context ctx = MyApplication.getInstance();
		String who = isGroup || msg.getNickname() == null || msg.getNickname().length() == 0 ? onconid : msg.getNickname();
		String text = msg.getContentType() == SIXmppMessage.ContentType.TYPE_TEXT ? msg.getTextContent()
				: ctx.getString(R.string.new_msg_noti);
		notify(NOTI_ID_MSG, who + (count > 1 ? " (" + count + ")" : ""), text);
	}

	public synchronized int getNewMessageNoticationCount(String onconid) {
		Integer count = mCounts.get(onconid);
		return count == null ? 0 : count;
	}

	/** The thread was read: its unread count goes, and the message notification with the last thread. */
	public synchronized void removeNewMessageNotication(String onconid) {
		mCounts.remove(onconid);
		if (mCounts.isEmpty()) {
			cancelNotification();
		}
	}

	public void addSystemNotification(String text) {
		notify(NOTI_ID_SYSTEM, MyApplication.getInstance().getString(R.string.system_msg), text);
	}

	/** An app's notice; voice is the spoken hint that goes with it, shown after the text. */
	public void addAppNotiNotivication(String text, String voice) {
		notify(NOTI_ID_APP, MyApplication.getInstance().getString(R.string.new_msg_noti),
				voice == null || voice.length() == 0 ? text : text + " " + voice);
	}

	public void cancelNotification() {
		manager().cancel(NOTI_ID_MSG);
		manager().cancel(NOTI_ID_SYSTEM);
	}

	public void cancelNotification_AppNoti() {
		manager().cancel(NOTI_ID_APP);
	}

	private NotificationManager manager() {
		return (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void notify(int id, String title, String text) {
		Context ctx = MyApplication.getInstance();
		Intent open = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		if (open == null) {
			open = new Intent();
		}
		PendingIntent pi = PendingIntent.getActivity(ctx, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			manager().createNotificationChannel(new NotificationChannel(CHANNEL,
					ctx.getString(R.string.new_msg_noti), NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(ctx, CHANNEL);
		} else {
			b = new Notification.Builder(ctx);
		}
		b.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(text)
				.setTicker(text).setAutoCancel(true).setContentIntent(pi);
		manager().notify(id, b.build());
	}
}
