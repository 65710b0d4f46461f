/*
 * Round-cornered image view that stores a mobile number and a name through setInfo, which also
 * registers the view as its own click listener. A click with an empty mobile returns at once.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralreno.chewutong.R;

public class MsgRoundAngleImageView extends RoundAngleImageView implements View.OnClickListener {
	
	private Context mContext;
	private String mobile;
	private String name;
	
	public MsgRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
    }

	public MsgRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    public MsgRoundAngleImageView(Context context) {
        super(context);
        mContext=context;
    }

    /**
     * Fixes the view at a 50 dp square. The size is converted to pixels by display density
     * (density 2.0 gives 100 px) and used as both minimum and maximum, with the default qmen image
     * stretched by FIT_XY.
     */
    private void init(){
    	float density = mContext.getResources().getDisplayMetrics().density;
    	int w=(int) (50 * density);
    	setScaleType(ImageView.ScaleType.FIT_XY);
    	setAdjustViewBounds(true);
    	setImageResource(R.drawable.qmen);
    	setMinimumHeight(w);
    	setMinimumWidth(w);
    	setMaxHeight(w);
    	setMaxWidth(w);
    }
    
    public void setInfo(String mobile,String name){
    	this.mobile=mobile;
    	this.name=name;
    	setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	if (TextUtils.isEmpty(mobile)){
    		return;
		}
    	if (mobile.startsWith("gz")){
		}
    }
    
}
