/*
 * Single-image version of the badge widget: one image, a count badge and a name label, resolved in
 * the constructor. setIv wraps the image so that a grayscale copy shows while pressed, whereas
 * setIvBtn sets a resource with no pressed variant. setNoti sizes and fills the badge from a
 * numeric string. setNormal and setGray change only the image's opacity and the name colour.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.ImageUtil;

public class ImageViewWithNum extends LinearLayout {

    public ImageView iv;
    public Context mContext;

    public TextView noti;
    public TextView name;

    public ImageViewWithNum(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.widget_iv_with_num, this);
        iv = (ImageView)findViewById(R.id.iv);
        noti = (TextView)findViewById(R.id.noti);
        name = (TextView)findViewById(R.id.name);
    }

    public void setIv(Bitmap bm){
        iv.setImageDrawable(createSLD(mContext, new BitmapDrawable(getResources(), bm)));
    }

    public void setIv(int res){
        iv.setImageDrawable(createSLD(mContext, getResources().getDrawable(res)));
    }

    /**
     * Unlike setIv, this sets the resource directly, so whatever states the resource itself
     * defines apply and createSLD's grayscale pressed copy is not added.
     */
    public void setIvBtn(int res){
        iv.setImageResource(res);
    }

    public void setName(String n){
        name.setText(n);
    }

    /**
     * A null or unparsable string is caught and logged, leaving the badge as it was. Counts of 0
     * or less hide it. Counts of 1 to 9 use a 30 dp wide ic_numbg_0 badge, 10 to 99 a 36 dp wide
     * ic_numbg_1 badge, and 100 or more a 40 dp wide badge with the text capped at "99+".
     */
    public void setNoti(String n){
        try {
            int num = Integer.parseInt(n);
            if(num <= 0){
                noti.setVisibility(View.GONE);
            }else{
                noti.setVisibility(View.VISIBLE);
                if(num < 10){
                    noti.setBackgroundResource(R.drawable.ic_numbg_0);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ImageUtil.convertDipToPx(mContext, 30),
                            ImageUtil.convertDipToPx(mContext, 30));
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    noti.setLayoutParams(lp);
                }else{
                    noti.setBackgroundResource(R.drawable.ic_numbg_1);
                    if(num < 100){
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                ImageUtil.convertDipToPx(mContext, 36),
                                ImageUtil.convertDipToPx(mContext, 30));
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        noti.setLayoutParams(lp);
                    }else{
                        // The badge height stays 30 dp in all three branches; only the width grows
                        // to fit up to three characters.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                ImageUtil.convertDipToPx(mContext, 40),
                                ImageUtil.convertDipToPx(mContext, 30));
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        noti.setLayoutParams(lp);
                    }
                }

                if(num < 100) {
                    noti.setText(n);
                }else{
                    noti.setText("99+");
                }
            }

        }catch (Exception e){
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
    }

    public void setNormal(){
        iv.setAlpha(255);
        name.setTextColor(Color.BLACK);
    }

    /**
     * Unlike the group widget, there is no background image here, so only the image and the name
     * fade.
     */
    public void setGray(){
        iv.setAlpha(100);
        name.setTextColor(Color.parseColor("#64000000"));
    }

    public void hideName(){
        name.setVisibility(View.INVISIBLE);
    }

    public void showName(){
        name.setVisibility(View.VISIBLE);
    }

    /**
     * Setting the saturation to 0 turns the colour matrix into a grayscale filter, so the pressed
     * entry is a grayscale copy of d rather than a darkened one. Entry order matters because the
     * first match wins: pressed-and-enabled first, enabled next, and the empty set as a catch-all.
     */
    private StateListDrawable createSLD(Context context, Drawable d){
        StateListDrawable bg = new StateListDrawable();
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);

        Drawable normal = d;
        Drawable pressed = ImageUtil.createDrawable(d,paint);
        bg.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
        bg.addState(View.ENABLED_STATE_SET, normal);
        bg.addState(View.EMPTY_STATE_SET, normal);
        return bg;
    }
}
