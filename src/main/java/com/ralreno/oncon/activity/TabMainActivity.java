package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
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

	/** Adds the tab that shows screen, labelled and drawn with the given resources. */
	void addTab(String tag, int label, int icon, Class<?> screen) {
		TabHost host = getTabHost();
		host.addTab(host.newTabSpec(tag).setIndicator(getString(label), getResources().getDrawable(icon))
				.setContent(new Intent(this, screen)));
	}
}
