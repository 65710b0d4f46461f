/*
 * Drives the app's group screens end to end under Robolectric, checking each step in three places:
 * the local group store (ImData, IMDataDB), the IM server itself through chatroom_members_query,
 * and list rows rendered fresh from their adapters. Each test logs in first, then walks the UI by
 * building the activity that the previous screen just started from that screen's own intent. The
 * helpers chain: tab builds a tab's screen, next checks and builds the started screen, and
 * rowStarting and groupRow find the rows that tap clicks. Tests that need a new group make one
 * through newGroupFromTheMessagesTab, and logOut clears the store and the IM session after each
 * test.
 */
package com.ralreno.oncon.app.im.ui;

import static com.ralreno.oncon.LoginSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.LoginSteps;
import com.ralreno.oncon.activity.AddContactActivity;
import com.ralreno.oncon.activity.CreateGroupActivity;
import com.ralreno.oncon.activity.CreateGroupEditActivity;
import com.ralreno.oncon.activity.GroupInfoActivity;
import com.ralreno.oncon.activity.JoinGroupActivity;
import com.ralreno.oncon.activity.LocInfoActivity;
import com.ralreno.oncon.activity.OrganizationActivity;
import com.ralreno.oncon.activity.SearchGroupActivity;
import com.ralreno.oncon.activity.SearchGroupResultActivity;
import com.ralreno.oncon.activity.TabMainActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.AccoutData;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.app.im.data.ImCore;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.ElasticScrollView;

