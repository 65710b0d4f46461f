/*
 * Sends the app's requests to several backend services over HTTP and turns the replies into JSON
 * objects, strings or NetInterfaceStatusDataStruct results. Most JSON methods build a request
 * carrying version, a random id, a type and an action, then go through callService: it checks
 * connectivity, posts with NetworkPostCore, and returns null for a reply whose id and type do not
 * echo the request. The vehicle methods instead post a form body to one fixed endpoint through
 * HttpPostCoreJava and unwrap its "response" object, while sign posts an AES-encrypted body
 * through callServiceSignInOut. Each instance owns both post clients and a NetworkStatusCheck, all
 * created in the constructor, and close() releases the two clients.
 */
package com.ralreno.oncon.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ralreno.chewutong.R;
import com.ralreno.core.network.HttpPostCoreJava;
import com.ralreno.core.network.NetworkPostCore;
import com.ralreno.core.util.AESEncrypt;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.StringUtils;
import com.ralreno.core.util.json.ResJSONUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.net.bean.SignReq;
import com.ralreno.oncon.net.bean.SignRes;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetInterface {
	//地址配置
	public static String address = "http://im.service.example:9090/plugins/contacts/apis";
	/**
	 * Each of the address_new fields gets a per-type path such as "/<type>/v1.0" appended, and
	 * every caller that uses them passes isNew as true.
	 */
	public static String address_new1 = "https://im.service.example:9102/apis";
	public static String address_new2 = "https://im.service.example:9106/apis";
	public static String address_new3 = "https://im.service.example:9110/apis";
	/**
	 * Read only by query_server.
	 */
	public static String address2 = "http://www.service.example:9090/plugins/contacts/apis";
	/**
	 * Suffix that turns a group id into a room jid, e.g. groupId "g1" becomes "g1@" followed by
	 * this domain.
	 */
	public static String CONFERENCE_DOMAIN = "conference.im.service.example";
	/**
	 * Per-instance value sent as "version" by most JSON requests; some methods send the literal
	 * "1.0", "3.0" or another constant instead.
	 */
	public String version = "1.0";
	/**
	 * Sent only by syncContact.
	 */
	public String CONTACTS_VERSION = "1.1";
	/**
	 * Sent by getPerApp and orderOrInstall.
	 */
	public static final String APPCENTER_VERSION = "2.0";
	private static final String PLATFORM = "android@";
	
	public static String FASTFDS_HTTP_DOWNLOAD_URL = "http://im.service.example:8090/";
	
	/**
	 * Single endpoint for every vehicle call; the operation is chosen by the "action" field of the
	 * form body, not by the path.
	 */
	public static String CAR_MANAGE_BASEURL = "http://203.0.113.53/vehicle/httpServer";
	
	/**
	 * Client for the sign-in, vehicle and face-file requests; unlike callService, these paths
	 * mostly skip the connectivity check.
	 */
	private HttpPostCoreJava httpPost;
	/**
	 * Asked before each callService and callServiceSignInOut request whether mobile or Wi-Fi data
	 * is up.
	 */
	private NetworkStatusCheck netCheck;
	private Context mContext;
	/**
	 * Client used only inside callService.
	 */
	private NetworkPostCore netPost;
	
	/**
	 * The context is kept for the connectivity checker and for getVersionName's package lookup.
	 */
	public NetInterface(Context context){
		mContext = context;
		httpPost = new HttpPostCoreJava();
		netCheck = new NetworkStatusCheck(mContext);
		netPost = new NetworkPostCore();
	}
	
	/**
	 * Closes only the two post clients; the connectivity checker is left as it is.
	 */
	public void close(){
		httpPost.close();
		netPost.close();
	}
	
	/**
	 * Posts a raw form body for sign. It returns the localized disconnection text when there is no
	 * network, null when the post fails or yields nothing, and otherwise the body, which it logs
	 * in chunks. The disconnection text is non-null, so callers receive it like any other reply
	 * and must reject it when parsing.
	 */
	private String callServiceSignInOut(String url, String req, int timeout, boolean is_ralreno){
		String strRes = null;
		if (!(netCheck.checkMobileNetStatus() || netCheck.checkWifiNetStatus())){
			//网络异常
			strRes = MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
			return strRes;
		}
		// Starting from an empty string means an exception thrown by sendPost leaves "" behind,
		// which the StringUtils.isNull check then handles together with a null reply.
		strRes = "";
		try {
			// Any exception from encoding or posting is swallowed here; the failure only shows up
			// as the empty or null result below.
			strRes = httpPost.sendPost(url, req.getBytes("UTF-8"), timeout, is_ralreno);
		} catch (Exception e) {}
		if (StringUtils.isNull(strRes)) {
			strRes = null;// 报错
			return strRes;
		}
		
		// 分段打印，每段最多1000个字符
		int sublen = 1000;
		// Chunk count is the ceiling of length / 1000 so the log lines stay short: a
		// 2500-character body gives 2 + 1 = 3 chunks covering [0,1000), [1000,2000) and
		// [2000,2500), while exactly 2000 characters gives 2.
		int loop = strRes.length()%sublen==0?strRes.length()/sublen:strRes.length()/sublen+1;
		int start = 0;
		int end = 0;
		for (int i = 0; i < loop; i++) {
			start = i*sublen;
			// Clamps the last chunk to the string length so substring never runs past the end.
			end = (i+1)*sublen>strRes.length()? strRes.length():(i+1)*sublen;
			Log.d("com.ralreno.chewutong", "res:" + loop + ":" + i + ":" + strRes.substring(start, end));
		}
		
		return strRes;
	}
	
	/**
	 * Posts with isNew false; used for the address and address2 endpoints and for the
	 * caller-supplied URL in syncContact.
	 */
	private String callService(String url, String req, int timeout) {
		return callService(url, req, timeout, false);
	}

	/**
	 * Returns the localized disconnection text when offline, null on any failure or id/type
	 * mismatch, and otherwise the raw reply. Every exception, from parsing the request, posting or
	 * reading the reply, is logged and turned into null.
	 */
	private String callService(String url, String req, int timeout, boolean isNew) {
		String strRes = null;
		try {
			if (!(netCheck.checkMobileNetStatus() || netCheck.checkWifiNetStatus())){
				//网络异常
				strRes = MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
				return strRes;
			}
			int sublen = 1000;
			// Only the chunk lengths of the request are logged here, not its content.
			int loop = req.length()%sublen==0?req.length()/sublen:req.length()/sublen+1;
			int start = 0;
			int end = 0;
			for (int i = 0; i < loop; i++) {
				start = i*sublen;
				end = (i+1)*sublen>req.length()? req.length():(i+1)*sublen;
				Log.d("com.ralreno.chewutong", "req:" + loop + ":" + i + ":" + (end - start));
			}
			
			// The request is parsed back so its id and type can be compared with the reply; a
			// missing key becomes "", which turns the comparison off further down.
			JSONObject jsonReq = ResJSONUtils.getJsonObjectBystr(req);
			String id = null;
			String type = null;
			if (jsonReq.isNull("id")) {
				id = "";
			} else {
				id = jsonReq.getString("id");
			}
			if (jsonReq.isNull("type")) {
				type = "";
			} else {
				type = jsonReq.getString("type");
			}
			
			// The fourth argument is always true on this path; isNew is forwarded from the caller.
			strRes = netPost.sendPost(url, req.getBytes("UTF-8"), timeout, true,isNew);
			if (StringUtils.isNull(strRes)) {
				strRes = null;// 报错
				return strRes;
			}
		
			sublen = 1000;
			// Same ceiling-of-length / 1000 chunking as for the request, again logging only chunk
			// lengths.
			loop = strRes.length()%sublen==0?strRes.length()/sublen:strRes.length()/sublen+1;
			start = 0;
			end = 0;
			for (int i = 0; i < loop; i++) {
				start = i*sublen;
				end = (i+1)*sublen>strRes.length()? strRes.length():(i+1)*sublen;
				Log.d("com.ralreno.chewutong", "res:" + loop + ":" + i + ":" + (end - start));
			}
			
			// 比对请求与响应的id和type
			if (!"m1_contact_server_query".equals(type) && !StringUtils.isNull(id) && !StringUtils.isNull(type)) {
				JSONObject jsonRes = ResJSONUtils.getJsonObjectBystr(strRes);
				// getString throws when the reply lacks id or type; the catch below then makes the
				// result null. When a request stored id as an int, getString still yields its
				// digits, so the comparison works.
				String idRes = jsonRes.getString("id");
				String typeRes = jsonRes.getString("type");
				
				// The comparison ignores case; a mismatch gives the same null as a network
				// failure, so callers cannot tell the two apart.
				if(!(id.equalsIgnoreCase(idRes) && type.equalsIgnoreCase(typeRes))){
					strRes = null;
				}
			}
			return strRes;
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Asks the new1 service for the IM password tied to an account and account type. It returns
	 * whatever ResJSONUtils makes of the reply, including of a null reply from callService.
	 */
	public JSONObject getPwdByMobile(String username,String atype,int timeout){
		//为后台提供手机号请求获取密码接口
		
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("version", version);
			jsonReq.put("id", String.valueOf(getRandomNumber()));
			jsonReq.put("type", "get_accountimpwd");
			jsonReq.put("action", "request");
			jsonReq.put("account", username);
			jsonReq.put("accounttype", atype);
		} catch (JSONException e) {
		}
		String req = jsonReq.toString();

		String res = callService(address_new1+"/get_accountimpwd/v1.0", req,
				timeout,true);
		Log.d("netlog","request string:" + req);
		JSONObject json_pwd = ResJSONUtils.getJsonObjectBystr(res);
		// Only whether the reply parsed is logged, not its content.
		Log.d("netlog", "response received:" + (json_pwd != null));
		return json_pwd;
	}
	
	
	/**
	 * Logs in to the vehicle service. The body is the form string
	 * action=userLogin&requestJson={"request":{...}} with the JSON inserted unescaped, e.g.
	 * {"request":{"loginNo":"a","password":"b"}}. The method returns the reply's "response"
	 * object, or null on any failure.
	 */
	public JSONObject loginCar(String account, String pwd) {
		String req = "";
		String res = "";
		JSONObject requestJSON = new JSONObject();
		JSONObject resJson = null;
		try {
			requestJSON.put("loginNo", account);
			requestJSON.put("password", pwd);
			req = "action=userLogin&requestJson={\"request\":"+requestJSON.toString()+"}";
			try {
				// Uses the platform's default charset for the body and a 30 s timeout, with no
				// connectivity check first.
				res = httpPost.sendPost(CAR_MANAGE_BASEURL, req.getBytes(), 30000, true);
				Log.d("netlog", "logincar request: loginNo=" + account);
				Log.d("netlog", "logincar response:" + res);
				// A reply without a "response" object throws here; the inner catch logs it, so
				// resJson stays null.
				resJson = ResJSONUtils.getJsonObjectBystr(res).getJSONObject("response");
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
		} catch (JSONException e1) {
			// Only JSONException from building the request reaches this outer handler.
			e1.printStackTrace();
		}
		return resJson;
	}
	
	/**
	 * Requests the fleet list for an account and corporation. Unlike loginCar, it parses the reply
	 * outside the inner try, so a failed post still reaches the parse step and that error lands in
	 * the outer catch(Exception), again leaving null.
	 */
	public JSONObject getCarTeam(String account, String corpNo) {
		String req = "";
		String res = "";
		JSONObject requestJSON = new JSONObject();
		JSONObject resJson = null;
		try {
			requestJSON.put("loginNo", account);
			requestJSON.put("corpNo", corpNo);
			req = "action=fleetListGet&requestJson={\"request\":"+requestJSON.toString()+"}";
			try {
				res = httpPost.sendPost(CAR_MANAGE_BASEURL, req.getBytes(), 30000, true);
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			Log.d("netlog", "getCarTeam request:" + req);
			Log.d("netlog", "getCarTeam response:" + res);
			// A null or non-JSON reply makes this chain throw; the outer catch absorbs it and the
			// method returns null.
			resJson = ResJSONUtils.getJsonObjectBystr(res).getJSONObject("response");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return resJson;
	}
	
	/**
	 * Same form-body pattern as getCarTeam, adding fleetId to select which fleet's cars are
	 * listed.
	 */
	public JSONObject getCarList(String account, String corpNo ,String fleetId) {
		String req = "";
		String res = "";
		JSONObject requestJSON = new JSONObject();
		JSONObject resJson = null;
		try {
			requestJSON.put("loginNo", account);
			requestJSON.put("corpNo", corpNo);
			requestJSON.put("fleetId", fleetId);
			req = "action=carListGet&requestJson={\"request\":"+requestJSON.toString()+"}";
			try {
				res = httpPost.sendPost(CAR_MANAGE_BASEURL, req.getBytes(), 30000, true);
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			Log.d("netlog", "getCarList request:" + req);
			Log.d("netlog", "getCarList response:" + res);
			resJson = ResJSONUtils.getJsonObjectBystr(res).getJSONObject("response");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return resJson;
	}
	
	/**
	 * Requests alerts for one car filtered by alert type and a begin/end date pair. The dates are
	 * passed as the caller formats them, with no checking here.
	 */
	public JSONObject getCarWarning(String account, String corpNo, String carNo, String alertType, String beginDate, String endDate) {
		String req = "";
		String res = "";
		JSONObject requestJSON = new JSONObject();
		JSONObject resJson = null;
		try {
			requestJSON.put("loginNo", account);
			requestJSON.put("corpNo", corpNo);
			requestJSON.put("carNo", carNo);
			requestJSON.put("alertType", alertType);
			requestJSON.put("beginDate", beginDate);
			requestJSON.put("endDate", endDate);
			req = "action=alertListGet&requestJson={\"request\":"+requestJSON.toString()+"}";
			try {
				res = httpPost.sendPost(CAR_MANAGE_BASEURL, req.getBytes(), 30000, true);
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			Log.d("netlog", "getCarWarning request:" + req);
			Log.d("netlog", "getCarWarning response:" + res);
			resJson = ResJSONUtils.getJsonObjectBystr(res).getJSONObject("response");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return resJson;
	}
	
	/**
	 * Fetches one car's details by carId within a corporation, using the same request and unwrap
	 * steps as the other vehicle calls.
	 */
	public JSONObject getCarDetail(String account, String corpNo, String carId) {
		String req = "";
		String res = "";
		JSONObject requestJSON = new JSONObject();
		JSONObject resJson = null;
		try {
			requestJSON.put("loginNo", account);
			requestJSON.put("corpNo", corpNo);
			requestJSON.put("carId", carId);
			req = "action=carInfoGet&requestJson={\"request\":"+requestJSON.toString()+"}";
			try {
				res = httpPost.sendPost(CAR_MANAGE_BASEURL, req.getBytes(), 30000, true);
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			Log.d("netlog", "getCarDetail request:" + req);
			Log.d("netlog", "getCarDetail response:" + res);
			resJson = ResJSONUtils.getJsonObjectBystr(res).getJSONObject("response");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return resJson;
	}
	
	/**
	 * Fetches corporation information for the given account and corpNo.
	 */
	public JSONObject getCarCorporation(String account, String corpNo) {
		String req = "";
		String res = "";
		JSONObject requestJSON = new JSONObject();
		JSONObject resJson = null;
		try {
			requestJSON.put("loginNo", account);
			requestJSON.put("corpNo", corpNo);
			req = "action=corpInfoGet&requestJson={\"request\":"+requestJSON.toString()+"}";
			try {
				res = httpPost.sendPost(CAR_MANAGE_BASEURL, req.getBytes(), 30000, true);
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			Log.d("netlog", "getCarCorporation request:" + req);
			Log.d("netlog", "getCarCorporation response:" + res);
			resJson = ResJSONUtils.getJsonObjectBystr(res).getJSONObject("response");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return resJson;
	}
	
	/**
	 * Lists drivers, narrowed by both fleetId and carId.
	 */
	public JSONObject getDriverList(String account, String corpNo, String fleetId, String carId) {
		String req = "";
		String res = "";
		JSONObject requestJSON = new JSONObject();
		JSONObject resJson = null;
		try {
			requestJSON.put("loginNo", account);
			requestJSON.put("corpNo", corpNo);
			requestJSON.put("fleetId", fleetId);
			requestJSON.put("carId", carId);
			req = "action=driverListGet&requestJson={\"request\":"+requestJSON.toString()+"}";
			try {
				res = httpPost.sendPost(CAR_MANAGE_BASEURL, req.getBytes(), 30000, true);
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			Log.d("netlog", "getDriverList request:" + req);
			Log.d("netlog", "getDriverList response:" + res);
			resJson = ResJSONUtils.getJsonObjectBystr(res).getJSONObject("response");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return resJson;
	}
	
	/**
	 * The only vehicle call that sends no loginNo; the driver is found by corpNo and driverId
	 * alone.
	 */
	public JSONObject getDriverInfo(String corpNo, String driverId) {
		String req = "";
		String res = "";
		JSONObject requestJSON = new JSONObject();
		JSONObject resJson = null;
		try {
			requestJSON.put("corpNo", corpNo);
			requestJSON.put("driverId", driverId);
			req = "action=driverInfoGet&requestJson={\"request\":"+requestJSON.toString()+"}";
			try {
				res = httpPost.sendPost(CAR_MANAGE_BASEURL, req.getBytes(), 30000, true);
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			Log.d("netlog", "getDriverInfo request:" + req);
			Log.d("netlog", "getDriverInfo response:" + res);
			resJson = ResJSONUtils.getJsonObjectBystr(res).getJSONObject("response");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return resJson;
	}
	
	/**
	 * Asks for the newest position of a car, passing posTime through unchanged.
	 */
	public JSONObject getLatestLocation(String loginNo, String corpNo, String carId, String posTime) {
		String req = "";
		String res = "";
		JSONObject requestJSON = new JSONObject();
		JSONObject resJson = null;
		try {
			requestJSON.put("loginNo", loginNo);
			requestJSON.put("corpNo", corpNo);
			requestJSON.put("carId", carId);
			requestJSON.put("posTime", posTime);
			req = "action=newPosGet&requestJson={\"request\":"+requestJSON.toString()+"}";
			try {
				res = httpPost.sendPost(CAR_MANAGE_BASEURL, req.getBytes(), 30000, true);
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			Log.d("netlog", "getLatestLocation request:" + req);
			Log.d("netlog", "getLatestLocation response:" + res);
			resJson = ResJSONUtils.getJsonObjectBystr(res).getJSONObject("response");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return resJson;
	}
	
	/**
	 * Position history over a date range; this is the only vehicle call given a 60 s timeout
	 * instead of 30 s.
	 */
	public JSONObject getPosList(String loginNo, String corpNo, String carId, String startDate, String endDate) {
		String req = "";
		String res = "";
		JSONObject requestJSON = new JSONObject();
		JSONObject resJson = null;
		try {
			requestJSON.put("loginNo", loginNo);
			requestJSON.put("corpNo", corpNo);
			requestJSON.put("carId", carId);
			requestJSON.put("startDate", startDate);
			requestJSON.put("endDate", endDate);
			req = "action=posListGet&requestJson={\"request\":"+requestJSON.toString()+"}";
			try {
				// The doubled timeout allows more time for this call than for the other vehicle
				// requests.
				res = httpPost.sendPost(CAR_MANAGE_BASEURL, req.getBytes(), 60000, true);
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			Log.d("netlog", "getPosList request:" + req);
			Log.d("netlog", "getPosList response:" + res);
			resJson = ResJSONUtils.getJsonObjectBystr(res).getJSONObject("response");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return resJson;
	}
	
	/**
	 * Mileage records for one car over startDate to endDate, with the usual 30 s timeout.
	 */
	public JSONObject getMileageList(String loginNo, String corpNo, String carId, String startDate, String endDate) {
		String req = "";
		String res = "";
		JSONObject requestJSON = new JSONObject();
		JSONObject resJson = null;
		try {
			requestJSON.put("loginNo", loginNo);
			requestJSON.put("corpNo", corpNo);
			requestJSON.put("carId", carId);
			requestJSON.put("startDate", startDate);
			requestJSON.put("endDate", endDate);
			req = "action=mileageListGet&requestJson={\"request\":"+requestJSON.toString()+"}";
			try {
				res = httpPost.sendPost(CAR_MANAGE_BASEURL, req.getBytes(), 30000, true);
			} catch (Exception e) {
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
			Log.d("netlog", "getMileageList request:" + req);
			Log.d("netlog", "getMileageList response:" + res);
			resJson = ResJSONUtils.getJsonObjectBystr(res).getJSONObject("response");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return resJson;
	}
	
	/**
	 * Looks up a background image URL for a mobile number through the default endpoint. It returns
	 * "" when the reply has no "url" key, and also when parsing yields null, because the resulting
	 * NullPointerException is caught below.
	 */
	public String backGround_Get(String mobile){
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("version", version);
			jsonReq.put("id", String.valueOf(getRandomNumber()));
			jsonReq.put("type", "m1_contact_bg");
			jsonReq.put("action", "request");
			jsonReq.put("device_type", "phone");
			jsonReq.put("mobile", mobile);
		} catch (JSONException e) {
		}
		String req = jsonReq.toString();
		String res = callService(address, req,30000);
		JSONObject json_bg = ResJSONUtils.getJsonObjectBystr(res);
		String urlBg = "";
		try {
			if (json_bg.has("url")){
				urlBg = json_bg.getString("url");
			} else {
				urlBg = "";
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return urlBg;
	}
	
	/**
	 * Saves label text for a user and returns the reply's "status" string as read by ResJSONUtils.
	 * Here the id goes in as an int rather than a string.
	 */
	public String addLabel(String username, String label_content, String sessionId){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", getRandomNumber());
			jsonObj.put("type", "m1_contact_label");
			jsonObj.put("action", "request");
			jsonObj.put("username", username);
			jsonObj.put("label_content", label_content);
			jsonObj.put("version", version);
			jsonObj.put("sessionId", sessionId);
		} catch (JSONException e) {
		}
		String req = jsonObj.toString();
		String res = callService(address_new2+"/m1_contact_label/v1.0", req.toString(),30000,true);
		String status = ResJSONUtils.getJsonStringByKey(ResJSONUtils.getJsonObjectBystr(res), "status");
		return status;
	}
	
	/**
	 * Queries labels for a user; the flag value is passed through uninterpreted and the parsed
	 * reply is returned.
	 */
	public JSONObject queryLabel(String flag, String username, String sessionId){
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("version", version);
			jsonReq.put("id", String.valueOf(getRandomNumber()));
			jsonReq.put("type", "m1_contact_label_query");
			jsonReq.put("action", "request");
			jsonReq.put("flag", flag);
			jsonReq.put("username", username);
			jsonReq.put("sessionId", sessionId);
		} catch (JSONException e) {
		}
		String req = jsonReq.toString();
		String res = callService(address_new2+"/m1_contact_label_query/v1.0", req.toString(),30000,true);
		JSONObject json_querylabel = ResJSONUtils.getJsonObjectBystr(res);
		return json_querylabel;
	}
	
	/**
	 * Uploads photo content as a JSON string field. Unlike the other photo calls, the sessionId is
	 * read from the AccountData singleton instead of being passed in.
	 */
	public JSONObject uploadPhoto(String username, String photo_type, String photo_content){
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("version", version);
			jsonReq.put("id", String.valueOf(getRandomNumber()));
			jsonReq.put("type", "m1_contact_photo_upload");
			jsonReq.put("action", "request");
			jsonReq.put("username", username);
			jsonReq.put("photo_type", photo_type);
			jsonReq.put("photo_content", photo_content);
			jsonReq.put("sessionId", AccountData.getInstance().getSessionId());
		} catch (JSONException e) {
		}
		String req = jsonReq.toString();
		String res = callService(address_new2+"/m1_contact_photo_upload/v1.0", req.toString(), 30000,true);
		JSONObject json_uploadphoto = ResJSONUtils.getJsonObjectBystr(res);
		return json_uploadphoto;
	}
	
	/**
	 * Asks whether a photo upload is needed, sending the caller's timestamp and flag; the reply is
	 * returned parsed but otherwise unread.
	 */
	public JSONObject isUploadPic(String flag, String username, String timestamp, String sessionId){
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("version", version);
			jsonReq.put("id", String.valueOf(getRandomNumber()));
			jsonReq.put("type", "m1_contact_photo_isUpload");
			jsonReq.put("action", "request");
			jsonReq.put("flag", flag);
			jsonReq.put("username", username);
			jsonReq.put("timestamp", timestamp);
			jsonReq.put("sessionId", sessionId);
		} catch (JSONException e) {
		}
		String req = jsonReq.toString();
		String res = callService(address_new2+"/m1_contact_photo_isUpload/v1.0", req.toString(), 30000,true);
		JSONObject json_isloadphoto = ResJSONUtils.getJsonObjectBystr(res);
		return json_isloadphoto;
	}
	
	/**
	 * Queries a user's photo and returns the parsed reply without reading any field.
	 */
	public JSONObject downloadPic(String username, String flag, String sessionId){
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("version", version);
			jsonReq.put("id", String.valueOf(getRandomNumber()));
			jsonReq.put("type", "m1_contact_photo_query");
			jsonReq.put("action", "request");
			jsonReq.put("username", username);
			jsonReq.put("flag", flag);
			jsonReq.put("sessionId", sessionId);
		} catch (JSONException e) {
		}
		String req = jsonReq.toString();
		String res = callService(address_new2+"/m1_contact_photo_query/v1.0", req.toString(), 30000,true);
		JSONObject json_downloadphoto = ResJSONUtils.getJsonObjectBystr(res);
		return json_downloadphoto;
	}
	
	/**
	 * Uses the one type that callService exempts from the id/type echo check, and the only
	 * endpoint read from address2.
	 */
	public JSONObject query_server(String username){
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("version", version);
			jsonReq.put("id", String.valueOf(getRandomNumber()));
			jsonReq.put("type", "m1_contact_server_query");
			jsonReq.put("action", "request");
			jsonReq.put("username", username);
		} catch (JSONException e) {
		}
		String req = jsonReq.toString();
		String res = callService(address2, req,30000);
		
		JSONObject json_queryserver = ResJSONUtils.getJsonObjectBystr(res);
		
		return json_queryserver;
	}
	
	/**
	 * Sends mobile, passwd and lasttime to a caller-supplied URL. The request has no id or type,
	 * so callService performs no echo check on the reply.
	 */
	public JSONObject syncContact(String url,String mobile,String passwd,String lasttime){
		//请求URL
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("version", CONTACTS_VERSION);
			jsonReq.put("mobile", mobile);
			jsonReq.put("passwd", passwd);
			jsonReq.put("lasttime", lasttime);
		} catch (JSONException e) {
		}
		String req = jsonReq.toString();

		
		String res = callService(url, req,30000);
		JSONObject json_synccontact = ResJSONUtils.getJsonObjectBystr(res);
		return json_synccontact;
	}
	
	/**
	 * Asks the IM registration status of each number in the list, sent as the "userlist" JSON
	 * array. A null list, or any exception while building or sending the request, gives null.
	 */
	public JSONObject imRegStatus(ArrayList<String> numbers){
		if (numbers != null){
			try {
				JSONObject req = new JSONObject();
				req.put("version", "1.0");
				req.put("id", getRandomNumber());
				req.put("type", "m1_contact_imregstatus");
				req.put("action", "request");
				req.put("userlist", new JSONArray(numbers));
				String res = callService(address_new2+"/m1_contact_imregstatus/v1.0", req.toString(),30000,true);
				JSONObject object = ResJSONUtils.getJsonObjectBystr(res);
				return object;
			} catch (Exception e){
			}
		}
		return null;
	}
	
	/**
	 * Status is "1" when there is no reply, it does not parse, or it lacks "status"; otherwise the
	 * server's status is copied. If "nickname" is then missing, getString throws, the catch leaves
	 * the copied status in place, and no object is set.
	 */
	public NetInterfaceStatusDataStruct queryNickName(String username) {
		JSONObject req = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			req.put("version", "1.0");
			req.put("id", getRandomNumber());
			req.put("type", "m1_contact_nickname_query");
			req.put("action", "request");
			req.put("username", username);
			
			String res = callService(address_new2 + "/m1_contact_nickname_query/v1.0", req.toString(), 30000,true);
			if(StringUtils.isNull(res))
			{
				nsdf.setStatus("1");
			}
			else
			{
				JSONObject json_querynickname = ResJSONUtils.getJsonObjectBystr(res);
				if(json_querynickname==null)
				{
					nsdf.setStatus("1");
				}
				else if(json_querynickname.isNull("status"))
				{
					nsdf.setStatus("1");
				}
				else{
					nsdf.setStatus(json_querynickname.getString("status"));
					if(json_querynickname.getString("nickname")!=null)
					{
						String nickname = json_querynickname.getString("nickname");
						nsdf.setObj(nickname);
					}
				}
			}
		
		} catch (JSONException e) {
		}
		return nsdf;
		}	
	
	/**
	 * Updates a nickname. Status "1" marks a missing, unparsable or status-less reply; otherwise
	 * the server's status string is returned as is.
	 */
	public NetInterfaceStatusDataStruct modifyNickName(String username,String nickname) {
		JSONObject req = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			req.put("version", "1.0");
			req.put("id", getRandomNumber());
			req.put("type", "m1_contact_nickname_upd");
			req.put("action", "request");
			req.put("username", username);
			req.put("nickname", nickname);
			String res = callService(address_new2 + "/m1_contact_nickname_upd/v1.0", req.toString(), 30000,true);
			
			if(StringUtils.isNull(res))
			{
				nsdf.setStatus("1");
			}
			else
			{
				JSONObject json_modifynickname = ResJSONUtils.getJsonObjectBystr(res);
				if(json_modifynickname==null)
				{
					nsdf.setStatus("1");
				}
				else if(json_modifynickname.isNull("status"))
				{
					nsdf.setStatus("1");
				}
				else{
					nsdf.setStatus(json_modifynickname.getString("status"));
				}
			}
		
		} catch (JSONException e) {
		}
		return nsdf;
		}
	
	/**
	 * 签到：请求内容经AES加密后提交
	 */
	public NetInterfaceStatusDataStruct sign(String url,SignReq req,boolean is_ralreno,String key) {
		// The plaintext JSON is built first and then encrypted as a whole with the caller's key.
		JSONObject jsonReq = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			jsonReq.put("corpID", req.getCorpID());
			// With is_ralreno false the mobile number goes in as notesID; otherwise the request's
			// own notesID is used.
			if(!is_ralreno){
				jsonReq.put("notesID", req.getMobile());
			}else{
				jsonReq.put("notesID", req.getNotesID());
			}
			jsonReq.put("time", req.getTime());
			jsonReq.put("signFlag", req.getSignFlag());
			// A missing longitude or latitude is sent as "0" rather than left out.
			jsonReq.put("longitude", StringUtils.isNull(req.getLongitude())?"0":req.getLongitude());
			jsonReq.put("latitude", StringUtils.isNull(req.getLatitude())?"0":req.getLatitude());		
			// The IP is URL-encoded as UTF-8; a null IP throws and ends in status "1" through the
			// catch.
			jsonReq.put("IP", URLEncoder.encode(req.getIP(),"UTF-8"));
			jsonReq.put("IMEI", req.getIMEI());
			jsonReq.put("appmac", req.getAppmac());
			// The form body is "requestJson=" followed by the AES output of the JSON text, using
			// the key passed in.
			String strReq = "requestJson=" + AESEncrypt.encrypt(jsonReq.toString(), key);
			Log.i("com.ralreno.chewutong","===:"+DeviceUtils.getLocalIpAddress()+":=======sign:"+jsonReq.toString());
			String strRes = callServiceSignInOut(url, strReq,30000,is_ralreno);
			if(StringUtils.isNull(strRes))
			{
				nsdf.setStatus("1");
			}
			else
			{
				JSONObject jsonRes = ResJSONUtils.getJsonObjectBystr(strRes);
				if(jsonRes==null)
				{
					nsdf.setStatus("1");
				}
				else if(jsonRes.isNull("code"))
				{
					nsdf.setStatus("1");
				}
				else{
					// The reply's "code" becomes the status. Every field read after it is
					// required: one missing key throws, and the catch then overwrites the status
					// with "1".
					nsdf.setStatus(jsonRes.getString("code"));
					SignRes res = new SignRes();
					res.setCorpID(jsonRes.getString("corpID"));
					res.setNotesID(jsonRes.getString("notesID"));
					res.setSignTime(jsonRes.getString("signTime"));
					res.setCode(jsonRes.getString("code"));
					res.setOfficeLoc(jsonRes.getString("officeLoc"));
					res.setIsLocValid(jsonRes.getString("isLocValid"));
					res.setPlanSignTime(jsonRes.getString("planSignTime"));
					nsdf.setObj(res);
				}
			}
		
		} catch (Exception e) {
			// Catches encryption, encoding and parsing failures alike, so any of them reports
			// status "1" with no SignRes attached.
			nsdf.setStatus("1");
		}
		return nsdf;
	}
	
	/**
	 * Fetches the user's personal app list. Status "0" means only that the reply had a "status"
	 * key; its value is not checked. enter_code, emp_id and enter_name from the reply are saved to
	 * preferences when present.
	 */
	public NetInterfaceStatusDataStruct getPerApp(String enter_code,String emp_id,String mobile) {
		JSONObject jsonObj = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			jsonObj.put("version", APPCENTER_VERSION);
			jsonObj.put("id", getRandomNumber());
			jsonObj.put("type", "m1_personal_applist");
			jsonObj.put("action", "request");
			jsonObj.put("enter_code", enter_code);
			jsonObj.put("emp_id", emp_id);
			jsonObj.put("mobile", mobile);
			jsonObj.put("platform", PLATFORM+getVersionName());
			String req = jsonObj.toString();
			String res = callService(address,req,30000);
			if(StringUtils.isNull(res)){
				nsdf.setStatus("1");
			}else{
				JSONObject json_allApp = ResJSONUtils.getJsonObjectBystr(res);
				if(json_allApp==null){
					nsdf.setStatus("1");
				}else if(json_allApp.isNull("status")){
					nsdf.setStatus("1");
				}else{
					if(!json_allApp.isNull("enter_code")){
						// Replaces the caller's enter_code so every PersonAppData below carries
						// the server's value when one is returned.
						enter_code = json_allApp.getString("enter_code");
						MyApplication.getInstance().mPreferencesMan.setEnterCode(enter_code);
					}
					if(!json_allApp.isNull("emp_id")){
						String string = json_allApp.getString("emp_id");
						MyApplication.getInstance().mPreferencesMan.setEmpId(string);
					}
					if(!json_allApp.isNull("enter_name")){
						String enter_name = json_allApp.getString("enter_name");
						MyApplication.getInstance().mPreferencesMan.setEnterName(enter_name);
					}
					nsdf.setStatus("0");
					JSONArray arr = json_allApp.getJSONArray("applist");
					ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
					// The list is attached before it is filled. If an entry lacks a required key,
					// the exception sets status "1" while the object keeps the entries parsed
					// before it.
					nsdf.setObj(list);
					if(arr.length()>0){
						for(int i=0;i<arr.length();i++){
							PersonAppData data = new PersonAppData();
							JSONObject jjson = arr.getJSONObject(i);
							data.app_id = jjson.getString("app_id");
							data.app_name = jjson.getString("app_name");
							data.app_type = jjson.getString("app_type");
							data.app_version = jjson.getString("app_version");
							data.app_logo_url = jjson.getString("app_logo");
							data.app_rel_time = jjson.getString("app_rel_time");
							data.app_author = jjson.getString("app_author");
							data.app_remarks = jjson.getString("app_remarks");
							data.app_desc_url = jjson.getString("app_desc_url");
							data.app_install_url = jjson.getString("install_url");
							data.app_load_url = jjson.getString("load_url");
							data.app_packagename = jjson.getString("packagename");
							data.app_transact_key = jjson.getString("transact_key");
							data.enter_code = enter_code;
							// Takes "param" when present, else "comm_param", else "".
							data.param = jjson.isNull("param") ? jjson.isNull("comm_param") ? "":jjson.getString("comm_param"):jjson.getString("param");
							data.app_class1_name = jjson.isNull("app_class1_name")?"":jjson.getString("app_class1_name");
							data.app_class1_priority = jjson.isNull("app_class1_priority")?"":jjson.getString("app_class1_priority");
							data.app_class1_code = jjson.isNull("app_class1_code")?"":jjson.getString("app_class1_code");
							data.app_class2_name = jjson.isNull("app_class2_name")?"":jjson.getString("app_class2_name");
							data.app_class2_priority = jjson.isNull("app_class2_priority")?"":jjson.getString("app_class2_priority");
							data.app_class2_code = jjson.isNull("app_class2_code")?"":jjson.getString("app_class2_code");
							data.priority = jjson.isNull("priority")?"":jjson.getString("priority");
							list.add(data);
						}
					}
				}
			}
		} catch (JSONException e) {
			nsdf.setStatus("1");
		}
		return nsdf;
	}
	
	/**
	 * Pages through the full app catalogue with start_page and count, filtered by class and sorted
	 * by sortfields; it sends version "3.0" and reads install_status for each entry.
	 */
	public NetInterfaceStatusDataStruct getAllApp(String enter_code,String emp_id,String mobile,String classname,String classlevel,String sortfields,int start_page,int count) {
		JSONObject jsonObj = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			jsonObj.put("version", "3.0");
			jsonObj.put("id", getRandomNumber());
			jsonObj.put("type", "m1_all_applist");
			jsonObj.put("action", "request");
			jsonObj.put("enter_code", enter_code);
			jsonObj.put("emp_id", emp_id);
			jsonObj.put("mobile", mobile);
			jsonObj.put("start_page", start_page);
			jsonObj.put("count", count);
			jsonObj.put("classname", classname);
			jsonObj.put("classlevel", classlevel);
			jsonObj.put("sortfields", sortfields);
			jsonObj.put("platform", PLATFORM+getVersionName());
			String req = jsonObj.toString();
			String res = callService(address,req,30000);
			if(StringUtils.isNull(res)){
				nsdf.setStatus("1");
			}else{
				JSONObject json_allApp = ResJSONUtils.getJsonObjectBystr(res);
				if(json_allApp==null){
					nsdf.setStatus("1");
				}else if(json_allApp.isNull("status")){
					nsdf.setStatus("1");
				}else if("1".equals(json_allApp.get("status"))){
					nsdf.setStatus("1");
				}else{
					nsdf.setStatus("0");
					JSONArray arr = json_allApp.getJSONArray("applist");
					ArrayList<PersonAppData> list = new ArrayList<PersonAppData>();
					nsdf.setObj(list);
					if(arr.length()>0){
						for(int i=0;i<arr.length();i++){
							PersonAppData data = new PersonAppData();
							JSONObject jjson = arr.getJSONObject(i);
							data.app_id = jjson.getString("app_id");
							data.app_name = jjson.getString("app_name");
							data.app_type = jjson.getString("app_type");
							data.app_version = jjson.getString("app_version");
							data.app_logo_url = jjson.getString("app_logo");
							data.app_rel_time = jjson.getString("app_rel_time");
							data.app_author = jjson.getString("app_author");
							data.app_remarks = jjson.getString("app_remarks");
							data.app_desc_url = jjson.getString("app_desc_url");
							data.app_install_url = jjson.getString("install_url");
							data.app_load_url = jjson.getString("load_url");
							data.app_packagename = jjson.getString("packagename");
							// install_status is required here, while transact_key and param are
							// not read at all, unlike in getPerApp.
							data.install_status = jjson.getString("install_status");
							
							data.app_class1_name = jjson.isNull("app_class1_name")?"":jjson.getString("app_class1_name");
							data.app_class1_priority = jjson.isNull("app_class1_priority")?"":jjson.getString("app_class1_priority");
							data.app_class1_code = jjson.isNull("app_class1_code")?"":jjson.getString("app_class1_code");
							data.app_class2_name = jjson.isNull("app_class2_name")?"":jjson.getString("app_class2_name");
							data.app_class2_priority = jjson.isNull("app_class2_priority")?"":jjson.getString("app_class2_priority");
							data.app_class2_code = jjson.isNull("app_class2_code")?"":jjson.getString("app_class2_code");
							data.priority = jjson.isNull("priority")?"":jjson.getString("priority");
							list.add(data);
						}
					}
				}
			}
		} catch (JSONException e) {
			nsdf.setStatus("1");
		}
		return nsdf;
	}
	
	/**
	 * Fetches first-level app classes for the bound phone number. The list is attached only when
	 * classlist is non-empty; an empty classlist gives status "0" with no object set.
	 */
	public NetInterfaceStatusDataStruct getAppClass() {
		JSONObject jsonObj = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			jsonObj.put("version", version);
			jsonObj.put("id", getRandomNumber());
			jsonObj.put("type", "m1_app_queryappclassbylevel");
			jsonObj.put("action", "request");
			jsonObj.put("classlevel", "1");
			jsonObj.put("mobile", AccountData.getInstance().getBindphonenumber());
			String req = jsonObj.toString();
			String res = callService(address,req,30000);
			if(StringUtils.isNull(res)){
				nsdf.setStatus("1");
			}else{
				JSONObject json_allApp = ResJSONUtils.getJsonObjectBystr(res);
				if(json_allApp==null){
					nsdf.setStatus("1");
				}else if(json_allApp.isNull("status")){
					nsdf.setStatus("1");
				}else if("1".equals(json_allApp.get("status"))){
					nsdf.setStatus("1");
				}else{
					nsdf.setStatus("0");
					JSONArray arr = json_allApp.getJSONArray("classlist");
					ArrayList<AppClassData> list = new ArrayList<AppClassData>();
					if(arr.length()>0){
						for(int i=0;i<arr.length();i++){
							AppClassData data = new AppClassData();
							JSONObject jjson = arr.getJSONObject(i);
							data.code = jjson.getString("code");
							data.level = jjson.getString("level");
							data.name = jjson.getString("name");
							data.priority = jjson.getString("priority");
							list.add(data);
						}
						nsdf.setObj(list);
						return nsdf;
					}
				}
			}
		} catch (JSONException e) {
			nsdf.setStatus("1");
		}
		return nsdf;
	}
	
	/**
	 * The reply itself is the app detail object. Optional fields default to "", but app_id and
	 * screenimglist are required and a missing one gives status "1".
	 */
	public NetInterfaceStatusDataStruct getAppDetail(String enter_code,String app_id) {
		JSONObject jsonObj = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			jsonObj.put("version", version);
			jsonObj.put("id", getRandomNumber());
			jsonObj.put("type", "m1_app_queryinfo");
			jsonObj.put("action", "request");
			jsonObj.put("enter_code", enter_code);
			jsonObj.put("app_id", app_id);
			String req = jsonObj.toString();
			String res = callService(address,req,30000);
			if(StringUtils.isNull(res)){
				nsdf.setStatus("1");
			}else{
				JSONObject jjson = ResJSONUtils.getJsonObjectBystr(res);
				if(jjson==null){
					nsdf.setStatus("1");
				}else if(jjson.isNull("status")){
					nsdf.setStatus("1");
				}else if("1".equals(jjson.get("status"))){
					nsdf.setStatus("1");
				}else{
					nsdf.setStatus("0");
					PersonAppData data = new PersonAppData();
					data.app_id = jjson.getString("app_id");
					data.app_size = jjson.isNull("app_size")?"":jjson.getString("app_size");
					data.required = jjson.isNull("required")?"":jjson.getString("required");
					data.copyright = jjson.isNull("copyright")?"":jjson.getString("copyright");
					data.app_desc = jjson.isNull("app_desc")?"":jjson.getString("app_desc");
					data.app_level = jjson.isNull("app_level")?"":jjson.getString("app_level");
					data.recommend = jjson.isNull("recommend")?"":jjson.getString("recommend");
					data.price = jjson.isNull("price")?"":jjson.getString("price");
					data.pricetype = jjson.isNull("pricetype")?"":jjson.getString("pricetype");
					data.duration = jjson.isNull("duration")?"":jjson.getString("duration");
					JSONArray arr = jjson.getJSONArray("screenimglist");
					if(arr.length()>0){
						for(int i=0;i<arr.length();i++){
							JSONObject json = arr.getJSONObject(i);
							// Each screenshot is stored as a two-element array of id, then URL, in
							// reply order.
							String[] imgs = new String[]{json.getString("screenimgid"),
									json.getString("screenimgurl")};
							data.screenImgs.add(imgs);
						}
					}
					nsdf.setObj(data);
				}
			}
		} catch (JSONException e) {
			nsdf.setStatus("1");
		}
		return nsdf;
	}
	
	/**
	 * 订购/安装
	 */
	public NetInterfaceStatusDataStruct orderOrInstall(String enter_code,String emp_id,String mobile,String app_id,
				String app_type,String opt){
		JSONObject jsonObj = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		// Starts as failure so that any reply without a "status" key, as well as a missing reply,
		// is reported as "1".
		nsdf.setStatus("1");
		try {
			jsonObj.put("version", APPCENTER_VERSION);
			jsonObj.put("id", getRandomNumber());
			jsonObj.put("type", "m1_apps_install");
			jsonObj.put("action", "request");
			jsonObj.put("enter_code", enter_code);
			jsonObj.put("emp_id", emp_id);
			jsonObj.put("mobile", mobile);
			jsonObj.put("app_id", app_id);
			jsonObj.put("app_type", app_type);
			jsonObj.put("opt", opt);
			String req = jsonObj.toString();
			Log.d("netlog", "request:"+req);
			String res = callService(address,req,30000);
			if(!StringUtils.isNull(res)){
				JSONObject jsonObj2 = ResJSONUtils.getJsonObjectBystr(res);
				if(jsonObj2!=null){
					if(!jsonObj2.isNull("status")){
						nsdf.setStatus(jsonObj2.getString("status"));
					}
					if(!jsonObj2.isNull("install_status")){
						// install_status is attached as a string whenever present, whether or not
						// a status was returned.
						nsdf.setObj(jsonObj2.getString("install_status"));
					}
				}
			}
		} catch (JSONException e) {}
		return nsdf;
	}
	
	/**
	 * 删除个人应用
	 */
	public String delPersonalApp(String enter_code,String emp_id,String mobile,String app_id){
		String strRes = null;
		JSONObject jsonObj = new JSONObject();
		
		try {
			jsonObj.put("version", version);
			jsonObj.put("id", getRandomNumber());
			jsonObj.put("type", "m1_apps_uninstall");
			jsonObj.put("action", "request");
			jsonObj.put("enter_code", enter_code);
			jsonObj.put("emp_id", emp_id);
			jsonObj.put("mobile", mobile);
			jsonObj.put("app_id", app_id);
		} catch (JSONException e) {
		}
		String req = jsonObj.toString();
		
		String res = callService(address, req,30000);
		if(!StringUtils.isNull(res)){
			JSONObject json_addlabel = ResJSONUtils.getJsonObjectBystr(res);
			if(json_addlabel!=null){
				if(!json_addlabel.isNull("status")){
					strRes = ResJSONUtils.getJsonStringByKey(json_addlabel, "status");
				}
			}
		}
		return strRes;
	}
	
	/**
	 * 获取表情文件
	 */
	public String getFaceFileString(String mobile){
		JSONObject jsonObj = new JSONObject();
		String strRes = null;
		
		try {
			jsonObj.put("version", version);
			jsonObj.put("id", getRandomNumber()); 
			jsonObj.put("type", "get_expression_url");
			jsonObj.put("action", "request");
		} catch (JSONException e1) {
		}
		
		String req = jsonObj.toString();
		System.out.println("req====="+req);
		String res = callService(address_new3+"/get_expression_url/v1.0", req,30000,true);
		if(!StringUtils.isNull(res)){
			JSONObject json_addlabel = ResJSONUtils.getJsonObjectBystr(res);
			if(json_addlabel!=null){
				if(!json_addlabel.isNull("url")){
					String file_Url = ResJSONUtils.getJsonStringByKey(json_addlabel, "url");
					if(file_Url!=null&&file_Url.length()>0){
						try {
							strRes = httpPost.sendPost(file_Url, "".getBytes("UTF-8"), 30000, true);
							// Drops everything before the first "{"; a body with no "{" makes
							// indexOf return -1, substring throws, and the result is null.
							strRes = strRes.substring(strRes.indexOf("{"));
							strRes = "["+strRes+"]";
							// Turns newline-separated objects into a JSON array:
							// "x{\"a\":1}\n{\"b\":2}" becomes "{\"a\":1}\n{\"b\":2}", then
							// "[{\"a\":1}\n{\"b\":2}]", then "[{\"a\":1},{\"b\":2}]", and is
							// finally wrapped as {"response":[...]}.
							strRes = strRes.replaceAll("\n", ",");
							strRes = "{\"response\":" + strRes + "}";
						} catch (Exception e) {
							strRes = null;
							
						}
					}
				}
			}
		}
		return strRes;
	}
	
	/**
	 * 检测IM在线状态
	 * @param mobile 需要检测的手机号
	 */
	public String checkIMStatus(String mobile,String flag){
		String strRes = null;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("version", version);
			jsonObj.put("id", getRandomNumber());
			jsonObj.put("type", "m1_contact_presence");
			jsonObj.put("action", "request");
			jsonObj.put("contact", mobile);
			jsonObj.put("flag", flag);
		} catch (JSONException e) {
		}
		String req = jsonObj.toString();
		
		String res = callService(address, req,30000);
		if(!StringUtils.isNull(res)){
			JSONObject json_imsipstatus = ResJSONUtils.getJsonObjectBystr(res);
			if(json_imsipstatus!=null){
				if(!json_imsipstatus.isNull("status")){
					strRes = ResJSONUtils.getJsonStringByKey(json_imsipstatus, "status");
				}
			}
		}
		return strRes;
	}
	
	/**
	 * Produces the request id: nextInt(899999) yields 0 to 899998, so after adding 100000 the id
	 * is a six-digit value from 100000 to 999998. A new Random is created on every call.
	 */
	public int getRandomNumber(){
		Random rand = new Random();
		int num = rand.nextInt(899999)+100000;
		return num;
	}
	
	/**
	* @return 当前应用的版本号
	*/
	private String getVersionName() {
		// Reads the versionName of this app's own package with no extra flags; getPerApp and
		// getAllApp send it in the platform field.
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String version = packInfo.versionName;
		return version;
	}
	
	/**
	 * Sets a group's interaction option; the room jid is built from groupId and CONFERENCE_DOMAIN.
	 * No "action" field is sent. Status "0" means only that the reply had a "status" key, whatever
	 * its value.
	 */
	public NetInterfaceStatusDataStruct fullInteractSet(String groupId,String opt) {
		JSONObject jsonReq = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			jsonReq.put("version", version);
			jsonReq.put("id", getRandomNumber());
			jsonReq.put("type", "m1_full_interact_set");
			jsonReq.put("roomjid", groupId + "@" + CONFERENCE_DOMAIN);
			jsonReq.put("opt", opt);
			
			String req = jsonReq.toString();
			String res = callService(address, req,30000);
			if(StringUtils.isNull(res)) {
				nsdf.setStatus("1");
			} else {
				JSONObject jsonRes = ResJSONUtils.getJsonObjectBystr(res);
				if (jsonRes == null) {
					nsdf.setStatus("1");
				} else if (jsonRes.isNull("status")) {
					nsdf.setStatus("1");
				} else {
					nsdf.setStatus("0");
				}
			}
		} catch (JSONException e) {
		}
		return nsdf;
	}
	
	/**
	 * Reads a group's interaction option. The raw "opt" value, of whatever JSON type the server
	 * sends, is attached even when status is "1" because "status" was absent.
	 */
	public NetInterfaceStatusDataStruct fullInteractQuery(String groupId) {
		JSONObject jsonReq = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			jsonReq.put("version", version);
			jsonReq.put("id", getRandomNumber());
			jsonReq.put("type", "m1_full_interact_query");
			jsonReq.put("roomjid", groupId + "@" + CONFERENCE_DOMAIN);
			
			String req = jsonReq.toString();
			String res = callService(address, req,30000);
			if(StringUtils.isNull(res)){
				nsdf.setStatus("1");
			} else {
				JSONObject jsonRes = ResJSONUtils.getJsonObjectBystr(res);
				if(jsonRes == null) {
					nsdf.setStatus("1");
				} else {
					if(jsonRes.isNull("status")) {
						nsdf.setStatus("1");
					} else {
						nsdf.setStatus("0"); 
					}
					if (!jsonRes.isNull("opt")) {
						Object obj =jsonRes.get("opt");
						nsdf.setObj(obj);
					}
				}
			}
		} catch (JSONException e) {
		}
		return nsdf;
	}
	
	/**
	 * Queries the group's "meblist" and returns its elements as strings; the list is attached
	 * whenever present, independent of the status outcome.
	 */
	public NetInterfaceStatusDataStruct isinstalledQuery(String groupId) {
		JSONObject jsonReq = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			jsonReq.put("version", version);
			jsonReq.put("id", getRandomNumber());
			jsonReq.put("type", "m1_isinstalled_query");
			jsonReq.put("roomjid", groupId + "@" + CONFERENCE_DOMAIN);
			
			String req = jsonReq.toString();
			String res = callService(address, req,30000);
			if(StringUtils.isNull(res)) {
				nsdf.setStatus("1");
			} else {
				JSONObject jsonRes = ResJSONUtils.getJsonObjectBystr(res);
				if(jsonRes == null) {
					nsdf.setStatus("1");
				} else {
					if(jsonRes.isNull("status")) {
						nsdf.setStatus("1");
					} else {
						nsdf.setStatus("0"); 
					}
					
					if(!jsonRes.isNull("meblist")) {
						JSONArray jsonArray = jsonRes.getJSONArray("meblist");
						List<String> list = new ArrayList<String>();
						// getString on each element means a numeric entry comes back as its text
						// rather than failing.
						for (int i = 0; i < jsonArray.length(); i++) {
							list.add(jsonArray.getString(i));
						}
						nsdf.setObj(list);
					}
				}
			}
		} catch (JSONException e) {
		}
		return nsdf;
	}
	
	/** m1_busi_open
	 * 查询业务开通状态
	 * @param mobile 手机号
	 */
	public NetInterfaceStatusDataStruct m1_busi_open(String mobile) {
		JSONObject jsonObj = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			jsonObj.put("version", version);
			jsonObj.put("id", getRandomNumber());
			jsonObj.put("type", "m1_busi_open");
			jsonObj.put("action", "request");
			jsonObj.put("mobile", mobile);

			String req = jsonObj.toString();

			// Queries business activation for a mobile number. On success the status is the
			// server's value, the message is "desc" or "", and the whole reply object is attached
			// for the caller to read further.
			String res = callService(address_new3+ "/m1_busi_open/v1.0",req,30000,true);
			if (StringUtils.isNull(res)) {
				nsdf.setStatus("1");
			} else {
				JSONObject json = ResJSONUtils.getJsonObjectBystr(res);
				if (json == null) {
					nsdf.setStatus("1");
				} else if (json.isNull("status")) {
					nsdf.setStatus("1");
				} else {
					nsdf.setStatus(json.getString("status"));
					nsdf.setMessage(json.has("desc")?json.getString("desc"):"");
					nsdf.setObj(json);
				}
			}
		} catch (JSONException e) {
		}
		return nsdf;
	}
	/**
	 * 发送邀请
	 * @param invite_mobile
	 * @param invited_mobile
	 * @param invite_type
	 */
	public NetInterfaceStatusDataStruct put_send_invitation(String invite_mobile, String invited_mobile, String invite_type) {
		JSONObject jsonObj = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			jsonObj.put("version", version);
			jsonObj.put("id", getRandomNumber());
			jsonObj.put("type", "put_send_invitation");
			jsonObj.put("action", "request");
			// Only the inviter's number is passed through StringUtils.timePhoneNumWithNN; the
			// invited number is sent as given.
			jsonObj.put("invite_mobile", StringUtils.timePhoneNumWithNN(invite_mobile));
			jsonObj.put("invited_mobile", invited_mobile);
			jsonObj.put("invite_type", invite_type);
			// client_type is fixed for every invitation sent from here.
			jsonObj.put("client_type", "11");
			
			String req = jsonObj.toString();

			// Result handling matches m1_busi_open: server status, "desc" as the message, and the
			// full reply as the object.
			String res = callService(address_new3+ "/put_send_invitation/v1.0", req,30000,true);
			if (StringUtils.isNull(res)) {
				nsdf.setStatus("1");
			} else {
				JSONObject json = ResJSONUtils.getJsonObjectBystr(res);
				if (json == null) {
					nsdf.setStatus("1");
				} else if (json.isNull("status")) {
					nsdf.setStatus("1");
				} else {
					nsdf.setStatus(json.getString("status"));
					nsdf.setMessage(json.has("desc")?json.getString("desc"):"");
					nsdf.setObj(json);
				}
			}
		} catch (JSONException e) {
		}
		return nsdf;
	}
	
	/**
	 * 查询总机开通状态
	 */
	public NetInterfaceStatusDataStruct m1_switchboard_query() {
		JSONObject jsonObj = new JSONObject();
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			jsonObj.put("version", version);
			jsonObj.put("id", getRandomNumber());
			jsonObj.put("type", "m1_switchboard_query");
			jsonObj.put("action", "request");
			// The username is the bound phone number from the AccountData singleton, not a
			// parameter.
			jsonObj.put("username", AccountData.getInstance().getBindphonenumber());
			
			String req = jsonObj.toString();

			String res = callService(address_new3+ "/m1_switchboard_query/v1.0", req,30000,true);
			if (StringUtils.isNull(res)) {
				nsdf.setStatus("1");
			} else {
				JSONObject json = ResJSONUtils.getJsonObjectBystr(res);
				if (json == null) {
					nsdf.setStatus("1");
				} else if (json.isNull("status")) {
					nsdf.setStatus("1");
				} else {
					nsdf.setStatus(json.getString("status"));
					nsdf.setMessage(json.has("desc")?json.getString("desc"):"");
					// The object is the "open_status" string, or "" when the reply leaves it out.
					nsdf.setObj(json.has("open_status")?json.getString("open_status"):"");
				}
			}
		} catch (JSONException e) {
		}
		return nsdf;
	}
}
