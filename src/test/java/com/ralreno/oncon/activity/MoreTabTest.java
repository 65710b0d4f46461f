/*
 * Tests of the more tab after a good login. SettingsAboutTest reuses moreTab from here. moreTab
 * logs in, selects the tab by tag and builds MoreActivity directly. The nickname test shows that
 * the screen keeps the locally saved nickname until its saved row has an old update time, and only
 * then shows the server's value. It changes the server's nickname and puts it back in a finally
 * block, so later tests see the same starting name.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.LoginSteps;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.net.NetInterfaceWithUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The more tab after login (account zhangsan of stubs/server/data/users.json). */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	/** Logs in and opens the main tabs' more tab (its screen built as the tab host starts it). */
	static ActivityController<MoreActivity> moreTab() {
		TabMainActivity main = LoginSteps.loginToMain();
		main.getTabHost().setCurrentTabByTag("more");
		// Confirms that the "more" tag was actually selected before the screen is built.
		assertEquals("more", main.getTabHost().getCurrentTabTag());
		return Robolectric.buildActivity(MoreActivity.class).setup();
	}

	private static String nickname(MoreActivity more) {
		return ((TextView) more.findViewById(R.id.nickname_v)).getText().toString();
	}

	@Test
	public void myNicknameIsShownAndAChangeShowsOnceTheSavedOneIsADayOld() {
		ActivityController<MoreActivity> tab = moreTab();
		final MoreActivity more = tab.get();
		assertEquals("13800000001", ((TextView) more.findViewById(R.id.tel_v)).getText().toString());
		// The nickname arrives from the server in the background, so the test polls for it.
		LoginSteps.waitFor(() -> nickname(more).equals("Dispatcher Zhang"));

		// A one-element array lets the callback lambda store the reply. It is reset to null
		// between calls, so each wait sees only its own reply.
		String[] reported = new String[1];
		NetInterfaceWithUI ui = new NetInterfaceWithUI(more, result -> reported[0] = result.getStatus());
		ui.modifyNickName(LoginSteps.USER, ""); // the server refuses an empty nickname
		LoginSteps.waitFor(() -> reported[0] != null);
		// The server reports "1" for a refused change and "0" for an accepted one.
		assertEquals("1", reported[0]);
		reported[0] = null;
		ui.modifyNickName(LoginSteps.USER, "Fleet Chief Zhang");
		LoginSteps.waitFor(() -> reported[0] != null);
		assertEquals("0", reported[0]);
		// A plain NetInterface without UI is used to restore the nickname in the finally block,
		// whatever the assertions did.
		NetInterface net = new NetInterface(MyApplication.getInstance());
		try {
			// Pausing and resuming reloads the screen. The saved row is still fresh, so the old
			// nickname stays even though the server now holds the new one.
			tab.pause().resume();
			assertEquals("Dispatcher Zhang", nickname(more));
			// Backdating the saved row in this user's database makes the next resume fetch the
			// nickname from the server again.
			DatabaseMan.getInstance().getDB(AccountData.getInstance().getUsername())
					.execSQL("update nickname set upd_time = '2000-01-01 08:00:00'");
			tab.pause().resume();
			LoginSteps.waitFor(() -> nickname(more).equals("Fleet Chief Zhang"));
		} finally {
			net.modifyNickName(LoginSteps.USER, "Dispatcher Zhang");
		}
	}

	@Test
	public void myHeadPhotoUploadedShowsOnTheTab() {
		final MoreActivity more = moreTab().get();
		final ImageView head = (ImageView) more.findViewById(R.id.mng_selfinfo_IV_headpic);
		// no photo yet: the default head (qmen)
		assertNotEquals(40, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

		// Using different sizes, 40 by 30, lets both width and height identify the uploaded
		// bitmap.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		new AccountController(more).uploadPhoto(photo);
		LoginSteps.waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 40);
		assertEquals(30, ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight());
	}
}
