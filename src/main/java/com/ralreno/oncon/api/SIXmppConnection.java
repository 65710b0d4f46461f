/*
 * Logs one account into the shared OnconIMCore and tracks its login state. The constructor gives
 * the context to OnconIMCore and registers a private status listener. Each status report is copied
 * into this object and back into OnconIMCore, and a status of 1 also publishes an error intent.
 * login re-registers that listener before logging in, while logout removes it first and resets the
 * status to 1 itself. The add and remove listener methods only forward to OnconIMCore.
 */
package com.ralreno.oncon.api;

import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.Constants;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.app.im.data.IMConnErrReceiver;

/**
 * The app's side of the XMPP connection: logs the account in and out through OnconIMCore, keeps
 * the login state that OnconIMCore reports, and holds the chat managers.
 */
public class SIXmppConnection {

	/**
	 * Starts at 1, the not-connected state, and returns to 1 at logout.
	 */
	private int mConnectionStatus = 1;
	private final SIXmppChatManager mChatManager = new SIXmppChatManager();
	private final SIXmppGroupChatManager mGroupChatManager = new SIXmppGroupChatManager();

	/** This connection's own listener on the shared OnconIMCore, removed at logout. */
	private final SIXmppConnectionListener mStatusListener;

	public SIXmppConnection(final Context context) {
		OnconIMCore.getInstance().setContext(context);
		mStatusListener = new SIXmppConnectionListener() {
			@Override
			public void loginStatusChanged(int status) {
				mConnectionStatus = status;
				OnconIMCore.getInstance().setmConnectionStatus(status);
				// the server's error code of a failed login or connection, for IMConnErrReceiver;
				// kept until a screen shows it, for a screen that opens after it came
				if (status == 1) {
					Intent refusal = new Intent(Constants.BROAD_ONCON_IM_CONN_ERR)
							.putExtra("errCode", OnconIMCore.getInstance().getmConnectionErrorCode());
					IMConnErrReceiver.unseen = refusal;
					context.sendBroadcast(refusal);
				}
			}
		};
		OnconIMCore.getInstance().addConnectionListener(mStatusListener);
	}

	public void login(SIXmppAccout accout) {
		IMConnErrReceiver.unseen = null;
		// The listener is removed, then added again, so it is back in place after a logout, which
		// removed it, and repeated logins do not add it a second time.
		OnconIMCore.getInstance().removeConnectionListener(mStatusListener);
		OnconIMCore.getInstance().addConnectionListener(mStatusListener);
		OnconIMCore.getInstance().login(accout.getUsername(), accout.getPassword(), accout.getResource());
	}

	public void logout() {
		// The listener goes first, so status reports from this logout no longer reach this object;
		// that is why mConnectionStatus is set back to 1 by hand below.
		OnconIMCore.getInstance().removeConnectionListener(mStatusListener);
		OnconIMCore.getInstance().logout(true);
		OnconIMCore.getInstance().clear();
		mConnectionStatus = 1;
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
