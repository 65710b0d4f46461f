/*
 * Shows one system line of a chat: inflates message_system into this layout, then setMessage puts
 * the message's text into it, first turning group-management content into readable text through
 * IMUtil.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.controller.ContactController;

/**
 * A system line in the chat (group management: joined, left, removed), shown centred.
 */
public class MsgSystemView extends LinearLayout {
	private final TextView text;

	public MsgSystemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.message_system, this);
		text = (TextView) findViewById(R.id.message_system);
	}

	public void setMessage(SIXmppMessage message, ContactController contactController) {
		String content = message.getTextContent();
		// Only content with this exact prefix is parsed; any other text, or null, is shown as it
		// stands.
		if (content != null && content.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
			content = IMUtil.parseChatroomMngMsg(message, contactController);
		}
		// repNull turns a null content into "".
		text.setText(StringUtils.repNull(content));
	}
}
