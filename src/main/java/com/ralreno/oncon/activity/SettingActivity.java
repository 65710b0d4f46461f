/*
 * Shows the account's storage use and handles the settings buttons. onCreate builds one text from
 * StorageController: the total and unused space, then one line per sub-area with its used space.
 * onClick closes the screen, opens About, or, for change account, starts the launcher activity
 * with a "logout" extra in a cleared task and finishes.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.controller.StorageController;
import com.ralreno.oncon.data.StorageData;
import com.ralreno.oncon.data.StorageSubData;

/**
 * Settings, opened from the more tab: the account's storage use, the way to About, and change
 * account (log out: back to the launcher, the login screen, which ends the session).
 */
public class SettingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		StorageController controller = new StorageController();
		StorageData data = controller.getStorageData();
		StringBuilder sb = new StringBuilder(getString(R.string.total_storage,
				controller.computeSpace(data.space_total), controller.computeSpace(data.space_unused)));
		// For example, two sub-areas add two lines of the form "name: size" below the totals.
		for (StorageSubData sub : data.subs) {
			sb.append('\n').append(sub.name).append(": ").append(controller.computeSpace(sub.space_used));
		}
		((TextView) findViewById(R.id.setting_storage)).setText(sb);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.setting_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.setting_changeaccount:
			Intent login = getPackageManager().getLaunchIntentForPackage(getPackageName());
			// CLEAR_TASK with NEW_TASK removes every screen of the task, so back cannot return to
			// the signed-in screens.
			startActivity(login.putExtra("logout", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
			break;
		}
	}
}
