/*
 * Drives the apps centre through Robolectric after a real login. Each test starts from the apps
 * tab's screen, built from the intent the tab host keeps, with a connected Wi-Fi network reported
 * as active. Helpers read the expandable list back as strings (entries), find laid-out grid rows
 * by packed position (row) and tap tiles, store tabs and status buttons, letting the main looper
 * run after each tap. Tests that change the account's apps on the server undo the change or check
 * it through NetInterface, and waitFor polls while background calls finish.
 */
package com.ralreno.oncon.activity;

import static com.ralreno.oncon.LoginSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.js.JSApi;
import com.ralreno.oncon.adapter.MoreAppAdapter;
import com.ralreno.oncon.LoginSteps;
import com.ralreno.oncon.app.im.ui.ChatSteps;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.AccountController;
import com.ralreno.oncon.controller.AppController;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MenuData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppGroupData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.net.NetIF_PublicAccount;
import com.ralreno.oncon.net.NetInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The apps tab after login (zhangsan's apps in stubs/server/data/apps.json), the store, web apps, public accounts. */
@RunWith(RobolectricTestRunner.class)
public class AppCentreTest {
	/**
	 * The first folder as entries() renders it: the group name followed by its apps' names in
	 * List.toString form.
	 */
	private static final String DAILY = "Daily[Fleet news, Mileage report, Road book]";
	private AppCenterActivity apps;
	private ExpandableListView elv;

	@Before
	public void openTheAppsTab() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports an active, connected Wi-Fi network; the JS bridge test later expects
		// "network_type:wifi" because of it.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Robolectric's tab host keeps each tab's intent; the apps tab's screen is started from it
		TabHost.TabSpec tab = shadowOf(LoginSteps.loginToMain().getTabHost()).getSpecByTag("appcenter");
		// The tab's intent is held only by the shadow, hence the extract; the screen then runs as
		// an activity of its own, not inside the tab host.
		Intent screen = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tab)).getContentAsIntent();
		apps = Robolectric.buildActivity(AppCenterActivity.class, screen).setup().get();
		elv = (ExpandableListView) apps.findViewById(R.id.app_center_ELV);
		waitFor(() -> entries().contains(DAILY)); // the login fetches my apps in the background
	}

	/** My apps as the list holds them: apps by name, folders as name[apps], the store entry by its text. */
	private List<String> entries() {
		List<String> out = new ArrayList<String>();
		ExpandableListAdapter a = elv.getExpandableListAdapter();
		// The null check covers the time before the adapter is set, when entries() returns an
		// empty list and waitFor keeps polling.
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			// Each group view is a GridView whose adapter holds that row's tiles: folders, single
			// apps, or a plain string for the store entry; any other item type makes the String
			// cast throw.
			ListAdapter row = ((GridView) a.getGroupView(g, false, null, elv)).getAdapter();
			for (int i = 0; i < row.getCount(); i++) {
				Object o = row.getItem(i);
				if (o instanceof PersonAppGroupData) {
					List<String> names = new ArrayList<String>();
					for (PersonAppData d : ((PersonAppGroupData) o).subApps) names.add(d.app_name);
					// Adding a List to a String uses its toString, so a folder reads as
					// "Daily[Fleet news, Mileage report, Road book]".
					out.add(((PersonAppGroupData) o).app_class2_name + names);
				} else {
					out.add(o instanceof PersonAppData ? ((PersonAppData) o).app_name : (String) o);
				}
			}
		}
		return out;
	}

	/** The laid-out row of a group (child -1) or of an open folder's child. */
	private GridView row(int group, int child) {
		// Idles first so that a group opened or closed by the last click is laid out before its
		// view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		// getChildAt counts only the visible children, so the flat position is shifted by the
		// first visible one; a row scrolled out of view gives null.
		return (GridView) elv.getChildAt(elv.getFlatListPosition(packed) - elv.getFirstVisiblePosition());
	}

	private static void click(GridView grid, int pos) {
		// The position also serves as the id; the tile must be laid out, or getChildAt gives null.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String label(View tile) {
		return ((TextView) tile.findViewById(R.id.name)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static List<String> appNames(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only PersonAppData items count, so any header or footer item the adapter reports is
			// left out.
			if (list.getAdapter().getItem(i) instanceof PersonAppData) out.add(((PersonAppData) list.getAdapter().getItem(i)).app_name);
		}
		return out;
	}

	/** Opens the store from its entry, the last one of my apps. */
	private MoreAppActivity openStore() {
		// The store entry is the last entry, and it is found assuming four tiles in every grid row
		// but the last: with 10 entries, last is 9, which is row 2 (9 / 4), column 1 (9 % 4).
		int last = entries().size() - 1;
		click(row(last / 4, -1), last % 4);
		Intent store = nextStarted();
		assertEquals(MoreAppActivity.class.getName(), store.getComponent().getClassName());
		MoreAppActivity shop = Robolectric.buildActivity(MoreAppActivity.class, store).setup().get();
		ListView list = (ListView) shop.findViewById(R.id.moreapp_list);
		// The store loads its first class in the background; waiting for any app keeps later taps
		// off an empty list.
		waitFor(() -> appNames(list).size() > 0);
		return shop;
	}

	/** Shows a tab's list; one of its apps tells when it is in. */
	private static ListView showClass(MoreAppActivity shop, int tab, String oneOfItsApps) {
		((LinearLayout) shop.findViewById(R.id.moreapp_tabs)).getChildAt(tab).performClick();
		ListView list = (ListView) shop.findViewById(R.id.moreapp_list);
		// Tabs are the children of moreapp_tabs in order, so tab is an index; the named app must
		// belong to that class, or the wait fails after 20 seconds.
		waitFor(() -> appNames(list).contains(oneOfItsApps));
		return list;
	}

	private static Button statusButton(ListView list, int position) {
		// Builds a fresh row view from the adapter rather than reading an on-screen child, so rows
		// not laid out can be checked too.
		return (Button) list.getAdapter().getView(position, null, list).findViewById(R.id.moreapp_status_btn);
	}

	@Test
	public void myAppsAreListedByGroupAndAFolderOpensUnderItsRow() {
		List<String> e = entries();
		assertEquals(Arrays.asList(DAILY, "Office[Sign in, Company notice]"), e.subList(0, 2));
		assertEquals("App store", e.get(e.size() - 1));
		assertEquals("Ralreno Logistics", text(apps, R.id.appcentre_org_name));
		assertEquals("Daily", label(row(0, -1).getChildAt(0)));
		click(row(0, -1), 0);
		assertEquals(1, elv.getExpandableListAdapter().getChildrenCount(0));
		GridView folder = row(0, 0);
		assertEquals(3, folder.getChildCount());
		assertEquals("Road book", label(folder.getChildAt(2)));
		click(row(0, -1), 0); // a second tap closes it
		assertEquals(0, elv.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void theStoreListsEachClassPageByPage() {
		MoreAppActivity shop = openStore();
		LinearLayout tabs = (LinearLayout) shop.findViewById(R.id.moreapp_tabs);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) labels.add(((TextView) tabs.getChildAt(i)).getText().toString());
		// Tab index 2 is "Fleet", the index the store tests pass to showClass.
		assertEquals(Arrays.asList("Recommended", "Ranking", "Fleet", "Office", "Life"), labels);
		ListView list = showClass(shop, 2, "Fuel card");
		// The first page holds 10 apps; the adapter's last view is the next-page button, which
		// follows them.
		assertEquals(10, appNames(list).size());
		assertEquals("Open", statusButton(list, 0).getText().toString()); // in my apps
		assertEquals("Free", statusButton(list, 3).getText().toString()); // Fuel card, not ordered
		Button next = (Button) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		// The second page adds the last two apps, and with no page left the button is hidden.
		waitFor(() -> appNames(list).size() == 12);
		assertEquals(Arrays.asList("Car wash", "Navigator"), appNames(list).subList(10, 12));
		assertEquals(View.GONE, next.getVisibility());
		// the store reads my member entry for the apps it opens
		((MoreAppAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).initEnterInfo();
	}

	@Test
	public void anAppsDetailComesFromTheServer() {
		MoreAppActivity shop = openStore();
		ListView list = showClass(shop, 0, "Fleet news");
		// Item 0 of the Recommended tab is Fleet news.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MoreAppDetailActivity detail = Robolectric.buildActivity(MoreAppDetailActivity.class,
				shadowOf(shop).getNextStartedActivity()).setup().get();
		// The description arrives from the server after setup, hence the wait before the other
		// fields are read.
		waitFor(() -> text(detail, R.id.moreapp_detail_desc).startsWith("Daily news"));
		assertEquals("Fleet news", text(detail, R.id.moreapp_detail_name));
		assertEquals("Version 1.0 · Size 12KB · By Ralreno", text(detail, R.id.moreapp_detail_info));
		assertEquals("Free", text(detail, R.id.moreapp_detail_price));
		assertEquals("Open", text(detail, R.id.moreapp_detail_status_btn));
	}

	@Test
	public void anOrderedNativeAppIsDownloadedForTheInstallerAndItsButtonComesBack() {
		MoreAppActivity shop = openStore();
		ListView list = showClass(shop, 2, "Fuel card");
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> appNames(list).contains("Navigator"));
		int at = appNames(list).indexOf("Navigator");
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		Intent open = shadowOf(shop).getNextStartedActivity();
		PersonAppData navigator = (PersonAppData) open.getSerializableExtra("data");
		// The changed object is put back into the intent below, so the detail screen starts from
		// status "1".
		navigator.install_status = "1"; // ordered, not on the device yet
		MoreAppDetailActivity detail = Robolectric.buildActivity(MoreAppDetailActivity.class,
				open.putExtra("data", navigator)).setup().get();
		Button status = (Button) detail.findViewById(R.id.moreapp_detail_status_btn);
		status.performClick();
		// The button reads "Pause" while the download runs, then goes back to "Download" once the
		// installer is started with the APK MIME type.
		assertEquals("Pause", status.getText().toString());
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(detail).getNextStartedActivity().getType());
		assertEquals("Download", status.getText().toString());
	}

	@Test
	public void anOrderedAppJoinsMyApps() {
		ListView list = showClass(openStore(), 2, "Fuel card");
		// Position 6 must be Toll fees for the status button taken next to belong to it.
		assertEquals("Toll fees", appNames(list).get(6));
		Button order = statusButton(list, 6);
		order.performClick();
		// Ordering adds the app to my apps in the background; the same button then reads "Open".
		waitFor(() -> entries().contains("Toll fees"));
		assertEquals("Open", order.getText().toString());
		AccountData acc = AccountData.getInstance();
		// Undoes the order through the same server call the app uses, so the account's apps are
		// back as they were.
		new NetInterface(apps).delPersonalApp("E1001", "1001", acc.getBindphonenumber(), "toll"); // as it was
	}

	@Test
	public void aLongPressDeletesAnAppFromMyAppsAndTheServer() {
		String mobile = AccountData.getInstance().getBindphonenumber();
		// Orders Car wash on the server, then fetches my apps again so that the list picks it up.
		new NetInterface(apps).orderOrInstall("E1001", "1001", mobile, "carwash", "web", "0");
		AccountController.getPersonApp(AccountData.getInstance().getUsername(), mobile, "E1001", "1001");
		waitFor(() -> entries().contains("Car wash"));
		int at = entries().indexOf("Car wash");
		GridView grid = row(at / 4, -1);
		// Calls the long-click listener directly with the tile, its column and id; the confirm
		// dialog it opens is then accepted with its positive button.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(at % 4), at % 4, at % 4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !entries().contains("Car wash"));
		// The server's own list must no longer hold carwash, so the delete reached the server and
		// not only the screen.
		for (Object d : (List<?>) new NetInterface(apps).getPerApp("E1001", "1001", mobile).getObj()) {
			assertFalse("carwash".equals(((PersonAppData) d).app_id));
		}
	}

	@Test
	public void anAppNoticeOverImShowsOnItsFolderUntilTheAppIsOpened() throws Exception {
		XMPPConnection server = ChatSteps.peer(); // an app server's notice to the logged-in account
		// The notice carries type=13, appid fleetnews and num=3, with fields split by "|||"; num
		// becomes the badge count.
		ChatSteps.say(server, ChatSteps.EXT + "|||type=13|||appid=fleetnews|||num=3|||text=New notice");
		// The badge on the Daily folder's tile shows once the notice has been received and stored.
		waitFor(() -> row(0, -1).getChildAt(0).findViewById(R.id.noti).getVisibility() == View.VISIBLE);
		server.disconnect();
		TextView badge = (TextView) row(0, -1).getChildAt(0).findViewById(R.id.noti);
		assertEquals("3", badge.getText().toString());
		click(row(0, -1), 0);
		// Tile 0 of the opened folder is Fleet news.
		click(row(0, 0), 0); // Fleet news opens and its notice goes
		assertEquals(WebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(View.GONE, row(0, -1).getChildAt(0).findViewById(R.id.noti).getVisibility());
		// The stored notices are cleared, not only hidden.
		assertTrue(new AppController(apps).getAppNoti().isEmpty());
	}

	@Test
	public void aWebAppOpensInTheAppsWebViewWithItsJsApi() throws Exception {
		click(row(0, -1), 0);
		click(row(0, 0), 1); // Mileage report
		Intent web = nextStarted();
		// The app's URL carries the account's bound mobile as a query parameter.
		assertTrue(web.getStringExtra("url").endsWith("/apps/web/mileage.html?mobile=13800000001"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		WebView view = (WebView) page.findViewById(R.id.webview_ui);
		assertEquals(web.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
		assertEquals("Mileage report", text(page, R.id.common_title_TV_center));
		// Robolectric loads no page, so onPageFinished is called by hand; the client then injects
		// the bridge script through loadUrl.
		shadowOf(view).getWebViewClient().onPageFinished(view, web.getStringExtra("url"));
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("window.YixinJSBridge = {")); // the page's bridge
		// the page calls in on the web view's bridge thread; the answer is loaded on the UI thread
		Thread bridge = new Thread(() -> ((JSApi) shadowOf(view).getJavascriptInterface("JSApi"))
				.deal("{\"__msg_type\":\"call\",\"__callback_id\":\"cb1\",\"func\":\"getNetworkType\"}"));
		bridge.start();
		bridge.join();
		// Right after the call the answer is only posted to the main looper, so the last loaded
		// URL is still the bridge script.
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("window.YixinJSBridge = {"));
		shadowOf(Looper.getMainLooper()).idle();
		String js = shadowOf(view).getLastLoadedUrl();
		String call = "javascript:YixinJSBridge._handleMessageFromYixin(";
		assertTrue(js.startsWith(call));
		// Drops the call prefix and the last two characters that close the call, which leaves the
		// JSON argument.
		JSONObject answer = new JSONObject(js.substring(call.length(), js.length() - 2));
		assertEquals("callback", answer.getString("__msg_type"));
		assertEquals("cb1", answer.getString("__callback_id"));
		// The network type reflects the Wi-Fi set up before the test.
		assertEquals("network_type:wifi", answer.getJSONObject("__params").getString("err_msg"));
	}

	@Test
	public void aPublicAccountsMenuIsRead() {
		NetIF_PublicAccount netIF = new NetIF_PublicAccount(MyApplication.getInstance());
		// The account's public accounts come back as a list in the result's object; here it holds
		// one.
		List<?> mine = (List<?>) netIF.public_account_get().getObj();
		assertEquals(1, mine.size());
		assertEquals("Fleet service", ((PublicAccountData) mine.get(0)).name);
		PublicAccountData account = (PublicAccountData) netIF.public_account_menuquery("pa_fleet").getObj();
		assertEquals(2, account.menus.size());
		MenuData services = account.menus.get(0);
		assertEquals("Services", services.name);
		assertEquals("view", services.subMenus.get(0).type);
		assertTrue(services.subMenus.get(0).url.endsWith("/apps/web/garages.html"));
		assertEquals("WARNINGS", services.subMenus.get(1).key);
		assertEquals("CONTACT", account.menus.get(1).key);
		// An account without a menu gives a null object, not an empty menu list.
		assertNull(netIF.public_account_menuquery("pa_news").getObj()); // no menu
	}

	@Test
	public void anAppWithoutALoadAddressShowsTheParameterError() {
		click(row(0, -1), 0);
		ShadowToast.reset();
		click(row(0, 0), 2); // Road book
		// No screen starts; a toast with its own layout shows the error text instead.
		assertNull(nextStarted());
		assertEquals("Parameter error",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.info_toast_text)).getText().toString());
	}
}
