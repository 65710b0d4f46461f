package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.chewutong.CarFleetActivity;
import com.ralreno.oncon.app.im.ui.IMListActivity;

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
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.setting_changeaccount, Menu.NONE, R.string.logout);
		return true;
	}

	/** Log out: back to the launcher (the login screen), which ends the session. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.setting_changeaccount) return super.onOptionsItemSelected(item);
		Intent login = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(login.putExtra("logout", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
		return true;
	}

	/** Adds the tab that shows screen, labelled and drawn with the given resources. */
	void addTab(String tag, int label, int icon, Class<?> screen) {
		TabHost host = getTabHost();
		host.addTab(host.newTabSpec(tag).setIndicator(getString(label), getResources().getDrawable(icon))
				.setContent(new Intent(this, screen)));
	}
}
