/*
 * Shows a tabbed, paged list of apps. onCreate builds the list with a footer button, then loadTabs
 * gathers the app classes on a worker thread and showTabs turns them into tab views and selects
 * the first. Each tab selection or footer click calls loadPage, which queries on a worker thread
 * and posts the result through mHandler to showPage on the UI thread. The apps list is shared with
 * the adapter and is changed only in showPage and updateStatusBtn; current and page record which
 * tab and page it holds, so answers for a tab no longer selected are dropped.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.adapter.MoreAppAdapter;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.net.NetInterface;
import com.ralreno.oncon.net.NetInterfaceStatusDataStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * The app store: tabs for the recommended apps, the ranking and each app class; each tab lists its
 * apps page by page, from the server, or from the stored lists when the server does not answer.
 */
public class MoreAppActivity extends BaseActivity {
	/**
	 * Page size sent both to the server and to the stored query; a page of exactly this many apps
	 * keeps the footer button visible, since more may follow.
	 */
	public static final int COUNT = 10;
	/**
	 * Matched in onActivityResult to take back the status the detail screen changed.
	 */
	private static final int REQUEST_DETAIL = 1;

	/** One list of the store, as the server and all_app name it. */
	static class Tab {
		/**
		 * Query keys passed to getAllApp and all_app. The recommend and ranking tabs leave
		 * classname and classlevel empty and set sortfields, while class tabs set classname and
		 * classlevel "1" and leave sortfields empty.
		 */
		String label, classname, classlevel, sortfields;

		Tab(String label, String classname, String classlevel, String sortfields) {
			this.label = label;
			this.classname = classname;
			this.classlevel = classlevel;
			this.sortfields = sortfields;
		}
	}

	/**
	 * Filled once in showTabs; the recommend tab is always its first entry.
	 */
	private final List<Tab> tabs = new ArrayList<Tab>();
	/**
	 * Backing list handed to MoreAppAdapter, so each clear or add must be followed by
	 * notifyDataSetChanged.
	 */
	private final ArrayList<PersonAppData> apps = new ArrayList<PersonAppData>();
	private Tab current;
	private int page;
	private AllAppHelper allAppHelper;
	private MoreAppAdapter adapter;
	private LinearLayout tabBar;
	private TextView empty;
	private Button nextBatch;
	/**
	 * Created on the UI thread, so runnables posted from the worker threads run there.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreapp_list);
		allAppHelper = new AllAppHelper(AccountData.getInstance().getUsername());
		tabBar = (LinearLayout) findViewById(R.id.moreapp_tabs);
		empty = (TextView) findViewById(R.id.moreapp_empty);
		ListView list = (ListView) findViewById(R.id.moreapp_list);
		nextBatch = new Button(this);
		nextBatch.setText(R.string.moreapp_download_nextbatch);
		// Stays disabled until a first page is shown, so no later page can be asked for before a
		// tab is selected.
		nextBatch.setEnabled(false);
		nextBatch.setOnClickListener(this);
		// The footer takes the position after the last app, which is why onItemClick checks the
		// position against apps.size().
		list.addFooterView(nextBatch);
		adapter = new MoreAppAdapter(this, apps);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click on the footer row, at position apps.size(), is ignored here; the
				// button's own listener handles it.
				if (position < apps.size()) {
					Intent intent = new Intent(MoreAppActivity.this, MoreAppDetailActivity.class);
					// The detail screen returns its changed copy under the same "data" key.
					intent.putExtra("data", apps.get(position));
					startActivityForResult(intent, REQUEST_DETAIL);
				}
			}
		});
		loadTabs();
	}

	/** The classes come from the stored list, or from the server when none are stored. */
	private void loadTabs() {
		// Database and network calls run off the UI thread; only showTabs, posted back, touches
		// views.
		new Thread() {
			public void run() {
				List<AppClassData> classes = allAppHelper.findAppClass();
				if (classes == null || classes.isEmpty()) {
					NetInterfaceStatusDataStruct ns = new NetInterface(MyApplication.getInstance()).getAppClass();
					// On any status other than "0", classes stays null or empty, and only the two
					// fixed tabs are built.
					if ("0".equals(ns.getStatus()) && ns.getObj() != null) {
						classes = (List<AppClassData>) ns.getObj();
						for (AppClassData c : classes) {
							allAppHelper.addAppClass(c);
						}
					}
				}
				final List<AppClassData> found = classes;
				mHandler.post(new Runnable() {
					public void run() {
						showTabs(found);
					}
				});
			}
		}.start();
	}

