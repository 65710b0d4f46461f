/*
 * Shows one line of text for an intercom chat message. Received messages show the sender's contact
 * name, looked up by mobile number, followed by a suffix string, while sent messages show a fixed
 * string.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;

public class MsgIntercomView extends LinearLayout {
    public TextView message_intercom_name;
    
    public MsgIntercomView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.message_intercom, this);
        message_intercom_name = (TextView) findViewById(R.id.message_intercom_name);
    }
    
    public void setMessage(SIXmppMessage msg, ContactController mContactController) {
        if (msg.getSourceType() == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
            // The sender is identified by msg.getFrom() treated as a mobile number; the name is
            // concatenated with the localized suffix from application resources.
            message_intercom_name.setText(mContactController.findNameByMobile(msg.getFrom()) + MyApplication.getInstance().getString(R.string.im_intercom_msg));
        } else {
            message_intercom_name.setText(R.string.im_intercom_init_msg);
        }
    }
    
}
