/*
 * Copies a group record and, when the stored name is null or empty, gives the group a display name
 * built from its members' contact names. getNativeName returns the stored name unchanged, while
 * getName derives a label.
 */
package com.ralreno.oncon.app.im.data;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.controller.ContactController;

import java.util.ArrayList;

public class MySIXmppGroupInfo extends SIXmppGroupInfo{
	public MySIXmppGroupInfo (SIXmppGroupInfo si) {
		this.setGroupid(si.getGroupid());
		this.setMembers(si.getMembers());
		this.setName(si.getName());
		this.setOwner(si.getOwner());
		this.setSave(si.getSave());
		this.setPush(si.getPush());
		this.setTone(si.getTone());
		this.setTop(si.getTop());
	}
	public MySIXmppGroupInfo() {
		super();
	}
	public MySIXmppGroupInfo(String groupid, String name, String owner,
			ArrayList<String> members) {
		super(groupid, name, owner, members);
	}
	private ContactController mContactController;
	public String getNativeName(){
		return super.getName();
	}
	/**
	 * Member names are appended one at a time, each followed by a comma, and the loop stops once
	 * the text passes 20 characters. Three 8-character names give lengths 9, 18 and 27, so it
	 * stops after the third with a trailing comma. A group with no members is labelled 群聊. The
	 * contact controller is made on first use and then reused.
	 */
	@Override
	public String getName() {
		String gropuName = super.getName();
		if(gropuName == null || gropuName.equals("")) {
			ArrayList<String> numberList = super.getMembers();
			if(numberList.size() != 0) {
				StringBuffer re = new StringBuffer();
				if(mContactController == null) {
					mContactController = new ContactController(MyApplication.getInstance().getApplicationContext());
				}
				for(String number:numberList) {
					re.append(mContactController.findNameByMobile(number)).append(",");
					if(re.toString().length() > 20) {
						break;
					}
				}
				gropuName = re.toString();
			} else {
				gropuName = "群聊";
			}
		}
		return gropuName;
	}
	@Override
	public String getGroupid() {
		return super.getGroupid();
	}
	@Override
	public String toString() {
		return "MySIXmppGroupInfo [mContactController=" + mContactController
				+ ", toString()=" + super.toString() + "]";
	}

}
