package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralreno.oncon.LoginSteps;
import com.ralreno.oncon.activity.TabMainActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.AccoutData;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.data.ImData;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.robolectric.Robolectric;

/**
 * Test steps of the chat screens: log in (stub server), the IM login to the local XMPP server
 * (stubs/start-prosody.sh), the messages tab, and a second XMPP account (lisi, 13800000002) that
 * talks to the app's account (zhangsan, 13800000001).
 */
public final class ChatSteps {
	static final String ME = "13800000001", PEER = "13800000002";
	public static final String EXT = "m1_extend_msg@@@ralreno-oncon@@@v1.0";

	/** Logs in, logs the IM part in and opens the messages tab. */
	static IMListActivity messagesTab() {
		TabMainActivity main = LoginSteps.loginToMain();
		if (ImCore.getInstance().getConnection().getConnectionStatus() != 0) {
			ImCore.getInstance().login();
		}
		LoginSteps.waitFor(() -> ImCore.getInstance().getConnection().getConnectionStatus() == 0);
		main.getTabHost().setCurrentTabByTag("msgcenter");
		assertEquals("msgcenter", main.getTabHost().getCurrentTabTag());
		// the tab's screen (Robolectric does not run a tab's embedded activity)
		return Robolectric.buildActivity(IMListActivity.class, new Intent(main, IMListActivity.class)).setup().get();
	}

	public static XMPPConnection peer(String user, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(AccoutData.getInstance().domain, 5222);
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection peer = new XMPPConnection(config);
		peer.connect();
		// a chat message to the user reaches only a session whose presence the server has taken
		// (Smack sends it after login returns): wait for the server to reflect it
		PacketCollector own = peer.createPacketCollector(p -> p instanceof Presence && peer.getUser().equals(p.getFrom()));
		peer.login(user, password, "g-peer");
		assertNotNull(own.nextResult(10000));
		own.cancel();
		return peer;
	}

	public static XMPPConnection peer() throws Exception {
		return peer(PEER, "ls654321");
	}

	public static void say(XMPPConnection from, String body) {
		Message m = new Message(ME + "@" + AccoutData.getInstance().domain, Message.Type.chat);
		m.setBody(body);
		from.sendPacket(m);
	}

	/** Collects what the peer receives whose body starts with the given text. */
	static PacketCollector inbox(XMPPConnection peer, final String start) {
		return peer.createPacketCollector(p -> p instanceof Message && ((Message) p).getBody() != null
				&& ((Message) p).getBody().startsWith(start));
	}

	/** Opens the chat of the list's row at position, as a tap on it does. */
	static IMMessageListActivity openChat(IMListActivity list, int position) {
		shadowOf(Looper.getMainLooper()).idle(); // the screen takes the list's last change
		ListView rows = (ListView) list.findViewById(com.ralreno.chewutong.R.id.im_thread_list__list);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		Intent chat = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(IMMessageListActivity.class, chat).setup().get();
	}

	/** The chat with the peer, started as the list starts it. */
	static IMMessageListActivity chatWith(String onconId) {
		Intent chat = new Intent().putExtra("data", onconId);
		return Robolectric.buildActivity(IMMessageListActivity.class, chat).setup().get();
	}

	/** The message view of the list row at position (the bubble the adapter puts in the row). */
	static View bubble(IMMessageListActivity chat, int position) {
		ListView list = (ListView) chat.findViewById(com.ralreno.chewutong.R.id.im_message__list);
		View row = list.getAdapter().getView(position, null, list);
		return ((android.view.ViewGroup) row.findViewById(com.ralreno.chewutong.R.id.im_message_listitem_msg)).getChildAt(0);
	}

	/** The message of the thread (a chat or a group) that the app stored with the text, or null. */
	static SIXmppMessage message(String thread, String text) {
		for (SIXmppMessage m : ImData.getInstance().getMsgByLimit(thread, 0, 100, "desc")) {
			if (text.equals(m.getTextContent())) return m;
		}
		return null;
	}

	static int count(IMMessageListActivity chat) {
		return ((ListView) chat.findViewById(com.ralreno.chewutong.R.id.im_message__list)).getAdapter().getCount();
	}
}