import java.util.Arrays;
import java.util.Collections;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The group screens after zhangsan (13800000001) logs in, against the stub API
 * (data/groups.json: he owns "Night Dispatch" 100001 with Li Si and Zhao Liu) and the local
 * XMPP server's group chats, where a second connection plays Li Si (13800000002).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {
	/**
	 * Account numbers as member lists and the IM server carry them; member lists are compared as
	 * ordered lists, with ME, the owner, first.
	 */
	private static final String ME = "13800000001", LISI = "13800000002", ZHAO = "13800000004";

	/**
	 * Set by each login, and set again by the tests that log in a second time; tab() switches this
	 * instance's tab host.
	 */
	private TabMainActivity main;

	/** Logs in to the main tabs (and so to the IM server) and syncs the contacts book. */
	@Before
	public void logIn() {
		// The contacts sync is started here, but the login's syncs finish in the background.
		main = LoginSteps.loginToMain();
		LoginSteps.syncStartedAtLogin();
		// The helper polls until three things hold: the connection status reads 0, group 100001 is
		// in the local store, and ZHAO's member row has been synced; tests that read these any
		// earlier would race the syncs.
		waitFor(() -> ImCore.getInstance().getConnection().getConnectionStatus() == 0
				&& ImData.getInstance().getGroupInfoByGroupId("100001") != null
				&& new MemberHelper(AccountData.getInstance().getUsername()).getMemberByMobile(ZHAO) != null);
	}

	/**
	 * Also runs after tests that called logOut themselves, so it runs twice in those tests.
	 */
	@After
	public void logOut() {
		// The local group data is cleared before the IM logout, so the next test's login rebuilds
		// it from the server.
		ImData.getInstance().clear();
		ImCore.getInstance().logout();
	}

	/**
	 * The app's toasts use a custom view, so the text is read from its info_toast_text field; this
	 * throws if no toast has been shown yet.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.info_toast_text)).getText().toString();
	}

	/** The screen that from started last, asserted to be of the given class, set up. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so asking twice about the same
		// start gets null the second time, and getComponent then throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built from the started intent so that it gets that intent's extras;
		// setup() runs the screen through create, start and resume.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/**
	 * Matches on String.valueOf of each item, so it depends on the item's text beginning with the
	 * shown name, and it returns the first match.
	 */
	private static int rowStarting(Adapter adapter, String text) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (String.valueOf(adapter.getItem(i)).startsWith(text)) return i;
		}
		// An AssertionError names the missing row, so the test fails with that text.
		throw new AssertionError(text + " not listed");
	}

	private static void tap(AbsListView list, int position) {
		// A fresh row view is passed in, and the position is used as the id too, so a listener
		// reading either gets the same number.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The screen of the main tabs' tab, built as the tab host starts it. */
	private <T extends Activity> ActivityController<T> tab(String tag, Class<T> screen) {
		// Switching the tab only changes the host; the screen below is a separate instance, built
		// with no intent extras.
		main.getTabHost().setCurrentTabByTag(tag);
		return Robolectric.buildActivity(screen).setup();
	}

	/** The contacts tab's add page, then its item (join or create a group). */
	private <T extends Activity> T fromTheAddPage(int item, Class<T> screen) {
		// Used for both the join and the create entry; item is the view id clicked on the add
		// page.
		OrganizationActivity contacts = tab("contacts", OrganizationActivity.class).get();
		// The title bar's right button opens the add page.
		contacts.findViewById(R.id.common_title_TV_right).performClick();
		AddContactActivity add = next(contacts, AddContactActivity.class).get();
		add.findViewById(item).performClick();
		return next(add, screen).get();
	}

	/** The messages tab's new chat with two people picked: a new group, its chat opened. */
	private IMGroupMessageListActivity newGroupFromTheMessagesTab() {
		// The controller is kept, not just the activity, so the screen can be torn down further
		// on.
		ActivityController<IMListActivity> messages = tab("msgcenter", IMListActivity.class);
		messages.get().findViewById(R.id.common_title_TV_right).performClick();
		ContactMsgCenterActivity pick = next(messages.get(), ContactMsgCenterActivity.class).get();
		// closed here: the IM threads change its thread list without telling its list view first
		messages.pause().stop().destroy();
		// People are picked by tapping the rows that start with their names; the order of the taps
		// sets the order the server lists them in after ME.
		ListView people = (ListView) pick.findViewById(R.id.contact_msg_center_LV);
		tap(people, rowStarting(people.getAdapter(), "Li Si"));
		tap(people, rowStarting(people.getAdapter(), "Zhao Liu"));
		// Confirming starts the group creation; the picker finishes once it is done and then
		// starts the chat, so the test waits for it to finish before reading the started intent.
		pick.findViewById(R.id.common_title_TV_right).performClick();
		waitFor(pick::isFinishing);
		return next(pick, IMGroupMessageListActivity.class).get();
	}

	/**
	 * Queries the server directly instead of the app's cache; the status is asserted so that a
	 * failed query fails the test instead of giving empty info.
	 */
	private static SIXmppGroupInfo onTheServer(String groupId) {
		SIXmppGroupInfo info = new SIXmppGroupInfo();
		assertEquals(NetInterface.STATUS.SUCCESS, new NetInterface().chatroom_members_query(groupId, info));
		return info;
	}

	/** The contacts tab's "My groups": the group list. */
	private IMGroupListActivity myGroups() {
		OrganizationActivity contacts = tab("contacts", OrganizationActivity.class).get();
		ListView categories = (ListView) contacts.findViewById(R.id.org_listview);
		// Every row whose first string is "My groups" gets tapped, and rows of other item types
		// are skipped; if none matches, next() finds no started intent.
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			Object item = categories.getAdapter().getItem(i);
			if (item instanceof String[] && "My groups".equals(((String[]) item)[0])) tap(categories, i);
		}
		return next(contacts, IMGroupListActivity.class).get();
	}

	/**
	 * Returns the last row whose group id matches, or -1 when none does.
	 */
	private static int groupRow(ListView list, String groupId) {
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (groupId.equals(((SIXmppGroupInfo) list.getAdapter().getItem(i)).getGroupid())) row = i;
		}
		return row;
	}

	/**
	 * The row view is built from the adapter's current data, so it reflects later changes that the
	 * laid-out list may not have drawn yet.
	 */
	private static String shown(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void theGroupListShowsTheAccountsGroupsAndOpensOne() {
		IMGroupListActivity groups = myGroups();
		ListView list = (ListView) groups.findViewById(R.id.im_group_list_LV);
		int row = groupRow(list, "100001");
		// the chat-room sync carries no name: the room's subject gives it (the IM server joins the members)
		waitFor(() -> "Night Dispatch".equals(ImData.getInstance().getGroupInfoByGroupId("100001").getName()));
		// The row is rendered only after the name has arrived, so it shows the subject-derived
		// name.
		assertEquals("Night Dispatch", shown(list, row, R.id.search_group_item_name));
		assertEquals("3 members", shown(list, row, R.id.search_group_item_groudCount));
		tap(list, row);
		// Tapping a group starts its chat with the group id in the "data" extra.
		assertEquals("100001", shadowOf(groups).getNextStartedActivity().getStringExtra("data"));
		// The title's right button on the group list opens group creation.
		groups.findViewById(R.id.common_title_TV_right).performClick();
		assertEquals(CreateGroupActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNamedGroupIsCreatedAndAnEmptyNameIsCaught() {
		CreateGroupActivity create = fromTheAddPage(R.id.add_create_group, CreateGroupActivity.class);
		// With the name field still empty, the create button shows a toast and starts nothing.
		create.findViewById(R.id.group_info_join_oper).performClick();
		assertEquals("Please enter the group name", toast());
		assertNull(shadowOf(create).getNextStartedActivity());

		// The location row starts LocInfoActivity for a result; Robolectric does not deliver
		// results on its own, so the test passes the screen's result code and intent back by hand.
		create.findViewById(R.id.create_group_info_local_RL).performClick();
		LocInfoActivity loc = next(create, LocInfoActivity.class).get();
		((EditText) loc.findViewById(R.id.locInfo_city)).setText("Shanghai");
		((EditText) loc.findViewById(R.id.locInfo_name)).setText("Depot 3");
		loc.findViewById(R.id.common_title_TV_right).performClick();
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
				shadowOf(loc).getResultCode(), shadowOf(loc).getResultIntent());
		// The location is shown as city and name joined with a hyphen: Shanghai and Depot 3 give
		// "Shanghai-Depot 3".
		assertEquals("Shanghai-Depot 3", ((TextView) create.findViewById(R.id.create_group_info_local_name)).getText().toString());

		((EditText) create.findViewById(R.id.create_group_info_name)).setText("Depot Crew");
		create.findViewById(R.id.group_info_join_oper).performClick();
		// The group is created in the background, and the screen finishes before it starts
		// CreateGroupEditActivity.
		waitFor(create::isFinishing);
		CreateGroupEditActivity created = next(create, CreateGroupEditActivity.class).get();
		// The new group's id comes in the "groupID" extra, unlike the chat screens, which use
		// "data".
		String id = created.getIntent().getStringExtra("groupID");
		assertEquals("Depot Crew", ImData.getInstance().getGroupInfoByGroupId(id).getName());
		created.findViewById(R.id.invite_member_op).performClick();
		ContactMsgCenterActivity pick = next(created, ContactMsgCenterActivity.class).get();
		ListView people = (ListView) pick.findViewById(R.id.contact_msg_center_LV);
		tap(people, rowStarting(people.getAdapter(), "Li Si"));
		tap(people, rowStarting(people.getAdapter(), "Zhao Liu"));
		pick.findViewById(R.id.common_title_TV_right).performClick();
		waitFor(pick::isFinishing);
		// The server lists the owner first, then the invitees in the order they were picked.
		assertEquals(Arrays.asList(ME, LISI, ZHAO), onTheServer(id).getAllMembers());
		assertEquals(ME, onTheServer(id).getOwner());
		// the IM server's invite notice updates the stored group at once
		waitFor(() -> IMDataDB.getInstance().getGroupById(id).count == 3);
		// The group list is rebuilt only after the stored count reaches 3, so its row shows the
		// updated count.
		ListView list = (ListView) myGroups().findViewById(R.id.im_group_list_LV);
		assertEquals("3 members", shown(list, groupRow(list, id), R.id.search_group_item_groudCount));
		// The group search finds the new group by its id, and the first hit carries the place
		// chosen above.
		SIXmppGroupInfo found = ImCore.getInstance().getGroupChatManager().group_search(id, 1, 10).get(0);
		assertEquals("Shanghai-Depot 3", found.place);
		assertEquals(50, found.size);
	}

	@Test
	public void twoPickedContactsMakeANewGroupFromTheMessagesTab() {
		String id = newGroupFromTheMessagesTab().getIntent().getStringExtra("data");
		// The local store and the server must agree on the members, in the same order.
		assertEquals(Arrays.asList(ME, LISI, ZHAO), ImData.getInstance().getGroupInfoByGroupId(id).getAllMembers());
		assertEquals(Arrays.asList(ME, LISI, ZHAO), onTheServer(id).getAllMembers());
	}

	@Test
	public void messagesGoBothWaysInTheGroupChat() throws Exception {
		IMGroupMessageListActivity chat = newGroupFromTheMessagesTab();
		String id = chat.getIntent().getStringExtra("data");
		// A second client on port 5222 with SASL turned off, logging in as LISI with the resource
		// "peer", takes the other side of the chat.
		ConnectionConfiguration config = new ConnectionConfiguration(AccoutData.getInstance().domain, 5222);
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection peer = new XMPPConnection(config);
		try {
			peer.connect();
			peer.login(LISI, "ls654321", "peer");
			// The room's address is the group id at the conference domain.
			MultiUserChat room = new MultiUserChat(peer, id + "@" + AccoutData.getInstance().conferenceDomain);
			room.join(LISI);
			// The collector is made before sending, so a message that arrives at once is still
			// caught.
			PacketCollector inbox = peer.createPacketCollector(p -> p instanceof Message && "hello crew".equals(((Message) p).getBody()));
			((EditText) chat.findViewById(R.id.im_message__edit)).setText("hello crew");
			chat.findViewById(R.id.im_message__button_send).performClick();
			// nextResult waits up to 15000 ms and returns null on a timeout, which fails this
			// assertion.
			assertNotNull(inbox.nextResult(15000));

			room.sendMessage("on my way");
			ListView shown = (ListView) chat.findViewById(R.id.im_message__list);
			// The incoming message counts only once the chat's adapter lists it, because the poll
			// scans every row's text content.
			waitFor(() -> {
				for (int i = 0; i < shown.getAdapter().getCount(); i++) {
					if ("on my way".equals(((SIXmppMessage) shown.getAdapter().getItem(i)).getTextContent())) return true;
				}
				return false;
			});
		} finally {
			// Disconnecting in finally keeps the peer from staying in the room after a failure.
			peer.disconnect();
		}
	}

	@Test
	public void afterANewLoginTheGroupChatsBothWaysAndIsRenamed() throws Exception {
		String id = newGroupFromTheMessagesTab().getIntent().getStringExtra("data");
		// The name is captured before logging out, so the test can check that the new login
		// restores the same name.
		String name = ImData.getInstance().getGroupInfoByGroupId(id).getName();
		waitFor(() -> IMDataDB.getInstance().getGroupById(id).count == 3); // the invite notice stored the members
		XMPPConnection peer = ChatSteps.peer(LISI, "ls654321");
		try {
			MultiUserChat room = new MultiUserChat(peer, id + "@" + AccoutData.getInstance().conferenceDomain);
			room.join(LISI);
			// Logged out directly, without ending the test; @After logs out once more at the end.
			logOut();
			Thread.sleep(500); // the IM server has seen the app go
			// Sent while the app is logged out, so it can only arrive after the next login.
			room.sendMessage("while you were away");
			// The new main screen replaces the old one, which belonged to the session that ended.
			main = LoginSteps.loginToMain();
			// the IM server puts the app back in the room, with the room's messages since it left
			waitFor(() -> ChatSteps.message(id, "while you were away") != null);
			waitFor(() -> name.equals(ImData.getInstance().getGroupInfoByGroupId(id).getName()));

			// A fresh collector, because the first login's collector belongs to another test.
			PacketCollector inbox = peer.createPacketCollector(p -> p instanceof Message && "back again".equals(((Message) p).getBody()));
			// The chat is built directly from the group id, not through the group list.
			IMGroupMessageListActivity chat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
					new Intent().putExtra("data", id)).setup().get();
			((EditText) chat.findViewById(R.id.im_message__edit)).setText("back again");
			chat.findViewById(R.id.im_message__button_send).performClick();
			assertNotNull(inbox.nextResult(15000));
			room.sendMessage("welcome back");
			waitFor(() -> ChatSteps.message(id, "welcome back") != null);

			// The rename is expected to reach the room as a message whose subject is the new name.
			PacketCollector subject = peer.createPacketCollector(p -> p instanceof Message && "Late Shift".equals(((Message) p).getSubject()));
			IMGroupSettingActivity settings = Robolectric.buildActivity(IMGroupSettingActivity.class,
					new Intent().putExtra("onconid", id)).setup().get();
			settings.findViewById(R.id.im_group_setting_Layout_changename).performClick();
			// The name screen is not built here: its result, RESULT_OK with the new name in
			// "result", is handed straight to the settings screen.
			Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
			shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("result", "Late Shift"));
			assertEquals("The group has been renamed", toast());
			assertNotNull(subject.nextResult(15000));
			// The group list read afterwards shows the new name, and the member count is
			// unchanged.
			ListView list = (ListView) myGroups().findViewById(R.id.im_group_list_LV);
			assertEquals("Late Shift", shown(list, groupRow(list, id), R.id.search_group_item_name));
			assertEquals("3 members", shown(list, groupRow(list, id), R.id.search_group_item_groudCount));
		} finally {
			peer.disconnect();
		}
	}

	@Test
	public void theSettingsListTheMembersAndThoseWithoutTheClient() {
		// Uses the group set up before the tests, so its members come from the initial sync and
		// not from a group this test created.
		Intent open = new Intent().putExtra("onconid", "100001");
		IMGroupSettingActivity settings = Robolectric.buildActivity(IMGroupSettingActivity.class, open).setup().get();
		Adapter cells = ((GridView) settings.findViewById(R.id.im_group_setting_GridView_list)).getAdapter();
		// The grid lists the members in order, followed by an "add" cell and a "remove" cell.
		assertEquals(Arrays.asList(ME, LISI, ZHAO, "add", "remove"),
				Arrays.asList(cells.getItem(0), cells.getItem(1), cells.getItem(2), cells.getItem(3), cells.getItem(4)));

		settings.findViewById(R.id.im_group_setting_Layout_uninstalled_client_member).performClick();
		UnInstalledClientMemListActivity without = next(settings, UnInstalledClientMemListActivity.class).get();
		ListView list = (ListView) without.findViewById(R.id.im_uninstalled_client_mem_list_LV);
		// The list of members without the client fills in the background; ZHAO is expected to be
		// its only row.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(ZHAO, ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.im_uninstalled_client_mem_listitem_mobile)).getText().toString());
	}

	@Test
	public void theSettingsAddAndRemoveAMember() {
		String id = newGroupFromTheMessagesTab().getIntent().getStringExtra("data");
		ActivityController<IMGroupSettingActivity> screen = Robolectric.buildActivity(IMGroupSettingActivity.class,
				new Intent().putExtra("onconid", id)).setup();
		IMGroupSettingActivity settings = screen.get();
		GridView grid = (GridView) settings.findViewById(R.id.im_group_setting_GridView_list);
		// The second-to-last cell is "add", which opens the contact picker.
		tap(grid, grid.getAdapter().getCount() - 2);
		ContactMsgCenterActivity pick = next(settings, ContactMsgCenterActivity.class).get();
		ListView people = (ListView) pick.findViewById(R.id.contact_msg_center_LV);
		tap(people, rowStarting(people.getAdapter(), "Sun Qi"));
		pick.findViewById(R.id.common_title_TV_right).performClick();
		waitFor(pick::isFinishing);
		// The toast's text is "InviteSuccess", written here as two joined strings.
		assertEquals("Invite" + "Success", toast());
		// Pausing and resuming the screen makes it reload its members; 6 is four members plus the
		// two action cells.
		screen.pause().resume();
		waitFor(() -> grid.getAdapter().getCount() == 6);
		assertEquals(Arrays.asList(ME, LISI, ZHAO, "13800000005"), onTheServer(id).getAllMembers());

		// The last cell, "remove", is tapped first, and then the cell at position 2, which is
		// ZHAO, the third member.
		tap(grid, grid.getAdapter().getCount() - 1);
		tap(grid, 2);
		waitFor(() -> !onTheServer(id).getMembers().contains(ZHAO));
		// 5 is the three remaining members plus the two action cells.
		waitFor(() -> grid.getAdapter().getCount() == 5);
		assertEquals(Arrays.asList(ME, LISI, "13800000005"), ImData.getInstance().getGroupInfoByGroupId(id).getAllMembers());
	}

	@Test
	public void theSettingsRenameTheGroupAndCatchAnEmptyOrSameNameAndTheNameLasts() {
		String id = newGroupFromTheMessagesTab().getIntent().getStringExtra("data");
		IMGroupSettingActivity settings = Robolectric.buildActivity(IMGroupSettingActivity.class,
				new Intent().putExtra("onconid", id)).setup().get();
		settings.findViewById(R.id.im_group_setting_Layout_changename).performClick();
		Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
		IMGroupChangeNameActivity rename = Robolectric.buildActivity(IMGroupChangeNameActivity.class, ask).setup().get();
		EditText name = (EditText) rename.findViewById(R.id.im_changename_EditText_text);
		String old = name.getText().toString();
		// Whitespace alone counts as an empty name.
		name.setText("  ");
		rename.findViewById(R.id.common_title_TV_right).performClick();
		assertEquals("Please enter the group name", toast());
		// Submitting the name the screen started with is refused as unchanged.
		name.setText(old);
		rename.findViewById(R.id.common_title_TV_right).performClick();
		assertEquals("The group name has not changed", toast());

		// a name wider than the row (the test's text is a pixel a character)
		String crew = String.join(" ", Collections.nCopies(5, "Lighthouse Haulage Coastal Night Shift Drivers and Mechanics Coordination"));
		// The long name is five copies joined with spaces, far wider than the settings row.
		name.setText(crew);
		rename.findViewById(R.id.common_title_TV_right).performClick();
		// The latest toast text is the failure message, so a refusal shows why.
		assertTrue(toast(), rename.isFinishing());
		// The rename screen's real result is passed back to settings, unlike the faked one in the
		// re-login test.
		shadowOf(settings).receiveResult(ask, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		assertEquals("The group has been renamed", toast());
		TextView shown = (TextView) settings.findViewById(R.id.im_group_setting_TextView_changename);
		assertEquals(crew, shown.getText().toString());
		assertEquals(crew, ImData.getInstance().getGroupInfoByGroupId(id).getName());
		shadowOf(Looper.getMainLooper()).idle(); // the name stays right of its label, on one line
		View label = settings.findViewById(R.id.im_group_setting_TextView_namelabel);
		// The label ends at or before the point where the name begins, and the name keeps to a
		// single line.
		assertTrue(label.getRight() <= shown.getLeft());
		assertEquals(1, shown.getLayout().getLineCount());

		main = LoginSteps.loginToMain(); // a new IM login syncs the groups from the server's rooms
		// Waits until the new login's sync has put the group back in the local store.
		waitFor(() -> ImData.getInstance().getGroupInfoByGroupId(id) != null);
		IMGroupListActivity groups = myGroups();
		ListView list = (ListView) groups.findViewById(R.id.im_group_list_LV);
		assertEquals(crew, shown(list, groupRow(list, id), R.id.search_group_item_name));
		tap(list, groupRow(list, id));
		IMGroupMessageListActivity chat = next(groups, IMGroupMessageListActivity.class).get();
		// The chat's title shows the full long name.
		assertEquals(crew, ((TextView) chat.findViewById(R.id.common_title_TV_center)).getText().toString());
	}

	@Test
	public void aSearchedGroupIsShownAndAskedToJoinAndAnEmptySearchIsCaught() {
		SearchGroupActivity search = fromTheAddPage(R.id.add_join_group, SearchGroupActivity.class);
		// An empty search shows a toast and starts no result screen.
		search.findViewById(R.id.join_group_searchBtn).performClick();
		assertEquals("Please enter a group name or number", toast());
		assertNull(shadowOf(search).getNextStartedActivity());

		((EditText) search.findViewById(R.id.join_group_searchEdit)).setText("haul");
		search.findViewById(R.id.join_group_searchBtn).performClick();
		SearchGroupResultActivity results = next(search, SearchGroupResultActivity.class).get();
		// The result list sits inside an ElasticScrollView and is reached through its listView
		// field.
		ListView found = ((ElasticScrollView) results.findViewById(R.id.search_group_result_LV)).listView;
		// The results load in the background; the first hit is the group owned by LISI, with id
		// 100002.
		waitFor(() -> found.getAdapter().getCount() > 0);
		tap(found, 0);
		GroupInfoActivity info = next(results, GroupInfoActivity.class).get();
		assertEquals("Long Haul Drivers", ((TextView) info.findViewById(R.id.group_info_name)).getText().toString());
		assertEquals(LISI, ((TextView) info.findViewById(R.id.group_info_master_name)).getText().toString());
		assertEquals("Routes, stops and road news", ((TextView) info.findViewById(R.id.group_info_desc_name)).getText().toString());
		TextView join = (TextView) info.findViewById(R.id.group_info_join_TV);
		assertEquals("Join the group", join.getText().toString());

		join.performClick();
		JoinGroupActivity form = next(info, JoinGroupActivity.class).get();
		assertEquals("100002", ((TextView) form.findViewById(R.id.join_group_groudID)).getText().toString());
		((EditText) form.findViewById(R.id.join_group_msg)).setText("I drive the night route");
		form.findViewById(R.id.common_title_TV_right).performClick();
		// Sending the request finishes the form; the toast confirms it went to the owner.
		waitFor(form::isFinishing);
		assertEquals("Your request has been sent to the group owner", toast());
	}
}
