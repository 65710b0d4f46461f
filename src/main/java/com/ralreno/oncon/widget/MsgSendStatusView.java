/*
 * Text label showing a message's delivery state. setMessage resets gravity, colour and size, then
 * sets the text and colour for the sent, arrived and error statuses and marks hasSendStatus.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.api.SIXmppMessage;

public class MsgSendStatusView extends TextView {
	/**
	 * setMessage sets this to true for the three handled statuses, and nothing in this class sets
	 * it back to false. It therefore tells whether any handled status has been shown on this view.
	 */
	public boolean hasSendStatus=false;
	private Context mContext;
	
	public MsgSendStatusView(Context context) {
        super(context);
        mContext=context;
    }

	public MsgSendStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
    }

    public MsgSendStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }
    
    public void setMessage(SIXmppMessage message){
    	setGravity(Gravity.CENTER);
    	setTextColor(Color.BLACK);
		setTextSize(10);
    	switch (message.getStatus()) {
		case STATUS_SENT:
			setText(R.string.msg_sendstatus_sent);
			setTextColor(mContext.getResources().getColor(R.color.im_send));
			hasSendStatus=true;
			break;
		case STATUS_ARRIVED:
			setText(R.string.msg_sendstatus_toserver);
			setTextColor(mContext.getResources().getColor(R.color.im_send));
			hasSendStatus=true;
			break;
		case STATUS_ERROR:
			setText(R.string.im_unarrived);
			setTextColor(Color.RED);
			hasSendStatus=true;
			break;
		// Any other status leaves the text as it was and hasSendStatus unchanged.
		default:
			break;
		}
    }
    
}
