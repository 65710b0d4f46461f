/*
 * Builds a dialog for the message found at the pressed row's tag_position in the shared list. Copy
 * appears only for text, forward only when canForward passes, and delete always appears. Because
 * the item set varies, the chosen label is matched back to its action by string. Forwarding lists
 * every conversation id ImData indexes with a resolved display name, then sends a fresh draft copy
 * through OnconIMCore and stores it in the target thread.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.FileCore;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.app.im.data.IMThreadData;
import com.ralreno.oncon.app.im.data.ImData;
import com.ralreno.oncon.controller.ContactController;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The menu of a long-pressed message: copy (text), forward to a conversation of the list (when
 * its content can be sent again from here) and delete.
 */
public class MsgOnLongClickListener implements View.OnLongClickListener {
	private final Context mContext;
	/**
	 * The screen's message list, indexed by the row tag; forward() appends to it in place.
	 */
	private final ArrayList<SIXmppMessage> mDatas;
	/**
	 * The conversation shown on the screen; deletes use it and forwards compare against it.
	 */
	private final String mOnconId;

	public MsgOnLongClickListener(Context context, ArrayList<SIXmppMessage> datas, String onconId) {
		mContext = context;
		mDatas = datas;
		mOnconId = onconId;
	}

	@Override
	public boolean onLongClick(View v) {
		// The pressed view must carry its list position as an Integer tag, or the unboxing fails.
		final SIXmppMessage message = mDatas.get((Integer) v.getTag(R.id.tag_position));
		final ArrayList<String> items = new ArrayList<String>();
		if (message.getContentType() == ContentType.TYPE_TEXT) {
			items.add(mContext.getString(R.string.msg_copy));
		}
		if (canForward(message)) {
			items.add(mContext.getString(R.string.msg_forward));
		}
		items.add(mContext.getString(R.string.msg_center_delete));
		new AlertDialog.Builder(mContext)
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String item = items.get(which);
						// Labels are compared instead of indexes because positions shift. For a
						// picture whose file exists the items are [forward, delete], so which 0
						// means forward.
						if (item.equals(mContext.getString(R.string.msg_copy))) {
							copy(message);
						} else if (item.equals(mContext.getString(R.string.msg_forward))) {
							chooseTarget(message);
						} else {
							// Removes the message from the store only; mDatas is not changed here.
							ImData.getInstance().deleteMessageData(mOnconId, message.getId());
						}
					}
				}).show();
		return true;
	}

	/** Text-like content travels as it is; a picture, voice or file only when its file is here. */
	static boolean canForward(SIXmppMessage m) {
		switch (m.getContentType()) {
		case TYPE_TEXT:
		case TYPE_LOC:
		case TYPE_DYN_EXP:
		case TYPE_MUSIC:
			return true;
		case TYPE_IMAGE:
		case TYPE_FILE:
			// Pictures and files both keep their local path in the image path. A null path or a
			// file that is gone blocks forwarding.
			return !StringUtils.isNull(m.getImagePath()) && FileCore.isExists(m.getImagePath());
		case TYPE_AUDIO:
			return !StringUtils.isNull(m.getAudioPath()) && FileCore.isExists(m.getAudioPath());
		default:
			return false;
		}
	}

	private void copy(SIXmppMessage message) {
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// Offered only for text messages, so the text content is what gets copied.
		clipboard.setPrimaryClip(ClipData.newPlainText("", message.getTextContent()));
	}

	private void chooseTarget(final SIXmppMessage message) {
		// A snapshot of the indexed ids, so the picked row still maps to the same id while the
		// dialog is open.
		final ArrayList<String> ids = new ArrayList<String>(ImData.getInstance().getIndexs());
		ContactController contacts = new ContactController(mContext);
		String[] names = new String[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			IMThreadData thread = ImData.getInstance().getDatas().get(ids.get(i));
			String name = thread == null ? null : thread.getNickName();
			// When there is no nickname, or the nickname is just the id, the id is looked up as a
			// mobile number in the contacts.
			names[i] = StringUtils.isNull(name) || ids.get(i).equals(name) ? contacts.findNameByMobile(ids.get(i)) : name;
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.msg_forward)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						forward(message, ids.get(which));
					}
				}).show();
	}

	/** Sends a copy of the message, as a new message of this account, to the conversation target. */
	SIXmppMessage forward(SIXmppMessage m, String target) {
		// The copy gets a new id, this account as sender, the current time and draft status, so it
		// is a new outgoing message and not a link to the original.
		SIXmppMessage copy = new SIXmppMessage();
		copy.setId(UUID.randomUUID().toString());
		copy.setFrom(AccountData.getInstance().getBindphonenumber());
		copy.setTo(target);
		copy.setTime(System.currentTimeMillis());
		copy.setSourceType(SIXmppMessage.SourceType.SEND_MESSAGE);
		copy.setStatus(SIXmppMessage.SendStatus.STATUS_DRAFT);
		copy.setDevice(SIXmppMessage.Device.DEVICE_ANDROID);
		copy.setContentType(m.getContentType());
		copy.setTextContent(m.getTextContent());
		// Media is copied by path, so the copy points at the same local files.
		copy.setImagePath(m.getImagePath());
		copy.setImageName(m.getImageName());
		copy.setImageFileSize(m.getImageFileSize());
		copy.setAudioPath(m.getAudioPath());
		copy.setAudioFileSize(m.getAudioFileSize());
		// Only a forward into the open conversation is added to the on-screen list.
		if (target.equals(mOnconId)) {
			mDatas.add(copy);
		}
		// ImData decides from the target id whether it is sent as a group message.
		OnconIMCore.getInstance().sendMessage(copy, ImData.getInstance().isGroupid(target), false, true);
		ImData.getInstance().addMessageData(target, copy);
		return copy;
	}
}
