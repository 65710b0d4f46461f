/*
 * Fills the inflated file-message layout from one message. The name and size come from the
 * message's image fields, and the icon is chosen from the lower-cased file suffix. The download
 * mark shows unless a local path is set and that file exists.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.FileCore;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.util.IMUtil;

/**
 * A file message: the icon of its kind, its name and size; a received file not yet fetched also
 * shows the download mark.
 */
public class MsgFileView extends LinearLayout {
	private final ImageView icon, downloadMark;
	private final TextView name, size;

	public MsgFileView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.message_file, this);
		icon = (ImageView) findViewById(R.id.message_file_image);
		downloadMark = (ImageView) findViewById(R.id.message_file_image2);
		name = (TextView) findViewById(R.id.message_file_name);
		size = (TextView) findViewById(R.id.message_file_size);
	}

	public void setMessage(SIXmppMessage message) {
		String fileName = StringUtils.repNull(message.getImageName());
		name.setText(fileName);
		icon.setImageResource(IMUtil.getImageId(FileCore.getSuffix(fileName).toLowerCase()));
		size.setText(formatSize(message.getImageFileSize()));
		// A path that is set but whose file is gone counts as not local, so the mark shows again.
		boolean local = !StringUtils.isNull(message.getImagePath()) && FileCore.isExists(message.getImagePath());
		downloadMark.setVisibility(local ? View.GONE : View.VISIBLE);
	}

	/** 900 gives "900B", 2048 "2.0KB", 3 MB "3.0MB". */
	static String formatSize(long bytes) {
		// Units are binary: 1024 bytes is the first KB and 1048576 bytes the first MB, so 1023
		// stays in bytes.
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1024 * 1024) {
			// Locale.US keeps a dot as the decimal mark whatever the device language; 1536 gives
			// "1.5KB".
			return String.format(java.util.Locale.US, "%.1fKB", bytes / 1024f);
		}
		return String.format(java.util.Locale.US, "%.1fMB", bytes / 1024f / 1024f);
	}
}