	/**
	 * Builds the fixed recommend and ranking tabs, then one tab per class, each view tagged with
	 * its Tab. For example, two classes give four tabs, and the recommend tab loads first.
	 */
	private void showTabs(List<AppClassData> classes) {
		tabs.add(new Tab(getString(R.string.moreapp_recommend), "", "", "recommend"));
		tabs.add(new Tab(getString(R.string.moreapp_ranking), "", "", "priority"));
		if (classes != null) {
			for (AppClassData c : classes) {
				tabs.add(new Tab(c.name, c.name, "1", ""));
			}
		}
		for (int i = 0; i < tabs.size(); i++) {
			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.moreapp_tab, tabBar, false);
			tv.setText(tabs.get(i).label);
			tv.setTag(tabs.get(i));
			tv.setOnClickListener(this);
			tabBar.addView(tv);
		}
		// tabs holds at least the two fixed tabs here, so index 0 exists.
		selectTab(tabs.get(0));
	}

	private void selectTab(Tab tab) {
		current = tab;
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			// Compared by identity, because each view's tag is the very Tab it was built from.
			tabBar.getChildAt(i).setSelected(tabBar.getChildAt(i).getTag() == tab);
		}
		// Always restarts at page 0, so going back to a tab reloads it from the top.
		loadPage(tab, 0);
	}

	/** Asks the server for one page of the tab's list and keeps it; without an answer, reads the stored page. */
	private void loadPage(final Tab tab, final int start_page) {
		// Blocks further footer clicks until this page is shown.
		nextBatch.setEnabled(false);
		// Read before the worker starts and captured as finals for it.
		final String enter_code = StringUtils.repNull(MyApplication.getInstance().mPreferencesMan.getEnterCode());
		final String empid = StringUtils.repNull(MyApplication.getInstance().mPreferencesMan.getEmpId());
		final String mobile = AccountData.getInstance().getBindphonenumber();
		new Thread() {
			public void run() {
				NetInterfaceStatusDataStruct ns = new NetInterface(MyApplication.getInstance()).getAllApp(enter_code,
						empid, mobile, tab.classname, tab.classlevel, tab.sortfields, start_page, COUNT);
				ArrayList<PersonAppData> got;
				if ("0".equals(ns.getStatus())) {
					got = (ArrayList<PersonAppData>) ns.getObj();
					// A successful first page replaces the stored list for this tab; later pages
					// are appended to it.
					if (start_page == 0) {
						allAppHelper.delApp(tab.classname, tab.classlevel, tab.sortfields);
					}
					for (PersonAppData d : got) {
						allAppHelper.addApp(tab.classname, tab.classlevel, tab.sortfields, d);
					}
				} else {
					// The offline fallback reads the same start_page and COUNT from the stored
					// list.
					got = allAppHelper.findAllApp(start_page, COUNT, tab.classname, tab.classlevel, tab.sortfields);
				}
				final ArrayList<PersonAppData> pageApps = got;
				mHandler.post(new Runnable() {
					public void run() {
						showPage(tab, start_page, pageApps);
					}
				});
			}
		}.start();
	}

	private void showPage(Tab tab, int start_page, ArrayList<PersonAppData> pageApps) {
		// The user may have switched tabs while this page loaded, so an answer for another tab is
		// dropped.
		if (tab != current) {
			return;
		}
		// Page 0 replaces the list; a later page that comes back empty only shows a toast and
		// keeps what is already listed.
		if (start_page == 0) {
			apps.clear();
		} else if (pageApps == null || pageApps.isEmpty()) {
			toastToMessage(R.string.moreapp_no_data);
		}
		if (pageApps != null) {
			apps.addAll(pageApps);
		}
		// The next footer click asks for page + 1. An empty page still sets page, but the footer
		// is then hidden.
		page = start_page;
		nextBatch.setEnabled(true);
		// For example, with COUNT 10 a page of 10 apps keeps the footer, while a page of 7, or a
		// null page, hides it.
		nextBatch.setVisibility(pageApps != null && pageApps.size() == COUNT ? View.VISIBLE : View.GONE);
		empty.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/** An app's status changed (type: "0" ordered, "2" installed); every entry of that app shows it. */
	public void updateStatusBtn(PersonAppData data, String type) {
		// Matches by app_id, so every entry of the same app gets the new install_status; type is
		// not read.
		for (PersonAppData d : apps) {
			if (d.app_id.equals(data.app_id)) {
				d.install_status = data.install_status;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen sets RESULT_OK only after a successful order or install.
		if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK && data != null) {
			updateStatusBtn((PersonAppData) data.getSerializableExtra("data"), null);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The footer asks for the next page of the current tab; tab views are recognised by their
		// Tab tag.
		if (v == nextBatch) {
			loadPage(current, page + 1);
		} else if (v.getTag() instanceof Tab) {
			selectTab((Tab) v.getTag());
		}
	}
}
