package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import com.ralreno.chewutong.R;

/**
 * The contacts tab's add page: join a group (search for it), create a group, or add a contact
 * to the phone's address book.
 */
public class AddContactActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.add_join_group:
			startActivity(new Intent(this, SearchGroupActivity.class));
			break;
		case R.id.add_create_group:
			startActivity(new Intent(this, CreateGroupActivity.class));
			break;
		case R.id.add_local_contact:
			// The phone's own contact editor; without one there is nothing to open.
			try {
				startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
			} catch (Exception e) {
				toastToMessage(R.string.devices_error);
			}
			break;
		}
	}
}
