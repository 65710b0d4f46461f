/*
 * Lets the user type a theme and hands it back to the calling screen. The right title button puts
 * the text under "theme" with RESULT_OK and finishes; the left one finishes without setting a
 * result.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.widget.TitleView;

public class ShareAddThemeActivity extends BaseActivity {
	private TitleView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_add_theme);
		title=(TitleView)findViewById(R.id.add_theme_centre_title);
		theme_et=(EditText)findViewById(R.id.add_theme_et);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.common_title_TV_right:
			Intent in=new Intent(this,SpeakImageActivity.class);
			Bundle b=new Bundle();
			b.putString("theme", theme_et.getText().toString());
			in.putExtras(b);
			// The intent only carries the result data back to the caller; setResult does not start
			// SpeakImageActivity.
			setResult(RESULT_OK, in);
			finish();
			break;
		}
	}
	
	private EditText theme_et;
}
