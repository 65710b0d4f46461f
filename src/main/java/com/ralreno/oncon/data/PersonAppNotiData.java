/*
 * Builds an app notification count by parsing the "num" field of an extended message; on any parse
 * failure the error is logged and num stays 0.
 */
package com.ralreno.oncon.data;

import com.ralreno.oncon.app.im.ui.IMMessageFormat;
import com.ralreno.onconference.util.Log;

public class PersonAppNotiData {
	public String app_id;
	public int num ;
	
	public static PersonAppNotiData parse(String app_id ,String content){
		PersonAppNotiData data = new PersonAppNotiData();
		data.app_id = app_id;
		try{
			data.num = Integer.parseInt((String) IMMessageFormat.parseExtMsg(content).get("num"));
		}catch(Exception e){
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return data;
	}
}
