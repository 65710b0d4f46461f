package com.ralreno.oncon.api;

import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.Constants;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;

/**
 * The app's side of the XMPP connection: logs the account in and out through OnconIMCore, keeps
 * the login state that OnconIMCore reports, and holds the chat managers.
 */
public class SIXmppConnection {

	private int mConnectionStatus = 1;
	private final SIXmppChatManager mChatManager = new SIXmppChatManager();
	private final SIXmppGroupChatManager mGroupChatManager = new SIXmppGroupChatManager();

	public SIXmppConnection(final Context context) {
		OnconIMCore.getInstance().setContext(context);
		OnconIMCore.getInstance().addConnectionListener(new SIXmppConnectionListener() {
			@Override
			public void loginStatusChanged(int status) {
				mConnectionStatus = status;
				OnconIMCore.getInstance().setmConnectionStatus(status);
				// the server's error code of a failed login or connection, for IMConnErrReceiver
				if (status == 1) {
					context.sendBroadcast(new Intent(Constants.BROAD_ONCON_IM_CONN_ERR)
							.putExtra("errCode", OnconIMCore.getInstance().getmConnectionErrorCode()));
				}
			}
		});
	}

	public void login(SIXmppAccout accout) {
		OnconIMCore.getInstance().login(accout.getUsername(), accout.getPassword(), accout.getResource());
	}

	public void logout() {
		OnconIMCore.getInstance().logout(true);
		OnconIMCore.getInstance().clear();
	}

	public void wakeupHeartBeat(SIXmppAccout accout) {
		OnconIMCore.getInstance().wakeupHeartBeat(accout.getUsername(), accout.getPassword(), accout.getResource());
	}

	public int getConnectionStatus() {
		return mConnectionStatus;
	}

	public SIXmppChatManager getChatManager() {
		return mChatManager;
	}

	public SIXmppGroupChatManager getGroupChatManager() {
		return mGroupChatManager;
	}

	public void addConnectionListener(SIXmppConnectionListener listener) {
		OnconIMCore.getInstance().addConnectionListener(listener);
	}

	public void removeConnectionListener(SIXmppConnectionListener listener) {
		OnconIMCore.getInstance().removeConnectionListener(listener);
	}

	public void addReceivedMessageListener(SIXmppReceiveMessageListener listener) {
		OnconIMCore.getInstance().addReceiverMessageListener(listener);
	}

	public void removeReceivedMessageListener(SIXmppReceiveMessageListener listener) {
		OnconIMCore.getInstance().removeReceiverMessageListener(listener);
	}

	public void addSendMessageListener(SIXmppSendMessageListener listener) {
		OnconIMCore.getInstance().addSendMessageListener(listener);
	}

	public void removeSendMessageListener(SIXmppSendMessageListener listener) {
		OnconIMCore.getInstance().removeSendMessageListener(listener);
	}

	public void addIntercomManageListener(SIXmppIntercomManageListener listener) {
		OnconIMCore.getInstance().addIntercomManageListener(listener);
	}

	public void removeIntercomManageListener(SIXmppIntercomManageListener listener) {
		OnconIMCore.getInstance().removeIntercomManageListener(listener);
	}
}
