/*
 * Clips all of ImageView's own drawing to a rounded rectangle the size of the view. The radii are
 * read once, when the view is built.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.chewutong.R;

/**
 * An image with rounded corners; the corner radii come from roundWidth and roundHeight (5dp
 * each unless the layout says otherwise).
 */
public class RoundAngleImageView extends ImageView {

    private float roundWidth;
    private float roundHeight;
    private final Path clip = new Path();
    private final RectF rect = new RectF();

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundAngleImageView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // The default is 5 dp in pixels, so on a density-2.0 screen it is 10 px. Without
        // attributes, as in the code-only constructor, both radii keep this default.
        float dflt = 5 * context.getResources().getDisplayMetrics().density;
        roundWidth = dflt;
        roundHeight = dflt;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, dflt);
            roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, dflt);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clip.reset();
        // roundWidth is the corner's horizontal radius and roundHeight its vertical one, so
        // unequal values give elliptical corners.
        clip.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
        // The save and restore pair limits the clip to this draw, so later drawing on the same
        // canvas is not clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
