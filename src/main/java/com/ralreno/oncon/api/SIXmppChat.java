/*
 * Wraps one P2P account id so callers can send to it without passing the id each time. Each send
 * method hands that id and its own arguments to the OnconIMCore singleton, and returns the message
 * OnconIMCore gives back. The object keeps no state beyond the id, so two instances made for the
 * same id send alike.
 */
package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;

/** Sends each kind of message to one P2P account through the shared OnconIMCore. */
public class SIXmppChat {

	private String onconid;

	public SIXmppChat(String onconid) {
		this.onconid = onconid;
	}

	public SIXmppMessage sendTextMessage(String body) {
		// The two boolean arguments are fixed here, and callers of this class cannot choose them.
		return OnconIMCore.getInstance().sendTextMessage(onconid, body, false, true);
	}

	public SIXmppMessage sendImageMessage(String imagePath) {
		return OnconIMCore.getInstance().sendImageMessage(onconid, imagePath, false);
	}

	public SIXmppMessage sendAudioMessage(String audioPath) {
		return OnconIMCore.getInstance().sendAudioMessage(onconid, audioPath, false);
	}

	public SIXmppMessage sendTalkPicMessage(String imagePath, String audioPath) {
		return OnconIMCore.getInstance().sendTalkPicMessage(onconid, imagePath, audioPath, false);
	}

	public SIXmppMessage sendSnapPicMessage(String imagePath, int snapTime) {
		return OnconIMCore.getInstance().sendSnapPicMessage(onconid, imagePath, snapTime, false);
	}

	public SIXmppMessage sendFileMessage(String filePath) {
		return OnconIMCore.getInstance().sendFileMessage(onconid, filePath, false);
	}

	public SIXmppMessage sendMusicMessage(String songId, String songName, String singer, String songPath,
			String bigImgPath, String smallImgPath) {
		return OnconIMCore.getInstance().sendMusicMessage(onconid, songId, songName, singer, songPath,
				bigImgPath, smallImgPath, false);
	}
}
