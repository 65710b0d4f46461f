/*
 * Handles its own touches. When a second finger comes down it records the finger span and the
 * current scale, then sets the scale from the ratio of the new span to that start. One finger
 * moves the view by raw screen deltas. It always returns true, so it keeps getting the whole
 * gesture.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The picture of the full-size viewer: two fingers zoom it (half to four times), one finger moves
 * it.
 */
public class TouchView extends ImageView {
	private float lastX, lastY, startSpan, startScale = 1f;

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static float span(MotionEvent e) {
		float dx = e.getX(0) - e.getX(1), dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because moving the view shifts its own coordinates.
			lastX = e.getRawX();
			lastY = e.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startSpan = span(e);
			startScale = getScaleX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (e.getPointerCount() > 1 && startSpan > 0) {
				// Example: a start scale of 1 and a span going from 100 to 300 gives 3; a span of
				// 500 would give 5, which is clamped to 4.
				float scale = Math.max(0.5f, Math.min(4f, startScale * span(e) / startSpan));
				setScaleX(scale);
				setScaleY(scale);
			} else if (e.getPointerCount() == 1) {
				// After a finger lifts, lastX is NaN, so the first one-finger move only re-bases
				// and the picture does not jump.
				if (!Float.isNaN(lastX)) {
					setTranslationX(getTranslationX() + e.getRawX() - lastX);
					setTranslationY(getTranslationY() + e.getRawY() - lastY);
				}
				lastX = e.getRawX();
				lastY = e.getRawY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// A zero span stops zooming until the next second finger comes down.
			startSpan = 0;
			lastX = Float.NaN;
			break;
		}
		return true;
	}
}
