package com.ralreno.oncon.app.im.ui.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.googlecode.fenravia.IlbcRecorder;
import com.ralreno.chewutong.R;

/**
 * The microphone shown while a voice message records: the level of the recorder fills the
 * microphone from below, and the seconds recorded so far show under it.
 */
public class IlbcAmplitudeView extends View {
	private static final long FRAME_MS = 100;
	private IlbcRecorder mRecorder;
	private final Drawable background, level;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Runnable tick = new Runnable() {
		public void run() {
			invalidate();
			if (getVisibility() == VISIBLE) {
				postDelayed(this, FRAME_MS);
			}
		}
	};

	public IlbcAmplitudeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		background = context.getResources().getDrawable(R.drawable.mic_bg);
		level = context.getResources().getDrawable(R.drawable.mic_fg);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	public void setIlbcRecorder(IlbcRecorder recorder) {
		mRecorder = recorder;
	}

	public void show() {
		setVisibility(VISIBLE);
		removeCallbacks(tick);
		post(tick);
	}

	public void hide() {
		removeCallbacks(tick);
		setVisibility(GONE);
	}

	/** The part of the microphone filled for an amplitude in decibels (0 dB empty, 90 dB full). */
	static float fill(float db) {
		return Math.max(0f, Math.min(1f, db / 90f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight() * 4 / 5;
		background.setBounds(0, 0, w, h);
		background.draw(canvas);
		if (mRecorder != null) {
			int top = (int) (h * (1 - fill(mRecorder.getRecordAmplitude())));
			canvas.save();
			canvas.clipRect(new Rect(0, top, w, h));
			level.setBounds(0, 0, w, h);
			level.draw(canvas);
			canvas.restore();
			canvas.drawText(mRecorder.getRecordDuration() / 1000 + "\"", w / 2f, getHeight() - textPaint.descent(), textPaint);
		}
	}
}
