package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;

/**
 * Asks for a group's place: a city and a place name. Both given, they go back to the caller
 * under "city" and "name" with result code RESULT_LOC (CreateGroupActivity's 10087).
 */
public class LocInfoActivity extends BaseActivity {

	public static final int RESULT_LOC = 10087;

	private EditText cityView;
	private EditText nameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loc_info);
		cityView = (EditText) findViewById(R.id.locInfo_city);
		nameView = (EditText) findViewById(R.id.locInfo_name);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.common_title_TV_right:
			String city = cityView.getText().toString().trim();
			String name = nameView.getText().toString().trim();
			if (StringUtils.isNull(city) || StringUtils.isNull(name)) {
				toastToMessage(R.string.please_enter_grouploc);
				break;
			}
			Intent data = new Intent();
			data.putExtra("city", city);
			data.putExtra("name", name);
			setResult(RESULT_LOC, data);
			finish();
			break;
		default:
			break;
		}
	}
}
