/*
 * The main tab screen: five tabs, each showing its own activity, added in the order car, message
 * centre, contacts, app centre and more, with the first shown at start. While the screen exists,
 * it also listens for app message broadcasts, stores each notice and broadcasts that my apps
 * changed.
 */
package com.ralreno.oncon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TabHost;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.Constants;
import com.ralreno.oncon.activity.chewutong.CarFleetActivity;
import com.ralreno.oncon.app.im.ui.IMListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageFormat;
import com.ralreno.oncon.controller.AppController;

/** The main screen after login: one tab per top-level screen. */
public class TabMainActivity extends TabBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);
		addTab("car", R.string.tab_car, R.drawable.home_tab_car, CarFleetActivity.class);
		addTab("msgcenter", R.string.tab_msgcenter, R.drawable.home_tab_msgcenter, IMListActivity.class);
		addTab("contacts", R.string.tab_contacts, R.drawable.home_tab_contacts, OrganizationActivity.class);
		addTab("appcenter", R.string.tab_appcenter, R.drawable.home_tab_appcenter, AppCenterActivity.class);
		addTab("more", R.string.tab_more, R.drawable.home_tab_me, MoreActivity.class);
		// Registered in onCreate and unregistered in onDestroy, so notices are handled only while
		// this screen exists.
		registerReceiver(appMsgReceiver, new IntentFilter(Constants.BROAD_ONCON_APP_MSG));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(appMsgReceiver);
	}

	/** Stores each app notice that comes over IM for its app and refreshes the apps tab. */
	private final BroadcastReceiver appMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("msg");
			// The "appid" field of the parsed message picks the app, and the whole raw message is
			// stored as the notice.
			new AppController(context).addAppNoti(IMMessageFormat.parseExtMsg(msg).get("appid"), msg);
			// Sent after the notice is stored, so listeners read it already saved.
			sendBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
		}
	};

	/** Adds the tab that shows screen, labelled and drawn with the given resources. */
	void addTab(String tag, int label, int icon, Class<?> screen) {
		// The tag names the tab in the host, and the Intent's activity runs inside the tab.
		TabHost host = getTabHost();
		host.addTab(host.newTabSpec(tag).setIndicator(getString(label), getResources().getDrawable(icon))
				.setContent(new Intent(this, screen)));
	}
}
