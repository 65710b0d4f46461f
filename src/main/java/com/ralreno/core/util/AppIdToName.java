/*
 * Maps short app identifiers to fully qualified activity class names and checks membership in
 * fixed lists of either form; every lookup compares with String.equals against hardcoded values.
 */
package com.ralreno.core.util;

import java.util.ArrayList;

public class AppIdToName {
	
	 private static String sign_in = "com.ralreno.oncon.app.attence.SignInActivity"; 
	 private static String sign_out = "com.ralreno.oncon.app.attence.SignOutActivity";   
	 private static String meeting = "com.ralreno.oncon.app.cnf.ui.InstantMeetingActivity";
	 private static String sms = "com.ralreno.mas.activity.SMSActivity";
	 private static String mms = "com.ralreno.mas.activity.MMSActivity";
	 private static String history = "com.ralreno.mas.activity.MsgHistoryActivity";

	/**
	 * Any unmatched identifier returns null, including a null appid, because each literal is the
	 * receiver of equals; for example "sms" yields the SMSActivity class name.
	 */
	public static String getStartActivity(String appid){
		
		
		if("sign_in".equals(appid)){
			return sign_in;
		}else if("sign_out".equals(appid)){
			return sign_out;
		}else if("meeting".equals(appid)){
			return meeting;
		}else if("sms".equals(appid)){
			return sms;
		}else if("mms".equals(appid)){
			return mms;
		}else if("history".equals(appid)){
			return history;
		}
		
		return null;
		
	}
	
	/**
	 * The list is rebuilt on every call. packagename must not be null, since it is the receiver of
	 * equals inside the loop. The scan stops at the first exact match.
	 */
	public static boolean isExist(String packagename){
		boolean isExist = false;
		
		ArrayList<String> list = new ArrayList<String>(); 
		list.add(sign_in);
		list.add(sign_out);
		list.add(meeting);
		list.add(sms);
		list.add(mms);
		for (int i = 0; i < list.size(); i++) {
			if(packagename.equals(list.get(i))){
				isExist = true;
				break;
			}
		}
		
		return isExist;
	}

	/**
	 * This is the same linear scan as isExist, but over the short identifiers, and a null appid
	 * throws when equals is called on it.
	 */
	public static boolean isExist1(String appid){
		boolean isExist = false;
		
		ArrayList<String> list = new ArrayList<String>(); 
		list.add("sign_in");
		list.add("sign_out");
		list.add("meeting");
		list.add("sms");
		list.add("mms");
		for (int i = 0; i < list.size(); i++) {
			if(appid.equals(list.get(i))){
				isExist = true;
				break;
			}
		}
		
		return isExist;
	}
}
