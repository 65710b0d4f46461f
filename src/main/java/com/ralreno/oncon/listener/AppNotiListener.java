package com.ralreno.oncon.listener;

/** Told when an app notice arrives or is cleared (listeners under "LISTENER_APP_NOTI"). */
public interface AppNotiListener {
	void recvAppNoti(String app_id, String content);

	void delAppNoti(String app_id);
}
