/*
 * Shows a SIP call record as a message bubble. The constructor inflates message_sip and binds its
 * four public views, and setMessage fills the two avatars and picks a call icon and text.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMMessageFormat;

public class MsgSIPView extends LinearLayout {

	public TextView message_sip_msg;
	public ImageView message_sip_from;
	public ImageView message_sip_type;
	public ImageView message_sip_to;

	public MsgSIPView(Context context) {
		super(context);

		LayoutInflater.from(getContext())
				.inflate(R.layout.message_sip, this);
		message_sip_msg = (TextView) findViewById(R.id.message_sip_msg);
		message_sip_from = (ImageView) findViewById(R.id.message_sip_from);
		message_sip_type = (ImageView) findViewById(R.id.message_sip_type);
		message_sip_to = (ImageView) findViewById(R.id.message_sip_to);
	}

	/**
	 * The two bitmaps are placed by message direction, and a null bitmap falls back to the qmen
	 * drawable in whichever slot it lands.
	 */
	public void setMessage(SIXmppMessage message,Bitmap leftHeadBitmap,Bitmap rightHeadBitmap) {

		
		
		// For a received message the left bitmap goes into the from slot and the right bitmap into
		// the to slot. For any other source type the two slots are swapped.
		if (message.getSourceType() == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {

			if (null == leftHeadBitmap) {
				message_sip_from.setImageResource(R.drawable.qmen);
			} else {
				message_sip_from.setImageBitmap(leftHeadBitmap);
			}
			
			if (null == rightHeadBitmap) {
				message_sip_to.setImageResource(R.drawable.qmen);
			} else {
				message_sip_to.setImageBitmap(rightHeadBitmap);
			}

		} else {
			
			if (null == leftHeadBitmap) {
				message_sip_to.setImageResource(R.drawable.qmen);
			} else {
				message_sip_to.setImageBitmap(leftHeadBitmap); 
			}

			if (null == rightHeadBitmap) {
				message_sip_from.setImageResource(R.drawable.qmen);
			} else {
				message_sip_from.setImageBitmap(rightHeadBitmap);
			}
			
		}
		
		// Only an exact match with MISSED_SIP_MSG selects the missed-call icon and text. Any other
		// content, including null, gets the plain SIP icon and text.
		if(IMMessageFormat.MISSED_SIP_MSG.equals(message.getTextContent())){
			message_sip_type.setImageResource(R.drawable.ic_im_missed_sip);
			message_sip_msg.setText(R.string.missed_sip_msg_info);
		}else{
			message_sip_type.setImageResource(R.drawable.ic_im_sip);
			message_sip_msg.setText(R.string.sip_msg_info);
		}
		
		
	}
}
