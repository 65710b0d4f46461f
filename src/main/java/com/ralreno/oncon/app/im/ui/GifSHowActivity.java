/*
 * Builds its view in code: a half-transparent frame with a square face view centred in it. It
 * looks up the face named by the extra in the account's face store and shows it, or a default
 * image. Any tap on the frame closes the screen.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.adapter.GridViewFaceAdapter;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.widget.GifStaticImageView;

/**
 * A tapped face shown large (extra "mResID": the face's name without extension); a tap closes it.
 */
public class GifSHowActivity extends BaseActivity {
	GifStaticImageView faceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundResource(R.color.half_transparent);
		faceView = new GifStaticImageView(this);
		// Converts 200dp to pixels by the screen density, e.g. 400 px at density 2.0.
		int size = (int) (200 * getResources().getDisplayMetrics().density);
		root.addView(faceView, new FrameLayout.LayoutParams(size, size, android.view.Gravity.CENTER));
		root.setOnClickListener(this);
		setContentView(root);
		String name = getIntent().getStringExtra("mResID");
		// A missing extra or an unknown name falls back to the default image instead of failing.
		GifFaceData face = name == null ? null
				: FaceHelper.getInstance(AccountData.getInstance().getUsername()).findImageByImageName(name);
		if (face != null) {
			GridViewFaceAdapter.showFace(this, face, faceView);
		} else {
			faceView.setImageResource(R.drawable.default_image);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
