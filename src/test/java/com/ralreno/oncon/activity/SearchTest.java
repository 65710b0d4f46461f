/*
 * Tests the search on the messages and contacts tabs, whose results mix organisation members with
 * the phone's contacts. phoneBook installs one phone contact before each test. The contacts tab
 * comes from ContactsTest.syncedTab, and the messages tab is built after it, so both search a
 * synced organisation. search types a word and taps the button, and speak feeds words through the
 * voice dialog. names renders each row to read its shown name, and tapFirst clicks row 0 and
 * returns the intent that the tap started.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.PhoneContacts;
import com.ralreno.oncon.adapter.CategoryAdapter;
import com.ralreno.oncon.app.im.ui.IMListActivity;
import com.ralreno.oncon.data.MemberData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The search of the messages and contacts tabs: the organisation's members and the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void phoneBook() {
		// One name and number pair, which shows up in both tabs' results as a phone contact.
		PhoneContacts.install(new String[] { "Sunny Park", "13900000011" });
	}

	/** The contacts tab after login, the organisation synced. */
	private static OrganizationActivity contactsTab() {
		return ContactsTest.syncedTab();
	}

	private static IMListActivity messagesTab() {
		// The returned screen is ignored; the call is made for its login and sync.
		contactsTab();
		return Robolectric.buildActivity(IMListActivity.class).setup().get();
	}

	private static void search(Activity screen, String word) {
		((EditText) screen.findViewById(R.id.search_word)).setText(word);
		screen.findViewById(R.id.search_button).performClick();
	}

	/** Says the words into the voice button's dialog. */
	private static void speak(Activity screen, String words) {
		screen.findViewById(R.id.voice_button).performClick();
		// The latest dialog is taken to be the voice dialog. Its view is an EditText that stands
		// in for the recognised speech.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(words);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted work, so the field and the results are updated
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names the list's rows show. */
	private static List<String> names(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convert view makes the adapter build a fresh row, whose name view is then
			// read.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.search_name)).getText().toString());
		}
		return names;
	}

	private static Intent tapFirst(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		// A click on position 0 with a null view and id 0. The screen's item listener decides
		// which screen to start.
		list.performItemClick(null, 0, 0);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void theMessagesTabFindsAndAnEmptySearchGoesBack() {
		IMListActivity messages = messagesTab();
		search(messages, "li");
		// "li" matches both names regardless of case: "Li Si" by its start and "Zhao Liu" inside
		// "Liu".
		assertEquals(Arrays.asList("Li Si", "Zhao Liu"), names(messages, R.id.search_lv));
		assertTrue(messages.findViewById(R.id.search_lv).isShown() && !messages.findViewById(R.id.im_thread_list__list).isShown());
		search(messages, "nobody");
		assertEquals(0, names(messages, R.id.search_lv).size());
		// A blank word brings the thread list back, so the word is trimmed before searching.
		search(messages, " ");
		assertTrue(messages.findViewById(R.id.im_thread_list__list).isShown() && !messages.findViewById(R.id.search_lv).isShown());
	}

	@Test
	public void theContactsTabFindsAndBackGoesBack() {
		OrganizationActivity contacts = contactsTab();
		search(contacts, "sun");
		// "sun" matches one member and the phone contact, and the member is listed first.
		assertEquals(Arrays.asList("Sun Qi", "Sunny Park"), names(contacts, R.id.org_listview));
		search(contacts, "nobody");
		assertEquals(0, names(contacts, R.id.org_listview).size());
		// The back key restores the category list and clears the search field.
		contacts.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(((ListView) contacts.findViewById(R.id.org_listview)).getAdapter() instanceof CategoryAdapter);
		assertEquals("", ((EditText) contacts.findViewById(R.id.search_word)).getText().toString());
	}

	@Test
	public void aSpokenSearchFillsTheFieldAndSearches() {
		OrganizationActivity contacts = contactsTab();
		speak(contacts, "Zhao");
		assertEquals("Zhao", ((EditText) contacts.findViewById(R.id.search_word)).getText().toString());
		assertEquals(Arrays.asList("Zhao Liu"), names(contacts, R.id.org_listview));
		IMListActivity messages = Robolectric.buildActivity(IMListActivity.class).setup().get();
		speak(messages, "Sunny");
		assertEquals(Arrays.asList("Sunny Park"), names(messages, R.id.search_lv));
	}

	@Test
	public void aResultOpensAsItsKind() {
		OrganizationActivity contacts = contactsTab();
		search(contacts, "Zhao");
		Intent detail = tapFirst(contacts, R.id.org_listview);
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A member opens contact details with the member as a serializable extra. A phone contact
		// opens friend details with only its number.
		assertEquals("Zhao Liu", ((MemberData) detail.getSerializableExtra("memberToDetail")).getName());
		IMListActivity messages = Robolectric.buildActivity(IMListActivity.class).setup().get();
		search(messages, "Sunny");
		Intent friend = tapFirst(messages, R.id.search_lv);
		assertEquals(FriendDetailActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals("13900000011", friend.getStringExtra("mobile"));
	}
}
