/*
 * Drives the contacts screens after a real login: the organisation list filled by the sync service
 * that the login starts, the department tree, the phone's address book served by PhoneContacts,
 * search, details, labels, head photos and chat. Before each test the address book is reset to
 * four contacts whose numbers are written in different formats. Screens are followed by tapping
 * list rows (tap) and building the activity each tap started (open), with the started class
 * checked first. waitFor polls where results arrive from background work.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.LoginSteps;
import com.ralreno.oncon.PhoneContacts;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.news.AsyncLabelLoader;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.db.OrgHelper;
import com.ralreno.oncon.service.SynService;
import com.ralreno.oncon.widget.MyLetterListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contacts tab after login: the sync, the organisation, the phone's contacts and the details. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/** The stub's contact server, whose last sync time the account keeps. */
	private static final String SYNC_SERVER = System.getProperty("chewutong.server") + "/contacts/sync~";

	@Before
	public void phoneBook() {
		// Numbers are stored as given, with spaces and dashes, so the list's cleanup can be
		// checked; the insert order differs from the alphabetical order the screen shows.
		PhoneContacts.install(new String[] { "Zoe Adams", "13900000013" }, new String[] { "Li Si", "138 0000 0002" },
				new String[] { "Bob Stone", "139-0000-0012" }, new String[] { "Anna Brown", "13900000011" });
	}

	/** Opens the main screen's contacts tab. */
	private static OrganizationActivity contactsTab(TabMainActivity main) {
		// Reads the tab's intent from the shadow tab spec and builds that screen on its own.
		Intent contacts = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("contacts")).getContentAsIntent();
		assertEquals(OrganizationActivity.class.getName(), contacts.getComponent().getClassName());
		return Robolectric.buildActivity(OrganizationActivity.class, contacts).setup().get();
	}

	/** The contacts tab after login (the sync the login starts is not run). */
	private static OrganizationActivity tab() {
		// The sync the login started stays queued, so the list shows no organisation.
		return contactsTab(LoginSteps.loginToMain());
	}

	/** A friend's detail, opened from the phone's contacts. */
	private static FriendDetailActivity friendDetail(String name) {
		return tap(tap(tab(), R.id.org_listview, "Phone contacts", FriendActivity.class), R.id.friend_LV, name, FriendDetailActivity.class);
	}

	/** The contacts tab, open while the sync that the login started stores the organisation. */
	static OrganizationActivity syncedTab() {
		// The tab is open before the sync runs; the wait ends when the last row is an Orgnization,
		// which shows that the list refreshed with the stored organisation.
		OrganizationActivity tab = tab();
		LoginSteps.syncStartedAtLogin();
		ListView list = (ListView) tab.findViewById(R.id.org_listview);
		LoginSteps.waitFor(() -> list.getAdapter().getItem(list.getAdapter().getCount() - 1) instanceof Orgnization);
		return tab;
	}

	/** Taps the first row of the list whose item is of the given type or equals it, and opens what it starts. */
	private static <T extends Activity> T tap(Activity from, int listId, Object row, Class<T> next) {
		ListView list = (ListView) from.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// A Class matches by type; any other value is compared with name(item), so it must
			// equal the displayed name exactly. Only the first match is tapped.
			if (row instanceof Class ? ((Class<?>) row).isInstance(item) : row.equals(name(item))) {
				// The view passed is null and the position doubles as the id.
				list.performItemClick(null, i, i);
				return open(from, next);
			}
		}
		throw new AssertionError("no row " + row);
	}

	private static <T extends Activity> T open(Activity from, Class<T> next) {
		// If the tap started nothing, the intent is null and the next line throws, so the test
		// fails at that step.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	private static String name(Object item) {
		if (item instanceof DepartmentData) return ((DepartmentData) item).getDeptname();
		if (item instanceof MemberData) return ((MemberData) item).getName();
		if (item instanceof FriendData) return ((FriendData) item).getContactName();
		// String array items compare by their first element.
		if (item instanceof String[]) return ((String[]) item)[0];
		// Any other item, such as a header string, compares by its string form; null gives "null".
		return String.valueOf(item);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void theSyncBringsTheOrganisationIn() {
		OrganizationActivity tab = syncedTab();
		ListView list = (ListView) tab.findViewById(R.id.org_listview);
		int header = 0; // the personal category above it has a row per group and friends kind held
		while (!"Organisations".equals(list.getAdapter().getItem(header))) header++;
		// The organisation row follows the "Organisations" header directly.
		Orgnization org = (Orgnization) list.getAdapter().getItem(header + 1);
		assertEquals("Ralreno Fleet Services", org.getEnter_name());
		assertEquals("4 members", text(list.getAdapter().getView(header + 1, null, list), R.id.textviewCount));
		// A completed sync saves a last-time value that starts with the contact server's address.
		assertTrue(AccountData.getInstance().getLasttime().startsWith(SYNC_SERVER));
	}

	@Test
	public void departmentsTheirMembersAndAMembersDetail() {
		DepartmentActivity deps = tap(syncedTab(), R.id.org_listview, Orgnization.class, DepartmentActivity.class);
		ListView depList = (ListView) deps.findViewById(R.id.dep_listview);
		// Two top-level departments: index 0 is Operations and index 1 is Drivers.
		assertEquals(2, depList.getAdapter().getCount());
		assertEquals("Drivers", name(depList.getAdapter().getItem(1)));
		depList.performItemClick(null, 0, 0); // Operations: one member of its own and the Dispatch department
		// After the tap the list shows Operations' content: first a row for the members directly
		// under it, then its sub-department.
		assertEquals("Members directly under it", text(depList.getAdapter().getView(0, null, depList), R.id.dep_name));
		assertEquals("2 members", text(depList.getAdapter().getView(1, null, depList), R.id.dep_num));
		MemberActivity members = tap(deps, R.id.dep_listview, "Dispatch", MemberActivity.class);
		assertEquals(2, ((ListView) members.findViewById(R.id.mem_listview)).getAdapter().getCount());
		ContactDetailActivity detail = tap(members, R.id.mem_listview, "Zhao Liu", ContactDetailActivity.class);
		// Lets the detail's posted work fill in the fields before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Dispatcher", text(detail, R.id.detail_position));
		assertEquals("Female", text(detail, R.id.detail_sex));
		// The chat-or-invite text is set after background work, hence the wait.
		LoginSteps.waitFor(() -> "Invite".equals(((TextView) detail.findViewById(R.id.per_detail_TV_ChatOrInvite)).getText().toString()));
		assertEquals("Operations", text(detail, R.id.detail_first_tv));
		assertEquals("Dispatch", text(detail, R.id.detail_second_tv));
	}

	@Test
	public void thePhonesContactsWithTheLetterIndex() {
		FriendActivity friends = tap(tab(), R.id.org_listview, "Phone contacts", FriendActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.friend_LV);
		// Sorted by name: Anna Brown first and Zoe Adams last, whatever the insert order.
		assertEquals("Anna Brown", name(list.getAdapter().getItem(0)));
		assertEquals("Zoe Adams", name(list.getAdapter().getItem(3)));
		// Bob Stone's "139-0000-0012" is shown with its dashes removed.
		assertEquals("13900000012", text(list.getAdapter().getView(1, null, list), R.id.friend_item_mobile));
		// Index 2 is Li Si, whose row shows the letter header L.
		assertEquals("L", text(list.getAdapter().getView(2, null, list), R.id.friend_item_alpha));
		MyLetterListView letters = (MyLetterListView) friends.findViewById(R.id.friend_MLLV);
		// The middle of the last of 27 equal slots: for a height of 540 this gives y = 530.
		float zRow = letters.getHeight() * 26.5f / 27; // "#", then A to Z
		// Touching Z moves the list's selection to Zoe Adams at index 3.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, zRow, 0));
		assertEquals(3, list.getSelectedItemPosition());
	}

	@Test
	public void searchTheContactsByNameOrNumber() {
		FriendActivity friends = tap(tab(), R.id.org_listview, "Phone contacts", FriendActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.friend_LV);
		((EditText) friends.findViewById(R.id.friend_ET_search_word)).setText("li");
		friends.findViewById(R.id.friend_IV_search_button).performClick();
		// "li" matches only "Li Si" among the four names, so the name match ignores case.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Li Si", name(list.getAdapter().getItem(0)));
		((EditText) friends.findViewById(R.id.friend_ET_search_word)).setText("13900000012");
		friends.findViewById(R.id.friend_IV_search_button).performClick();
		// A number written with dashes is found by its digits alone.
		assertEquals("Bob Stone", name(list.getAdapter().getItem(0)));
		friends.findViewById(R.id.search_bar_cancel).performClick();
		// Cancel brings back all four contacts.
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void aFriendsDetailWithItsSignatureAndLabels() {
		FriendDetailActivity detail = friendDetail("Li Si");
		// Li Si's labels are stored as the signature under the number without spaces.
		LoginSteps.waitFor(() -> "Night shift,Long haul".equals(text(detail, R.id.labelDetail)));
		assertTrue(detail.findViewById(R.id.labelLayout).isShown());
		assertEquals("Night shift,Long haul", MyApplication.getInstance().mPreferencesMan.getSignature("13800000002"));
		// the user's own labels: add one, then delete it
		AsyncLabelLoader labels = new AsyncLabelLoader(detail);
		// addLabel changes the logged-in account's tag; the loader reads the labels back for the
		// account's own mobile.
		new AccountController(detail).addLabel("Early shift");
		LoginSteps.waitFor(() -> "Early shift".equals(AccountData.getInstance().getTag()));
		assertEquals("Early shift", labels.loadLabelByMobile("13800000001"));
		new AccountController(detail).delLabel("Early shift");
		// Deleting the label empties both the loaded labels and the account's tag.
		LoginSteps.waitFor(() -> "".equals(labels.loadLabelByMobile("13800000001")));
		LoginSteps.waitFor(() -> "".equals(AccountData.getInstance().getTag()));
	}

	@Test
	public void viewAHeadPhotoBig() {
		FriendDetailActivity detail = friendDetail("Li Si");
		ImageView head = (ImageView) detail.findViewById(R.id.detail_headpic);
		// Waits until a loaded bitmap 24 pixels wide replaces whatever was shown first.
		LoginSteps.waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 24);
		detail.findViewById(R.id.detail_headpic).performClick();
		HeadBigActivity big = open(detail, HeadBigActivity.class);
		assertEquals(24, ((BitmapDrawable) ((ImageView) big.findViewById(R.id.head_big_iv)).getDrawable()).getBitmap().getWidth());
		big.findViewById(R.id.head_big_iv).performClick();
		// A tap on the big photo finishes the screen.
		assertTrue(big.isFinishing());
	}

	@Test
	public void startAChatFromAContact() {
		FriendDetailActivity detail = friendDetail("Li Si");
		TextView chat = (TextView) detail.findViewById(R.id.friend_detail_TV_ChatOrInvite);
		// The button reads "Chat" only after background work, hence the wait.
		LoginSteps.waitFor(() -> "Chat".equals(chat.getText().toString()));
		chat.performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(IMMessageListActivity.class.getName(), intent.getComponent().getClassName());
		// The chat is opened with the contact's mobile written without spaces.
		assertEquals("13800000002", intent.getStringExtra("data"));
	}

	@Test
	public void aDepartmentCountsTheMembersOfItsSubDepartments() {
		DepartmentActivity deps = tap(syncedTab(), R.id.org_listview, Orgnization.class, DepartmentActivity.class);
		ListView depList = (ListView) deps.findViewById(R.id.dep_listview);
		assertEquals("3 members", text(depList.getAdapter().getView(0, null, depList), R.id.dep_num)); // Operations: its own and Dispatch's
		assertEquals("1 members", text(depList.getAdapter().getView(1, null, depList), R.id.dep_num)); // Drivers: all in Long Haul
		// Tapping Drivers shows its single sub-department.
		depList.performItemClick(null, 1, 1);
		assertEquals(1, depList.getAdapter().getCount());
		assertEquals("Long Haul", name(depList.getAdapter().getItem(0)));
	}

	@Test
	public void aFailedSyncLeavesTheContactsAsTheyWere() {
		LoginSteps.loginToMain();
		String lasttime = AccountData.getInstance().getLasttime();
		// A wrong password makes the sync the login started fail.
		AccountData.getInstance().setPassword("an old password");
		SynService service = LoginSteps.syncStartedAtLogin();
		// Waits for the service to stop itself before checking that nothing was written.
		LoginSteps.waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(lasttime, AccountData.getInstance().getLasttime());
		// findAll gives null when no organisation has been stored.
		assertNull(new OrgHelper(AccountData.getInstance().getUsername()).findAll());
	}
}
