/*
 * Sends JSON requests by HTTP POST and turns the replies into status structs. callService checks
 * for a mobile or wifi connection, logs the request with the session id masked, posts it as UTF-8
 * and logs the reply. It then drops any reply whose id or type differs from the request's. The
 * createReqJson methods build the shared request header with a fresh random id, and parseResStr
 * maps a reply to a NetInterfaceStatusDataStruct, so subclasses chain build, call and parse for
 * each endpoint.
 */
package com.ralreno.oncon.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralreno.chewutong.R;
import com.ralreno.core.network.HttpPostCoreJava;
import com.ralreno.core.network.NetworkPostCore;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.json.ResJSONUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.Random;

import org.json.JSONObject;

/**
 * @info 网络接口，实际的网络处理类
 */
public class NetIF {

	private Context mContext;
	private HttpPostCoreJava httpPost;
	private NetworkStatusCheck netCheck;
	
	private NetworkPostCore netPost;

	public NetIF(Context context) {
		mContext = context;

		httpPost = new HttpPostCoreJava();
		netCheck = new NetworkStatusCheck(mContext);
		netPost = new NetworkPostCore();
	}

	public void close() {
		httpPost.close();
		netPost.close();
	}

	/**
	 * Returns the raw reply body, or the network-disconnection text when neither mobile nor wifi
	 * is up; it returns null on an empty reply, a mismatched id or type, or any exception.
	 */
	public String callService(String address, String req) {
		String res = null;
		try {
			if (netCheck.checkMobileNetStatus() || netCheck.checkWifiNetStatus()) {
				
				// keep the session id out of the log
				String logReq = req;
				String sessionId = AccountData.getInstance().getSessionId();
				if(!StringUtils.isNull(sessionId)) {
					// Only the logged copy is masked; req itself is sent unchanged.
					logReq = req.replace(sessionId, "***");
				}
				
				int log_segment_size = 1000;
				int log_segment_count = 0;
				// Ceiling division into 1000-character chunks: a 2500-character string gives 3
				// chunks, 0–1000, 1000–2000 and 2000–2500, while an empty one logs nothing.
				if(logReq.length() % log_segment_size == 0) {
					log_segment_count = logReq.length() / log_segment_size;
				} else {
					log_segment_count = logReq.length() / log_segment_size + 1;
				}
				for(int i = 0; i < log_segment_count; i++) {
					int begin = i * log_segment_size;
					int end = (i + 1) * log_segment_size;
					if(end > logReq.length()) {
						end = logReq.length();
					}
					Log.d("com.ralreno.chewutong", "req:" + log_segment_count + ":" + i + ":" + logReq.substring(begin, end));
				}
				
				JSONObject jsonReq = ResJSONUtils.getJsonObjectBystr(req);
				String idReq = "";
				// A missing or JSON-null id or type stays empty, which turns off the reply check
				// below.
				if(!jsonReq.isNull("id")){
					idReq = jsonReq.getString("id");
				}
				String typeReq = "";
				if(!jsonReq.isNull("type")){
					typeReq = jsonReq.getString("type");
				}

				res = netPost.sendPost(address, req.getBytes("UTF-8"), 30000, true, true);
				if (StringUtils.isNull(res)) {
					return null;
				}
				
				log_segment_size = 1000;
				log_segment_count = 0;
				if(res.length() % log_segment_size == 0) {
					log_segment_count = res.length() / log_segment_size;
				} else {
					log_segment_count = res.length() / log_segment_size + 1;
				}
				for(int i = 0; i < log_segment_count; i++) {
					int begin = i * log_segment_size;
					int end = (i + 1) * log_segment_size;
					if(end > res.length()) {
						end = res.length();
					}
					Log.d("com.ralreno.chewutong", "res:" + log_segment_count + ":" + i + ":" + res.substring(begin, end));
				}
				
				// Replies to m1_contact_server_query are never checked against the request.
				if(!"m1_contact_server_query".equals(typeReq)) {
					if(!StringUtils.isNull(idReq) 
							&& !StringUtils.isNull(typeReq)) {
						
						JSONObject jsonRes = ResJSONUtils.getJsonObjectBystr(res);
						// The numeric id set by createReqJson was read back as a string above, so
						// 123456 is compared as "123456"; a reply without id or type throws here
						// and is caught, giving null.
						String idRes = jsonRes.getString("id");
						String typeRes = jsonRes.getString("type");
						if(!idReq.equalsIgnoreCase(idRes)
								|| !typeReq.equalsIgnoreCase(typeRes)) {
							res = null;
						}
					}
				}
			} else {
				// parseResStr treats this text like any reply, so it yields status "1" unless the
				// text is JSON with a status key.
				res = MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
			res = null;
		}
		return res;
	}

	public int getRandomNumber() {
		Random rand = new Random();
		// nextInt(899999) gives 0 to 899998, so the id always has six digits, 100000 to 999998.
		int t = rand.nextInt(899999) + 100000;
		return t;
	}

	public JSONObject createReqJson(String version, String type) {
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("version", version);
			jsonReq.put("id", getRandomNumber());
			jsonReq.put("type", type);
			jsonReq.put("action", "request");
			// sessionid and mobile are read from AccountData when the request is built;
			// createReqJsonNoSessionMobile leaves both out.
			jsonReq.put("sessionid",
					AccountData.getInstance().getSessionId());
			jsonReq.put("mobile", AccountData.getInstance().getBindphonenumber());
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return jsonReq;
	}
	
	public JSONObject createReqJsonNoSessionMobile(String version, String type) {
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("version", version);
			jsonReq.put("id", getRandomNumber());
			jsonReq.put("type", type);
			jsonReq.put("action", "request");
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return jsonReq;
	}

	/**
	 * Only a parsed reply with a status key sets message (desc, or empty) and obj (the whole JSON
	 * object); every other path leaves just status "1".
	 */
	public NetInterfaceStatusDataStruct parseResStr(String strRes) {
		NetInterfaceStatusDataStruct nisds = new NetInterfaceStatusDataStruct();
		if (TextUtils.isEmpty(strRes)) {
			nisds.setStatus("1");
		} else {
			try{
				JSONObject jsonRes = new JSONObject(strRes);
				if(jsonRes != null && jsonRes.has("status")){
					nisds.setStatus(jsonRes.getString("status"));
					nisds.setMessage(jsonRes.has("desc") ? (jsonRes.getString("desc")) : "");
					nisds.setObj(jsonRes);
				}else{
					nisds.setStatus("1");
				}
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
				nisds.setStatus("1");
			}
		}
		return nisds;
	}
}
