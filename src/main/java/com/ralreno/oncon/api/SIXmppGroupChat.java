/*
 * Sends messages to one group chat by handing its stored group id and the caller's content to the
 * shared OnconIMCore instance. Each method returns whatever SIXmppMessage the core returns, and
 * each passes at least one literal true flag alongside its arguments.
 */
package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;

public class SIXmppGroupChat {

	/**
	 * Set once by the constructor and never changed afterwards, so every send from this object
	 * targets the same group id.
	 */
	private String groupId;
	
	public SIXmppGroupChat(String groupId) {
		this.groupId = groupId;
	}
	
	public SIXmppMessage sendTextMessage(String body) {
		return OnconIMCore.getInstance().sendTextMessage(groupId, body, true, true);
	}

	public SIXmppMessage sendImageMessage(String body) {
		return OnconIMCore.getInstance().sendImageMessage(groupId, body, true);
	}

	public SIXmppMessage sendAudioMessage(String body) {
		return OnconIMCore.getInstance().sendAudioMessage(groupId, body, true);
	}

	public SIXmppMessage sendMessage(SIXmppMessage message,boolean isNeedSend) {
		// Unlike the other senders, this one does not pass groupId. Only the given message object
		// and isNeedSend reach the core, alongside two literal true arguments.
		return OnconIMCore.getInstance().sendMessage(message, true,isNeedSend,true);
	}

	public SIXmppMessage sendLocMessage(String body, String additionalInfo, String from,
                                        String title) {
		return OnconIMCore.getInstance().sendLocMessage(groupId, body, additionalInfo, from, title, true);
	}

	public SIXmppMessage sendDynExpMessage(String body, String additionalInfo) {
		return OnconIMCore.getInstance().sendDynExpMessage(groupId, body, true, additionalInfo);
	}

	public SIXmppMessage sendTalkPicMessage(String body, String additionalInfo) {
		return OnconIMCore.getInstance().sendTalkPicMessage(groupId, body, additionalInfo, true);
	}
	/**
	 * additionalInfo is an int here, whereas the other senders that take additionalInfo pass a
	 * String.
	 */
	public SIXmppMessage sendSnapPicMessage(String body, int additionalInfo){
		return OnconIMCore.getInstance().sendSnapPicMessage(groupId, body, additionalInfo, true);
	}

	public SIXmppMessage sendFileMessage(String body){
		return OnconIMCore.getInstance().sendFileMessage(groupId, body, true);
	}

	public SIXmppMessage sendMusicMessage(String songid, String title, String author, String body,String coverBig,String coverSmall) {
		return OnconIMCore.getInstance().sendMusicMessage(groupId, songid, title, author, body, coverBig, coverSmall, true);
	}
	
}
