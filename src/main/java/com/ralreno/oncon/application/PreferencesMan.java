/*
 * Wraps the private "oncon" SharedPreferences. Every getter reads a string through get, and every
 * setter writes through set, which commits at once. The storage value has a getter but no setter
 * here.
 */
package com.ralreno.oncon.application;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings of the signed-in user, kept in the "oncon" preferences. */
public class PreferencesMan {
	private final SharedPreferences sp;

	public PreferencesMan(Context context) {
		sp = context.getSharedPreferences("oncon", Context.MODE_PRIVATE);
	}

	private String get(String key) {
		// A key that was never written reads as the empty string, so callers should test for ""
		// rather than null.
		return sp.getString(key, "");
	}

	private void set(String key, String value) {
		// commit() writes synchronously on the calling thread, and its boolean result is dropped.
		sp.edit().putString(key, value).commit();
	}

	public String getEnterCode() { return get("enter_code"); }
	public void setEnterCode(String v) { set("enter_code", v); }
	public String getEmpId() { return get("emp_id"); }
	public void setEmpId(String v) { set("emp_id", v); }
	public String getEnterName() { return get("enter_name"); }
	public void setEnterName(String v) { set("enter_name", v); }
	/** When the app lists were last fetched, yyyyMMddHHmmss. */
	public String getFreshAppTime() { return get("fresh_app_time"); }
	public void setFreshAppTime(String v) { set("fresh_app_time", v); }
	public String getBindPhoneNumber() { return get("bind_phone_number"); }
	public void setBindPhoneNumber(String v) { set("bind_phone_number", v); }
	public String getBgFileName() { return get("bg_file_name"); }
	public void setBgFileName(String v) { set("bg_file_name", v); }
	/** The cloud storage figures as JSON. */
	public String getStorage() { return get("storage"); }
	/**
	 * Each mobile number has its own key, for example "signature_123" for number 123, so
	 * signatures of different numbers never overwrite each other.
	 */
	public String getSignature(String mobile) { return get("signature_" + mobile); }
	public void setSignature(String mobile, String v) { set("signature_" + mobile, v); }
}
