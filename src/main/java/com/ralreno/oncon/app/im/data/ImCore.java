package com.ralreno.oncon.app.im.data;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppChatManager;
import com.ralreno.oncon.api.SIXmppConnection;
import com.ralreno.oncon.api.SIXmppGroupChatManager;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

/** The app's handle on the IM connection of the logged-in account. */
public class ImCore {

	private static ImCore instance;

	private final SIXmppAccout mAccout = new SIXmppAccout();
	private final SIXmppConnection mConnection;

	private ImCore() {
		mConnection = new SIXmppConnection(MyApplication.getInstance());
	}

	public static synchronized ImCore getInstance() {
		if (instance == null) {
			instance = new ImCore();
		}
		return instance;
	}

	public static boolean isInstanciated() {
		return instance != null;
	}

	public SIXmppAccout getAccout() {
		return mAccout;
	}

	public SIXmppConnection getConnection() {
		return mConnection;
	}

	public SIXmppChatManager getChatManager() {
		return mConnection.getChatManager();
	}

	public SIXmppGroupChatManager getGroupChatManager() {
		return mConnection.getGroupChatManager();
	}

	/** Logs the app's account (its bound phone number and password) in to the IM server. */
	public void login() {
		if (mAccout.getUsername() == null || mAccout.getUsername().length() == 0) {
			mAccout.setAccoutInfo(AccountData.getInstance().getBindphonenumber(),
					AccountData.getInstance().getPassword(), IMUtil.genIMResource());
		}
		mConnection.login(mAccout);
	}

	/** Logs out, closes the IM store and drops this handle. */
	public void logout() {
		mConnection.logout();
		synchronized (ImCore.class) {
			instance = null;
		}
	}
}
