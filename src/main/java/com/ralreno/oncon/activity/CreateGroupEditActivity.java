/*
 * Shows the finished-creation screen for the group whose ID arrives in the "groupID" extra,
 * offering to invite members or to close.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;

public class CreateGroupEditActivity extends BaseActivity {
	
	private String groupID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.create_group_finished);
	        initView();
	        groupID = getIntent().getStringExtra("groupID");
	}

	private void initView() {
		
	}
	
	private void onAddMember() {
		Intent intent = new Intent(this, ContactMsgCenterActivity.class);
		// Forwards the ID under the lowercase key "groupid", not the "groupID" key this screen
		// reads, together with launch value 1.
		intent.putExtra("launch", 1);
		intent.putExtra("groupid", groupID);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.invite_member_op:
			onAddMember();
			break;
		case R.id.create_group_finished_op:
			finish();
			break;
		}
	}
}
