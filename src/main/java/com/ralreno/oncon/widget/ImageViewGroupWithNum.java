/*
 * Composite widget showing a background image, four image slots, a count badge and a name label,
 * all resolved once in the constructor so every setter relies on it having run first. Callers fill
 * slots with setIv, which wraps each image in a state list that darkens it while pressed. setNoti
 * drives the badge's visibility, size, background and text from a numeric string. setNormal and
 * setGray switch all five images and the name between full and dimmed opacity.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class ImageViewGroupWithNum extends LinearLayout {

    /**
     * Holds exactly four slots, so setIv only accepts indices 0 to 3; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public ImageView[] ivs;
    private ImageView bg;
    public Context mContext;

    public TextView noti;
    public TextView name;

    public ImageViewGroupWithNum(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.widget_ivgroup_with_num, this);
        bg = (ImageView)findViewById(R.id.bg);

        ivs = new ImageView[4];
        ivs[0] = (ImageView)findViewById(R.id.iv1);
        ivs[1] = (ImageView)findViewById(R.id.iv2);
        ivs[2] = (ImageView)findViewById(R.id.iv3);
        ivs[3] = (ImageView)findViewById(R.id.iv4);
        noti = (TextView)findViewById(R.id.noti);
        name = (TextView)findViewById(R.id.name);
    }

    /**
     * The bitmap goes through createSLD, so the slot shows a darker copy of it while pressed and
     * the plain bitmap otherwise.
     */
    public void setIv(int index, Bitmap bm){
        ivs[index].setImageDrawable(createSLD(mContext, new BitmapDrawable(getResources(), bm)));
    }

    public void setIv(int index, int res){
        ivs[index].setImageDrawable(createSLD(mContext, getResources().getDrawable(res)));
    }

    public void setName(String n){
        name.setText(n);
    }

    /**
     * Parses n as an int; a null or non-numeric string throws NumberFormatException, which is
     * logged, and the badge keeps its previous state. Example: "7" gives a 30x30 dp badge on
     * ic_numbg_0 showing "7", "42" gives 36x30 dp on ic_numbg_1, and "250" gives 40x30 dp showing
     * "99+". Zero or negative hides the badge without touching its text.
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
                    // These params replace whatever the layout file gave the badge, so the
                    // top-right anchoring rules must be re-added on every call. RelativeLayout
                    // params assume the badge's parent is a RelativeLayout.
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
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                ImageUtil.convertDipToPx(mContext, 40),
                                ImageUtil.convertDipToPx(mContext, 30));
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        noti.setLayoutParams(lp);
                    }
                }

                // Below 100 the original string is shown, so "+5" or "05" appears exactly as
                // passed, not as the parsed value.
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
        ivs[0].setAlpha(255);
        ivs[1].setAlpha(255);
        ivs[2].setAlpha(255);
        ivs[3].setAlpha(255);
        bg.setAlpha(255);
        name.setTextColor(Color.BLACK);
    }

    /**
     * Alpha 100 out of 255 dims every image, and the name colour's alpha byte 0x64 is the same
     * 100, so text and images fade equally.
     */
    public void setGray(){
        ivs[0].setAlpha(100);
        ivs[1].setAlpha(100);
        ivs[2].setAlpha(100);
        ivs[3].setAlpha(100);
        bg.setAlpha(100);
        name.setTextColor(Color.parseColor("#64000000"));
    }

    public void hideName(){
        name.setVisibility(View.INVISIBLE);
    }

    public void showName(){
        name.setVisibility(View.VISIBLE);
    }

    /**
     * The pressed entry is d drawn through a paint with alpha 64 over a dark grey.
     * StateListDrawable uses the first entry that matches, so pressed-and-enabled must come before
     * plain enabled. The empty state set matches any state, so it is the fallback, for example
     * when the view is disabled.
     */
    private StateListDrawable createSLD(Context context, Drawable d){
        StateListDrawable bg = new StateListDrawable();
        Paint paint = new Paint();
        paint.setColor(Color.argb(64, 34, 34, 34));

        Drawable normal = d;
        Drawable pressed = ImageUtil.createDrawable(d,paint);
        bg.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
        bg.addState(View.ENABLED_STATE_SET, normal);
        bg.addState(View.EMPTY_STATE_SET, normal);
        return bg;
    }
}
