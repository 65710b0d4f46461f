/*
 * Robolectric tests that drive the login flow through LoginSteps against the stub server and
 * follow where control goes by reading each screen's next started intent from its shadow. The
 * helpers read results from Robolectric's records rather than from the screens. toast reads the
 * latest toast's own text view, and alerts counts the dialogs shown so far. Tab hosts do not start
 * their embedded screens here, so tabScreen pulls a tab's content intent and each test builds that
 * screen itself. Shown dialogs stay recorded for the whole test, so alert counts taken across
 * repeated logins in one test add up.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.LoginSteps;
import com.ralreno.oncon.activity.chewutong.CarFleetActivity;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AccountDataStruct;
import com.ralreno.oncon.data.db.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The start: login screen, login against the stub server, its refusals, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Reads the text view of the toast's custom layout. If no toast has been shown yet,
	 * getLatestToast gives null and this throws.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.info_toast_text)).getText().toString();
	}

	@Test
	public void theLauncherIsTheLoginScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// Takes the package manager's launcher intent rather than naming LoginActivity, so the
		// assertion proves the login screen is the app's entry point and not just a screen that
		// can be built.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LoginActivity login = (LoginActivity) Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(login.findViewById(R.id.login_ES_username).isShown());
		assertTrue(login.findViewById(R.id.login_ET_password).isShown());
	}

	@Test
	public void aGoodAccountReachesTheMainTabsWithItsDataStored() {
		LoginActivity login = LoginSteps.login(LoginSteps.USER, LoginSteps.PASSWORD);
		// getNextStartedActivity consumes the recorded intent, so it is read only once here.
		assertEquals(TabMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The account must land in three places: the in-memory AccountData, the preferences and
		// the database. findAll().get(0) assumes the account table started empty, so its first row
		// is this login.
		AccountData acc = AccountData.getInstance();
		assertEquals("zhangsan", acc.getUsername());
		assertEquals("C001", acc.getCorpNo());
		assertEquals("13800000001", acc.getBindphonenumber());
		assertEquals("13800000001", MyApplication.getInstance().mPreferencesMan.getBindPhoneNumber());
		AccountDataStruct stored = new AccountHelper().findAll().get(0);
		assertEquals("zhangsan", stored.getUsername());
		assertEquals("13800000001", stored.getBindphonenumber());
		assertEquals("zhangsan", new AccountHelper().findRecentLogin().get(0).getUsername());
	}

	@Test
	public void aWrongPasswordShowsTheServersRefusal() {
		LoginActivity login = LoginSteps.login(LoginSteps.USER, "wrong");
		assertEquals("Wrong account or password", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// A refused login leaves the username as the empty string, not null.
		assertEquals("", AccountData.getInstance().getUsername());
	}

	@Test
	public void anEmptyFieldIsCaughtBeforeAnyCall() {
		// A whitespace-only account counts as empty, so it is trimmed before the check. Each toast
		// is read right after its own attempt, because toast() only sees the latest one.
		assertNull(shadowOf(LoginSteps.login("  ", "x")).getNextStartedActivity());
		assertEquals("Please enter the account", toast());
		assertNull(shadowOf(LoginSteps.login(LoginSteps.USER, "")).getNextStartedActivity());
		assertEquals("Please enter the password", toast());
	}

	@Test
	public void logOutReturnsToTheLoginScreenWithTheSessionEnded() {
		LoginSteps.loginToMain();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_changeaccount).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("", AccountData.getInstance().getUsername());
		assertEquals("zhangsan", ((TextView) login.findViewById(R.id.login_ES_username)).getText().toString());
	}

	@Test
	public void anAccountWithNoAppsLogsInToAnEmptyAppsTab() {
		// wangwu's corporation has no apps (stubs/server/data/apps.json)
		Intent screen = tabScreen(LoginSteps.login("wangwu", "ww112233"), "appcenter");
		// set once my apps are fetched and stored without an exception
		LoginSteps.waitFor(() -> !"".equals(MyApplication.getInstance().mPreferencesMan.getFreshAppTime()));
		AppCenterActivity apps = Robolectric.buildActivity(AppCenterActivity.class, screen).setup().get();
		ExpandableListAdapter list = ((ExpandableListView) apps.findViewById(R.id.app_center_ELV)).getExpandableListAdapter();
		assertEquals(1, list.getGroupCount()); // one row: the store's entry alone
		// A null convert view and parent make the adapter build a new group view. That view is a
		// GridView, and its adapter holds the row's cells. With no apps, its one cell is the
		// store-entry string.
		ListAdapter row = ((GridView) list.getGroupView(0, false, null, null)).getAdapter();
		assertEquals(1, row.getCount());
		assertEquals(apps.getString(R.string.app_centre_enter_store), row.getItem(0));
	}

	@Test
	public void eachRefusedIMLoginIsAlertedOnceOnTheFleetTabAndSentBackToLogin() {
		// Three rounds with an account whose IM login is refused. Dialogs from earlier rounds stay
		// in the shown list, so after round i the count must be exactly i, which means one alert
		// per refusal and none repeated.
		for (int i = 1; i <= 3; i++) {
			// zhaoliu's IM account holds another password (stubs/server/data/users.json)
			LoginActivity login = LoginSteps.login("zhaoliu", "zl778899", false);
			// Error code 401 is already set before the fleet tab is built, so the alert must come
			// from the tab reacting to a refusal it finds on opening.
			LoginSteps.waitFor(() -> OnconIMCore.getInstance().getmConnectionErrorCode() == 401); // refused before the tabs open
			BaseActivity fleet = fleetTab(login);
			// The lambda needs an effectively final copy, because i changes on each round.
			final int refusals = i;
			LoginSteps.waitFor(() -> alerts() == refusals);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(fleet.getString(R.string.im_conn_stat_auth_fail_msg), shadowOf(alert).getMessage().toString());
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// peekNextStartedActivity waits without consuming the intent, so
			// getNextStartedActivity below still returns it.
			LoginSteps.waitFor(() -> shadowOf(fleet).peekNextStartedActivity() != null);
			Intent next = shadowOf(fleet).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
			Robolectric.buildActivity(LoginActivity.class, next).setup();
			// Once the login screen is built from that intent, the username is empty again.
			assertEquals("", AccountData.getInstance().getUsername());
			assertEquals(i, alerts());
		}
		// A good login afterwards must not raise a fourth alert.
		fleetTab(LoginSteps.login(LoginSteps.USER, LoginSteps.PASSWORD));
		assertEquals(3, alerts());
	}

	/** The screen that opens first after a login: the fleet tab. */
	private static BaseActivity fleetTab(LoginActivity login) {
		return Robolectric.buildActivity(CarFleetActivity.class, tabScreen(login, "car")).setup().get();
	}

	/** Opens the main tabs that the login started; a tab's screen starts from its intent (Robolectric does not run a tab's embedded activity). */
	private static Intent tabScreen(LoginActivity login, String tag) {
		// Consumes the login's next started intent, so it can be called only once per login.
		TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		TabHost.TabSpec tab = shadowOf(main.getTabHost()).getSpecByTag(tag);
		// The tab spec's shadow holds the intent that the tab would start. Shadow.extract is
		// needed to reach it.
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tab)).getContentAsIntent();
	}

	private static long alerts() {
		// ProgressDialog extends AlertDialog, so it is filtered out and only message alerts are
		// counted.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)).count();
	}
}
