package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;

/**
 * The screens' title bar: a left button, the title and a right button (ids common_title_TV_left,
 * common_title_TV_center, common_title_TV_right), set from the layout's leftValue, centerValue,
 * rightValue, leftImageSrc and rightImageSrc. A button with neither text nor picture is hidden.
 * Clicks on the buttons go to the screen when it is a View.OnClickListener.
 */
public class TitleView extends RelativeLayout {

    private final TextView center;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_title, this);
        center = (TextView) findViewById(R.id.common_title_TV_center);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleViewAttrs);
        center.setText(a.getString(R.styleable.TitleViewAttrs_centerValue));
        initButton(R.id.common_title_TV_left, a.getString(R.styleable.TitleViewAttrs_leftValue),
                a.getDrawable(R.styleable.TitleViewAttrs_leftImageSrc));
        initButton(R.id.common_title_TV_right, a.getString(R.styleable.TitleViewAttrs_rightValue),
                a.getDrawable(R.styleable.TitleViewAttrs_rightImageSrc));
        a.recycle();
    }

    private void initButton(int id, String text, Drawable image) {
        TextView button = (TextView) findViewById(id);
        button.setText(text);
        if (image != null) {
            button.setBackgroundDrawable(image);
        }
        button.setVisibility(text == null && image == null ? View.INVISIBLE : View.VISIBLE);
        if (getContext() instanceof View.OnClickListener) {
            button.setOnClickListener((View.OnClickListener) getContext());
        }
    }

    public void setTitle(String title) {
        center.setText(title);
    }
}
