/*
 * Runs the IM core against a live XMPP server. logIn ends any IM session left by an earlier test,
 * sets the account's phone number and password, and registers listeners that record send statuses
 * and received messages for the chat with B. It then runs IMLoginAsyncTask, waits until the
 * connection status reads 0 and opens a second XMPP connection as B. Tests either send from the
 * core and read at the peer, or send from the peer and check the core's store, notifications and
 * confirmations. logOut disconnects the peer and clears notifications, in-memory data and the
 * core's login so the next test starts clean.
 */
package com.ralreno.oncon.app.im.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralreno.oncon.application.AppUtil;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.PingIQ;
import com.ralreno.oncon.api.core.im.data.AccoutData;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.app.im.ui.ChatSteps;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The IM core against the local XMPP server (stubs/start-prosody.sh): after the app's login of
 * zhangsan (13800000001), IMLoginAsyncTask logs in to it; a second plain XMPP connection plays
 * lisi (13800000002).
 */
@RunWith(RobolectricTestRunner.class)
public class IMCoreTest {
	/**
	 * A is the app's account and B the peer; both phone numbers serve as XMPP user names.
	 */
	private static final String A = "13800000001", B = "13800000002";
	/**
	 * The listeners fill these from XMPP threads, hence synchronized lists. Each status entry is
	 * "id STATUS", so a test can wait for one message to reach one status.
	 */
	private final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
	private final List<SIXmppMessage> received = Collections.synchronizedList(new ArrayList<SIXmppMessage>());
	private XMPPConnection peer;

	@Before
	public void logIn() throws Exception {
		// Clearing the data before exitIM keeps an earlier test's messages and indexes out of this
		// one.
		if (ImCore.isInstanciated()) { // no IM session of an earlier test goes on
			ImData.getInstance().clear();
			AppUtil.exitIM();
		}
		AccountData.getInstance().setBindphonenumber(A);
		AccountData.getInstance().setPassword("zs123456");
		// the chat with B only: the IM server also hands the account its groups' messages
		ImCore.getInstance().getConnection().addSendMessageListener(m -> {
			if (B.equals(m.getTo())) statuses.add(m.getId() + " " + m.getStatus());
		});
		ImCore.getInstance().getConnection().addReceivedMessageListener((id, m) -> {
			if (B.equals(id)) received.add(m);
		});
		new IMLoginAsyncTask().execute();
		// Status 0 is the connected, logged-in state that theAccountLogsInToTheServerOverTls also
		// checks.
		waitFor(() -> ImCore.getInstance().getConnection().getConnectionStatus() == 0);
		peer = ChatSteps.peer(B, "ls654321");
	}

	@After
	public void logOut() {
		peer.disconnect();
		IMNotification.getInstance().removeNewMessageNotication(B);
		ImData.getInstance().clear();
		ImCore.getInstance().logout();
	}

	/**
	 * Messages arrive on real network threads rather than the main looper, so this polls with a 20
	 * ms sleep for up to 20 seconds, then fails.
	 */
	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static String bare(String user) {
		// Builds the bare address from the user name and the domain held by AccoutData.
		return user + "@" + AccoutData.getInstance().domain;
	}

	private static Message chat(String to, String id, String body) {
		Message m = new Message(to, Message.Type.chat);
		// The packet id is set explicitly so a confirmation can name the message it answers.
		m.setPacketID(id);
		m.setBody(body);
		return m;
	}

	@Test
	public void theAccountLogsInToTheServerOverTls() {
		XMPPConnection c = OnconIMCore.getInstance().getmConnection();
		assertEquals(0, ImCore.getInstance().getConnection().getConnectionStatus());
		// The login must be both authenticated and over a secure connection.
		assertTrue(c.isAuthenticated() && c.isSecureConnection());
		assertEquals(bare(A), StringUtils.parseBareAddress(c.getUser()));
	}

	@Test
	public void aTextReachesTheOtherAccountAndIsStoredInItsThread() {
		PacketCollector inbox = peer.createPacketCollector(m -> m instanceof Message
				&& "hello".equals(((Message) m).getBody()));
		SIXmppMessage sent = ImCore.getInstance().getChatManager().createChat(B).sendTextMessage("hello");
		Message got = (Message) inbox.nextResult(10000);
		assertNotNull(got);
		assertEquals(sent.getId(), got.getPacketID());
		assertEquals(bare(A), StringUtils.parseBareAddress(got.getFrom()));
		assertEquals("hello", IMDataDB.getInstance().queryMessageOfThreadById(B, sent.getId()).getTextContent());
		// The first thread returned is the chat with B, stored as a one-to-one thread.
		SIXmppThreadInfo thread = IMDataDB.getInstance().getUsernames(0, -1).get(0);
		assertEquals(B, thread.getUsername());
		assertEquals(SIXmppThreadInfo.Type.P2P, thread.getType());
	}

