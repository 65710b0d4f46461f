/*
 * Calls the public-account endpoints and turns each reply into a NetInterfaceStatusDataStruct
 * whose obj holds a typed result. Each method builds a header with createReqJson, or
 * createReqJsonNoSessionMobile for the model query, adds its parameters, posts to
 * address_publicaccount_if plus the request type and "/v1.0", and parses the reply with
 * parseResStr. It then swaps the raw JSON in obj for a list, a PublicAccountData, a string or
 * null. Exceptions are logged, and whatever struct was built up to that point is returned.
 */
package com.ralreno.oncon.net;

import android.content.Context;
import android.util.Log;

import com.ralreno.oncon.data.MenuData;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetIF_PublicAccount extends NetIF
{
	/**
	 * Sent as the request's version field; the /v1.0 path suffix is written separately in each
	 * URL.
	 */
	public String version = "1.0";
	
	public static String address_publicaccount_if = "http://publicaccount.example/mti-bin/";
	public static String address_searchpublicaccount_html5 = "http://publicaccount.example/searchaccount?param=";
	public static String address_showpublicaccount_html5 = "http://publicaccount.example/showaccountinfo?param=";

	public NetIF_PublicAccount(Context context)
	{
		super(context);
	}
	
	public NetInterfaceStatusDataStruct public_account_get() {
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			
			JSONObject jsonReq = createReqJson(version,
					"public_account_get");
			String req = jsonReq.toString();
			String res = callService(address_publicaccount_if + "public_account_get/v1.0", req);
			nsdf = super.parseResStr(res);
			
			JSONObject jsonRes = (JSONObject) nsdf.getObj();
			// A missing or JSON-null pubaccountinfo, or a failed parse, leaves obj null; an empty
			// array gives an empty list.
			if(jsonRes == null || jsonRes.isNull("pubaccountinfo")) {
				nsdf.setObj(null);
			} else {
				JSONArray arr = jsonRes.getJSONArray("pubaccountinfo");
				ArrayList<PublicAccountData> list = new ArrayList<PublicAccountData>();
				if(arr.length() > 0) {
					for(int i = 0; i < arr.length(); i++) {
						PublicAccountData data = new PublicAccountData();
						JSONObject jjson = arr.getJSONObject(i);
						// An absent pubaccountid or pubaccountname becomes an empty string rather
						// than skipping the entry.
						data.id = jjson.has("pubaccountid") ? jjson.getString("pubaccountid") : "";
						data.name = jjson.has("pubaccountname") ? jjson.getString("pubaccountname") : "";
						list.add(data);
					}
				}
				nsdf.setObj(list);
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return nsdf;
	}
	
	public NetInterfaceStatusDataStruct public_account_menuquery(String pubaccountid) {
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			
			JSONObject jsonReq = createReqJson(version,
					"public_account_menuquery");
			jsonReq.put("pubaccountid", pubaccountid);
			String req = jsonReq.toString();
			String res = callService(address_publicaccount_if + "public_account_menuquery/v1.0", req);
			nsdf = super.parseResStr(res);
			
			JSONObject jsonRes = (JSONObject) nsdf.getObj();
			if(jsonRes == null || !jsonRes.has("button")) {
				nsdf.setObj(null);
			} else {
				// The button value goes to MenuData.parseMenus as JSON text, and the result
				// carries the queried id.
				PublicAccountData data = new PublicAccountData();
				data.id = pubaccountid;
				data.menus.addAll(MenuData.parseMenus(jsonRes.getString("button")));
				nsdf.setObj(data);
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return nsdf;
	}
	
	public NetInterfaceStatusDataStruct public_account_subscrible(String op, String pubaccountid) {
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			
			JSONObject jsonReq = createReqJson(version,
					"public_account_subscrible");
			jsonReq.put("op", op);
			jsonReq.put("pubaccountid", pubaccountid);
			String req = jsonReq.toString();
			String res = callService(address_publicaccount_if + "public_account_subscrible/v1.0", req);
			nsdf = super.parseResStr(res);
			
			// Only status and message matter for subscription, so obj is cleared.
			nsdf.setObj(null);
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return nsdf;
	}
	
	public NetInterfaceStatusDataStruct public_account_geo_query(String pubaccountid) {
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			
			JSONObject jsonReq = createReqJson(version,
					"public_account_geo_query");
			jsonReq.put("pubaccountid", pubaccountid);
			String req = jsonReq.toString();
			String res = callService(address_publicaccount_if + "public_account_geo_query/v1.0", req);
			nsdf = super.parseResStr(res);
			
			JSONObject jsonRes = (JSONObject) nsdf.getObj();
			// obj becomes the report_status string, or null when that key is absent or the reply
			// did not parse.
			if(jsonRes != null && jsonRes.has("report_status")) {
				nsdf.setObj(jsonRes.getString("report_status"));
			} else {
				nsdf.setObj(null);
			}
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return nsdf;
	}
	
	public NetInterfaceStatusDataStruct public_account_geo_set(String pubaccountid, String open_type) {
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			
			JSONObject jsonReq = createReqJson(version,
					"public_account_geo_set");
			jsonReq.put("pubaccountid", pubaccountid);
			jsonReq.put("open_type", open_type);
			String req = jsonReq.toString();
			String res = callService(address_publicaccount_if + "public_account_geo_set/v1.0", req);
			nsdf = super.parseResStr(res);
			
			// As with subscription, the caller sees only status and message.
			nsdf.setObj(null);
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return nsdf;
	}
	
	public NetInterfaceStatusDataStruct public_account_model_query(String pubaccountid) {
		NetInterfaceStatusDataStruct nsdf = new NetInterfaceStatusDataStruct();
		try {
			
			// This query sends no sessionid or mobile.
			JSONObject jsonReq = createReqJsonNoSessionMobile(version,
					"public_account_model_query");
			jsonReq.put("pubaccountid", pubaccountid);
			String req = jsonReq.toString();
			String res = callService(address_publicaccount_if + "public_account_model_query/v1.0", req);
			nsdf = super.parseResStr(res);
			
			// When parsing failed, obj is null, so the has call below throws and is caught; the
			// caller then gets the status "1" struct with no obj.
			JSONObject jsonRes = (JSONObject) nsdf.getObj();
			PublicAccountData data = new PublicAccountData();
			data.id = pubaccountid;
			// An absent model, auto_reply_status or menu_status field becomes an empty string.
			data.model = jsonRes.has("model") ? jsonRes.getString("model") : "";
			data.auto_reply_status = jsonRes.has("auto_reply_status") ? jsonRes.getString("auto_reply_status") : "";
			data.menu_status = jsonRes.has("menu_status") ? jsonRes.getString("menu_status") : "";
			nsdf.setObj(data);
		} catch (Exception e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		}
		return nsdf;
	}

}
