/*
 * Shows a picture full screen on black with a seconds counter that counts down once a second; at
 * zero the screen closes. The tick runnable and finish share secondsLeft. finish stops the tick,
 * deletes a received picture's file, and returns the seconds left with the message position.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppMessage;

import java.io.File;
import java.util.ArrayList;

/**
 * A picture that burns after reading (extras "filepath", "fileid", "times" [0, seconds],
 * "sendmessage" the message's source type, "position"): shown for its seconds, counted down; a
 * received one is deleted once seen. The result gives the seconds left ("secondtime") for the
 * message at "position".
 */
public class SnapImageShowActivity extends BaseActivity {
	/**
	 * Taken from times.get(1); it is 0 when times is missing or has fewer than two entries, and
	 * then no countdown starts.
	 */
	private int secondsLeft;
	private boolean received;
	private String filePath;
	TextView countdown;
	private final Handler handler = new Handler();
	/**
	 * Each run takes off one second, then either closes the screen at 0 or shows the new value and
	 * runs again a second later. For example, 3 shows 2, then 1, then finishes.
	 */
	private final Runnable tick = new Runnable() {
		public void run() {
			secondsLeft--;
			if (secondsLeft <= 0) {
				finish();
			} else {
				countdown.setText(String.valueOf(secondsLeft));
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		filePath = intent.getStringExtra("filepath");
		ArrayList<Integer> times = intent.getIntegerArrayListExtra("times");
		secondsLeft = times != null && times.size() > 1 ? times.get(1) : 0;
		// True only when the extra equals RECEIVE_MESSAGE's ordinal; a missing extra gives -1, so
		// false.
		received = intent.getIntExtra("sendmessage", -1) == SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal();

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xFF000000);
		ImageView image = new ImageView(this);
		image.setImageBitmap(BitmapFactory.decodeFile(filePath));
		root.addView(image, new FrameLayout.LayoutParams(-1, -1));
		countdown = new TextView(this);
		countdown.setTextColor(0xFFFFFFFF);
		countdown.setTextSize(24);
		root.addView(countdown, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
		setContentView(root);
		if (secondsLeft > 0) {
			countdown.setText(String.valueOf(secondsLeft));
			handler.postDelayed(tick, 1000);
		}
	}

	@Override
	public void finish() {
		// Stops the countdown, so it cannot call finish a second time.
		handler.removeCallbacks(tick);
		if (received && filePath != null) {
			// A received picture counts as used up, so 0 seconds are returned whatever was left.
			secondsLeft = 0;
			new File(filePath).delete();
		}
		Intent result = new Intent();
		// Math.max keeps the returned seconds from going below 0.
		result.putExtra("secondtime", Math.max(0, secondsLeft));
		result.putExtra("position", getIntent().getIntExtra("position", 0));
		setResult(RESULT_OK, result);
		super.finish();
	}
}
