/*
 * Asks the server through NetInterfaceWithUI.isinstalledQuery about the group passed as "groupId".
 * The reply is moved to the UI thread, then one row per returned mobile is added to a
 * SimpleAdapter list, named from the local contacts.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.net.NetInterfaceStatusDataStruct;
import com.ralreno.oncon.net.NetInterfaceWithUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The members of the group "groupId" who have no client installed, by name and mobile, as the
 * server's installed-client query lists them.
 */
public class UnInstalledClientMemListActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Backing data of the SimpleAdapter; rows are added to it in place, then the adapter is
	 * notified.
	 */
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_im_uninstalled_client_mem_list);
		listView = (ListView) findViewById(R.id.im_uninstalled_client_mem_list_LV);
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.app_im_uninstalled_client_mem_listitem,
				new String[] { "name", "mobile" }, new int[] { R.id.im_uninstalled_client_mem_listitem_name,
						R.id.im_uninstalled_client_mem_listitem_mobile }));
		new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {
			@Override
			public void finish(final NetInterfaceStatusDataStruct niStatusData) {
				// The listener may be called off the UI thread, and the adapter's data must only
				// change on it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						show(niStatusData);
					}
				});
			}
		}).isinstalledQuery(getIntent().getStringExtra("groupId"));
	}

	@SuppressWarnings("unchecked")
	private void show(NetInterfaceStatusDataStruct niStatusData) {
		// "0" is the only status taken as success; any other status shows the fail toast and adds
		// no rows.
		if (!"0".equals(niStatusData.getStatus())) {
			toastToMessage(R.string.fail);
			return;
		}
		// The reply object is read as a list of mobile numbers; a null list leaves the screen
		// empty without a toast.
		List<String> mobiles = (List<String>) niStatusData.getObj();
		ContactController contacts = new ContactController(this);
		if (mobiles != null) {
			for (String mobile : mobiles) {
				Map<String, String> row = new HashMap<String, String>();
				// The display name comes from the local contacts by mobile number.
				row.put("name", contacts.findNameByMobile(mobile));
				row.put("mobile", mobile);
				rows.add(row);
			}
		}
		((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		}
	}
}
