package com.ralreno.oncon.app.im.ui;

import static com.ralreno.oncon.LoginSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralreno.oncon.LoginSteps;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.core.im.data.AccoutData;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.data.ImData;

import java.util.ArrayList;
import java.util.Arrays;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A group member's app (Li Si, 13800000002, logged in) and the IM server's group notices: Zhang
 * San (13800000001) makes a group and invites or removes members through the IM server's group
 * API, as his app does, and talks in its room from a plain XMPP client.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberAppTest {
	private static final String ME = "13800000002", OWNER = "13800000001", ZHAO = "13800000004";

	@Before
	public void logIn() {
		LoginSteps.loginToMain("lisi", "ls654321");
	}

	@After
	public void logOut() {
		ImData.getInstance().clear();
		ImCore.getInstance().logout();
	}

	/** Zhang San's new group "Yard Crew". */
	private static String newGroup() {
		SIXmppGroupInfo group = new SIXmppGroupInfo();
		group.setName("Yard Crew");
		group.creator = OWNER;
		return new NetInterface().group_add(group);
	}

	/** Zhang San invites the members, as his app's group screens do. */
	private static void invite(String id, String... members) {
		ArrayList<String> roles = new ArrayList<String>();
		for (String member : members) roles.add("member");
		assertEquals(NetInterface.STATUS.SUCCESS,
				new NetInterface().chatroom_member_add(id, OWNER, new ArrayList<String>(Arrays.asList(members)), roles));
	}

	private static SIXmppGroupInfo group(String id) {
		return ImData.getInstance().getGroupInfoByGroupId(id);
	}

	@Test
	public void anInvitedMembersAppHasTheGroupByItsNameAtOnceAndGetsItsMessages() throws Exception {
		String id = newGroup();
		XMPPConnection owner = ChatSteps.peer(OWNER, "zs123456");
		try {
			MultiUserChat room = new MultiUserChat(owner, id + "@" + AccoutData.getInstance().conferenceDomain);
			room.join(OWNER);
			long sentAt = System.currentTimeMillis();
			room.sendMessage("before you came");
			Thread.sleep(3000);
			invite(id, ME, ZHAO);
			waitFor(() -> group(id) != null && "Yard Crew".equals(group(id).getName()));
			assertEquals(Arrays.asList(OWNER, ME, ZHAO), group(id).getAllMembers());
			// the room's history comes with the app's join, each message with the time it was sent at
			waitFor(() -> ChatSteps.message(id, "before you came") != null);
			long at = ChatSteps.message(id, "before you came").getTime();
			assertTrue("sent at " + sentAt + ", shown at " + at, sentAt - 1000 <= at && at < sentAt + 2000);
			room.sendMessage("welcome aboard");
			waitFor(() -> ChatSteps.message(id, "welcome aboard") != null);
		} finally {
			owner.disconnect();
		}
	}

	@Test
	public void aRemovedMemberIsGoneFromTheOthersCountsAndItsAppLeavesTheGroup() throws Exception {
		String id = newGroup();
		invite(id, ME, ZHAO);
		waitFor(() -> group(id) != null && group(id).getAllMembers().size() == 3);
		assertEquals(NetInterface.STATUS.SUCCESS, new NetInterface().chatroom_leave(id, OWNER, ZHAO));
		waitFor(() -> Arrays.asList(OWNER, ME).equals(group(id).getAllMembers()));
		assertEquals(NetInterface.STATUS.SUCCESS, new NetInterface().chatroom_leave(id, OWNER, ME));
		waitFor(() -> group(id) == null);
		assertNull(IMDataDB.getInstance().getGroupById(id));

		// invited back, the app is in the room again and gets its messages
		invite(id, ME);
		waitFor(() -> group(id) != null);
		XMPPConnection owner = ChatSteps.peer(OWNER, "zs123456");
		try {
			MultiUserChat room = new MultiUserChat(owner, id + "@" + AccoutData.getInstance().conferenceDomain);
			room.join(OWNER);
			room.sendMessage("welcome back");
			waitFor(() -> ChatSteps.message(id, "welcome back") != null);
		} finally {
			owner.disconnect();
		}
	}
}
