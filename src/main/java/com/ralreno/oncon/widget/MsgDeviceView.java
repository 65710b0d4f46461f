package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.api.SIXmppMessage;

/**
 * The small line under a received message: the sender's name (in groups) and the kind of device
 * it was sent from.
 */
public class MsgDeviceView extends TextView {
	/** True once setMessage found a device type to show. */
	public boolean hasDeviceType = false;
	private String fromName = "";

	public MsgDeviceView(Context context) {
		super(context);
		setGravity(Gravity.LEFT);
		setTextColor(Color.GRAY);
		setTextSize(10);
	}

	public void setFromName(String name) {
		fromName = name == null ? "" : name;
	}

	public void setMessage(SIXmppMessage message) {
		String device = "";
		if (message.getDevice() == SIXmppMessage.Device.DEVICE_ANDROID) {
			device = getContext().getString(R.string.msg_device_android);
			hasDeviceType = true;
		}
		if (TextUtils.isEmpty(fromName)) {
			setText(device);
		} else {
			setText(TextUtils.isEmpty(device) ? fromName : fromName + "  " + device);
		}
	}
}
