/*
 * Turns a mobile number into a display name. Two fixed service numbers map to string resources.
 * Any other number is looked up in a static recent-names cache, then in contacts, then in the
 * nickname store. The cache is shared by all instances and is cleared with the contact manager in
 * onDestroy. initDatabase must run before lookups, or the contact search fails and the caught
 * exception returns the bare number.
 */
package com.ralreno.oncon.controller;

import android.content.Context;
import android.util.Log;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.app.im.util.IMUtil;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.NickNameData;
import com.ralreno.oncon.data.db.ContactManager;

import java.util.ArrayList;
import java.util.List;

public class ContactController extends BaseController {
	
	private ContactManager contactManager;
	
	/**
	 * Pairs of {mobile, name}. Holds at most CAPACITY entries.
	 */
	private static List<String[]> names;//缓存最近名字，减少数据库查询次数
	
	private static int CAPACITY = 100;
	
	public static String NO_800 = "800";
	public static String NO_901 = "901";

	public ContactController(Context mContext) {
		super(mContext);
	}


	@Override
	public void initDatabase() {
		contactManager = ContactManager.instance(mContext);
	}


	@Override
	public void onDestroy() {
		contactManager = null;
		ContactManager.clearInstance();
		if(names!=null){
			names.clear();
		}
		names = null;
	}
	
	/**
	 * The default result is the number with its country code removed. It is returned when nothing
	 * matches or anything throws. The cache is checked against the raw mobile.
	 */
	public String findNameByMobile(String mobile){
		String name = IMUtil.removeCCode(mobile);
		try {
			if(NO_800.equals(mobile)){
				name = mContext.getString(R.string.messageCenter_2);
			}else if(NO_901.equals(mobile)){
				name = mContext.getString(R.string.messageCenter_4);
			}else{
				if(names==null){
					names = new ArrayList<String[]>(CAPACITY);
				}
				for (String[] contact : names) {
					if (mobile.equals(contact[0])) {
						name = contact[1];
						return name;
					}
				}
				List<FriendData> friendsTemp = contactManager.search(mobile);
				if (friendsTemp != null && friendsTemp.size() > 0) {
					for (FriendData friend : friendsTemp) {
						// Only an exact mobile match counts. A partial search hit is skipped.
						if (mobile.equals(friend.getMobile())) {
							name = friend.getContactName();
							addNames(mobile, name);
							return name;
						}
					}
				}
				// The nickname is looked up under a transformed number. Only a non-empty nickname
				// is cached.
				String nNickName = NickNameData.getInstance()
						.loadNickNameEverDay(
								StringUtils.timePhoneNumWithNN(mobile), null);
				if (!StringUtils.isNull(nNickName)) {
					name = nNickName;
					addNames(mobile, name);
				}
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return name;
	}


	private void addNames(String mobile, String name) {
		if(names==null){
			names = new ArrayList<String[]>(CAPACITY);
		}
		// First-in, first-out: at 100 entries the oldest is dropped before appending. A cache hit
		// does not move an entry, so old but frequently used names still leave first.
		if(names.size()>=CAPACITY){
			names.remove(0);
		}
		
		String[] item = new String[]{mobile,name};
		names.add(item);
	}
	
	
}
