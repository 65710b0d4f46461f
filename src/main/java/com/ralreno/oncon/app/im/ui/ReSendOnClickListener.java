package com.ralreno.oncon.app.im.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;

import java.util.ArrayList;

/**
 * The mark of a message that failed to send: asks whether to send it again and, if so, sends the
 * same message (same id) once more; its status goes back to sending.
 */
public class ReSendOnClickListener implements View.OnClickListener {
	private final Context mContext;
	private final ArrayList<SIXmppMessage> mDatas;
	private final String mOnconId;
	private final SIXmppThreadInfo.Type mType;

	public ReSendOnClickListener(Context context, ArrayList<SIXmppMessage> datas, String onconId, SIXmppThreadInfo.Type type) {
		mContext = context;
		mDatas = datas;
		mOnconId = onconId;
		mType = type;
	}

	@Override
	public void onClick(View v) {
		final SIXmppMessage message = mDatas.get((Integer) v.getTag(R.id.tag_position));
		new AlertDialog.Builder(mContext)
				.setMessage(R.string.msg_resend_content)
				.setPositiveButton(R.string.msg_sendstatus_resend, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						resend(message);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	void resend(SIXmppMessage message) {
		if (message.getTo() == null) {
			message.setTo(mOnconId);
		}
		message.setStatus(SIXmppMessage.SendStatus.STATUS_DRAFT);
		boolean isGroup = mType == SIXmppThreadInfo.Type.GROUP;
		OnconIMCore.getInstance().sendMessage(message, isGroup, isGroup, true);
	}
}
