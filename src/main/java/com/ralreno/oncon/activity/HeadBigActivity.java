package com.ralreno.oncon.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.data.HeadBitmapData;

/**
 * Shows the head picture of the mobile in the "data" extra over the whole screen; a tap closes it.
 */
public class HeadBigActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head_big);
		ImageView iv = (ImageView) findViewById(R.id.head_big_iv);
		Bitmap head = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(getIntent().getStringExtra("data"));
		if (head == null) {
			iv.setImageResource(R.drawable.qmen);
		} else {
			iv.setImageBitmap(head);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.head_big_iv) {
			finish();
			overridePendingTransition(0, R.anim.slide_out_left_top);
		}
	}
}
