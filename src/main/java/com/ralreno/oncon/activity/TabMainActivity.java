package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ralreno.chewutong.R;

/** The main screen after login: one tab per top-level screen. */
public class TabMainActivity extends TabBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);
		// one line per top-level screen (fleet, messages, contacts, apps, more) that is in the build
	}

	/** Adds the tab that shows screen, labelled and drawn with the given resources. */
	void addTab(String tag, int label, int icon, Class<?> screen) {
		TabHost host = getTabHost();
		host.addTab(host.newTabSpec(tag).setIndicator(getString(label), getResources().getDrawable(icon))
				.setContent(new Intent(this, screen)));
	}
}
