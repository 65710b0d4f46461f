/*
 * Shows a location message by splitting its text with IMMessageFormat.getLocString and showing the
 * first part as the address. The mark image depends on whether the message was received or sent.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMMessageFormat;

/**
 * A location message: the map mark and the address it carries (loc=...|||long=...|||lat=...).
 */
public class LocationView extends LinearLayout {
	private final ImageView mark;
	private final TextView address;

	public LocationView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.message_location, this);
		mark = (ImageView) findViewById(R.id.message_location_bg);
		address = (TextView) findViewById(R.id.message_location_attr);
	}

	public void setMessage(SIXmppMessage message) {
		// The text passes through StringUtils.repNull before splitting. Only the first entry is
		// shown; the coordinates are not read here.
		String[] loc = IMMessageFormat.getLocString(StringUtils.repNull(message.getTextContent()));
		mark.setImageResource(message.getSourceType() == SIXmppMessage.SourceType.RECEIVE_MESSAGE
				? R.drawable.location_msg1 : R.drawable.location_msg2);
		address.setText(StringUtils.repNull(loc[0]));
	}
}
