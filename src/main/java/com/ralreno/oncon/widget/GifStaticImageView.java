package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a face (expression picture) as a still picture: a bundled drawable or the face file
 * fetched for it.
 */
public class GifStaticImageView extends ImageView {

	public GifStaticImageView(Context context) {
		super(context);
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public GifStaticImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