	@Test
	public void theStatusMovesFromSentToArrivedWhenThePeerConfirms() {
		SIXmppMessage sent = ImCore.getInstance().getChatManager().createChat(B).sendTextMessage("are you there");
		waitFor(() -> statuses.contains(sent.getId() + " STATUS_SENT"));
		assertEquals(SendStatus.STATUS_SENT, IMDataDB.getInstance().queryMessageOfThreadById(B, sent.getId()).getStatus());
		// the peer's client confirms as the app's clients do; the server passes it on as "arrived"
		peer.sendPacket(chat(bare(A), sent.getId(), "m1_feedback_msg@@@ralreno-oncon@@@v1.0"));
		waitFor(() -> statuses.contains(sent.getId() + " STATUS_ARRIVED"));
		assertEquals(SendStatus.STATUS_ARRIVED, IMDataDB.getInstance().queryMessageOfThreadById(B, sent.getId()).getStatus());
		// The first status recorded is STATUS_DRAFT, before SENT and ARRIVED.
		assertEquals(sent.getId() + " STATUS_DRAFT", statuses.get(0));
	}

	@Test
	public void anArrivingMessageIsStoredCountedAsUnreadNotifiedAndConfirmed() {
		// Every confirmation of the incoming message carries its id in-1, so the collector filters
		// on that id.
		PacketCollector acks = peer.createPacketCollector(new PacketIDFilter("in-1"));
		peer.sendPacket(chat(bare(A), "in-1", "good morning"));
		waitFor(() -> !received.isEmpty());
		SIXmppMessage stored = IMDataDB.getInstance().queryMessageOfThreadById(B, "in-1");
		assertEquals("good morning", stored.getTextContent());
		assertEquals(SIXmppMessage.SourceType.RECEIVE_MESSAGE, stored.getSourceType());
		assertTrue(IMDataDB.getInstance().getUsernames(0, -1).stream().anyMatch(t -> B.equals(t.getUsername())));
		// The notification count for B reaches 1 only after the message has been stored and
		// indexed.
		waitFor(() -> IMNotification.getInstance().getNewMessageNoticationCount(B) == 1);
		assertEquals("in-1", ImData.getInstance().getDatas().get(B).getMsgs().get(0).getId());
		assertTrue(ImData.getInstance().getIndexs().contains(B));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("good morning", shadowOf(nm).getNotification(IMNotification.NOTI_ID_MSG).extras.getString(Notification.EXTRA_TEXT));
		// the server's "sent" to the peer, then the app's confirmation passed on as "arrived"
		List<String> bodies = new ArrayList<String>();
		// Collects at most two replies, waiting up to 10 seconds for each; a null result ends the
		// loop early.
		for (Message m; (m = (Message) acks.nextResult(10000)) != null && bodies.size() < 2; ) {
			bodies.add(m.getBody());
		}
		assertTrue(bodies.contains("server_feedback_client_msg@@@ralreno-oncon@@@v1.0"));
	}

	@Test
	public void aPingIsAnswered() {
		PingIQ ping = new PingIQ();
		ping.setTo(OnconIMCore.getInstance().getmConnection().getUser());
		PacketCollector answers = peer.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
		peer.sendPacket(ping);
		IQ pong = (IQ) answers.nextResult(10000);
		assertNotNull(pong);
		assertEquals(IQ.Type.RESULT, pong.getType());
	}

	@Test
	public void aSendWithoutNetworkFailsAndReportsTheConnectionDown() {
		List<Integer> logins = Collections.synchronizedList(new ArrayList<Integer>());
		// The connection listener receives status codes, and 1 is the one expected once the
		// network is gone.
		ImCore.getInstance().getConnection().addConnectionListener(logins::add);
		// Marks the mobile network as disconnected so the core's send finds no network.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		SIXmppMessage sent = ImCore.getInstance().getChatManager().createChat(B).sendTextMessage("lost");
		waitFor(() -> statuses.contains(sent.getId() + " STATUS_ERROR"));
		assertEquals(SendStatus.STATUS_ERROR, IMDataDB.getInstance().queryMessageOfThreadById(B, sent.getId()).getStatus());
		assertTrue(logins.contains(1));
	}
}
