/*
 * Caches one SIXmppGroupChat per room name, so repeated createChat calls for the same name share
 * one object, and forwards listener and group operations to the OnconIMCore singleton. synGroups
 * and group_search are synchronized on the manager, so on one instance they never run at the same
 * time. createChat is not synchronized.
 */
package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.core.OnconIMCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SIXmppGroupChatManager  {
	private HashMap<String, SIXmppGroupChat> mChats = new HashMap<String, SIXmppGroupChat>();
	
	protected SIXmppGroupChatManager() {
	}
	
	public SIXmppGroupChat createChat(String roomName) {
		SIXmppGroupChat chat;
		
		// Example: createChat("g1") called twice builds the chat once and returns that same
		// instance on the second call.
		if (mChats.containsKey(roomName)) {
			chat = mChats.get(roomName);
		} else {
			chat = new SIXmppGroupChat(roomName);
			mChats.put(roomName, chat);
		}
		
		return chat;
	}
	
	public HashMap<String, SIXmppGroupChat> getChats() {
		// Returns the live cache rather than a copy, so any entries a caller adds or removes
		// change what createChat finds later.
		return mChats;
	}


	public void addGroupManagerListener(SIXmppGroupManagerListener listener) {
		OnconIMCore.getInstance().addGroupManagerListener(listener);
	}

	public void removeGroupManagerListener(SIXmppGroupManagerListener listener){
		OnconIMCore.getInstance().removeGroupManagerListener(listener);
	}
	/**
	 * 获取群聊管理监听
	 * @return
	 */
	public ArrayList<SIXmppGroupManagerListener> getGroupManagerListener(){
		return OnconIMCore.getInstance().getGroupManagerListener();
	}

	/**
	 * 修改群聊主题
	 * @param groupInfo
	 * @return
	 */
	public boolean changeGroupSubject(SIXmppGroupInfo groupInfo){
		return OnconIMCore.getInstance().changeGroupSubject(groupInfo);
	}

	/**
	 * 同步群信息
	 */
	synchronized public void synGroups(){
		OnconIMCore.getInstance().synGroups();
	}
	synchronized public List<SIXmppGroupInfo> group_search(String name,
                                                           int start, int num) {
		// name, start and num are passed to the core unchanged, and the resulting list comes
		// straight back.
		return OnconIMCore.getInstance()
				.group_search(name, start, num);
	}
}
