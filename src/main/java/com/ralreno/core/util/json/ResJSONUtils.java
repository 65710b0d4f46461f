/*
 * Static accessors for org.json values. Each returns null, or 0 for numbers, instead of throwing
 * when the container is null, the key is empty, the index is negative, or the value is missing or
 * of the wrong type. In most of these cases the JSONException is logged first. Because numeric
 * getters return 0 both for a stored 0 and for a missing key, callers cannot tell the two apart.
 */
package com.ralreno.core.util.json;

import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResJSONUtils {

    /**
     * 通过JSONArray数组获取其中的JSONObject对象信息 getJsonObject
     * 
     * @param jsonarray
     * @return
     */
    public static JSONObject getJsonObject(JSONArray jsonarray, int what) {
        JSONObject jsonObject = null;
        // A negative index is skipped without logging. An index past the end, or a non-object
        // element, is logged and gives null.
        if (jsonarray != null && what >= 0) {
            try {
                jsonObject = jsonarray.getJSONObject(what);
            } catch (JSONException e) {
                Log.e("com.ralreno.chewutong", e.getMessage(), e);
            }
        }
        return jsonObject;
    }

    public static String getJsonArrayToString(JSONArray jsonarray, int what) {
        String jString = null;
        if (jsonarray != null && what >= 0) {
            try {
                // The element must be a string. A number at that index raises ClassCastException
                // to the caller, since only JSONException is caught.
                jString = (String) jsonarray.get(what);
            } catch (JSONException e) {
                Log.e("com.ralreno.chewutong", e.getMessage(), e);
            }
        }
        return jString;
    }

    /**
     * 获取JSONArray数组 getJsonArray
     * 
     * @param str
     * @return
     */
    public static JSONArray getJsonArray(String str) {
        JSONArray jsonarray = null;
        try {
            // An empty string gives null without parsing. Any text that fails to parse is caught
            // as Exception, logged, and gives null.
            if (!"".equals(str)) {
                jsonarray = new JSONArray(str);
            }
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return jsonarray;
    }

    /**
     * 通过json字符串获取json对象 getJsonObjectBystr
     * 
     * @param str
     * @return
     */
    public static JSONObject getJsonObjectBystr(String str) {
        JSONObject jsonObject = null;
        // A null or empty string gives null. A parse failure also gives null, but unlike the other
        // methods it is not logged.
        if (str != null) {
            try {
                if (!"".equals(str)) {
                    jsonObject = new JSONObject(str);
                }
            } catch (Exception e) {
                // not valid JSON: return null
            }
        }
        return jsonObject;
    }

    /**
     * 通过json对象根据key获取json对象 getJsonObjectBykey
     * 
     * @param jsonObj
     * @param key
     * @return
     */
    public static JSONObject getJsonObjectBykey(JSONObject jsonObj, String key) {
        JSONObject jsonObject = null;
        // Only this method checks the key for null. A missing key, or a value that is not an
        // object, is logged and gives null.
        if (jsonObj != null && key != null) {
            try {
                if (!"".equals(key)) {
                    jsonObject = jsonObj.getJSONObject(key);
                }
            } catch (JSONException e) {
                Log.e("com.ralreno.chewutong", e.getMessage(), e);
            }
        }
        return jsonObject;
    }

    /**
     * 通过json对象根据key获取json数组 getJsonArrayByKey
     * 
     * @param jsonObj
     * @param key
     * @return
     */
    public static JSONArray getJsonArrayByKey(JSONObject jsonObj, String key) {
        JSONArray jsonarray = null;
        if (jsonObj != null) {
            try {
                // An empty key gives null without a lookup. A missing key, or a value that is not
                // an array, is logged and gives null.
                if (!"".equals(key)) {
                    jsonarray = jsonObj.getJSONArray(key);
                }
            } catch (JSONException e) {
                Log.e("com.ralreno.chewutong", e.getMessage(), e);
            }
        }
        return jsonarray;
    }

    /**
     * 根据json对象key获取json字符串 getJsonStringByKey
     * 
     * @param jsonObj
     * @param key
     * @return
     */
    public static String getJsonStringByKey(JSONObject jsonObj, String key) {
        String jString = null;
        if (jsonObj != null) {
            try {
                if (!"".equals(key)) {
                    // An empty key or a missing key gives null.
                    jString = jsonObj.getString(key);
                }
            } catch (JSONException e) {
                Log.e("com.ralreno.chewutong", e.getMessage(), e);
            }
        }
        return jString;
    }

    /**
     * 根据json对象key获取int对象 getJsonIntBykey
     * 
     * @param jsonObj
     * @param key
     * @return
     */
    public static int getJsonIntBykey(JSONObject jsonObj, String key) {
        // Starts at 0, so a null object, an empty key, a missing key or a non-numeric value all
        // return 0.
        int jint = 0;
        if (jsonObj != null) {
            try {
                if (!"".equals(key)) {
                    jint = jsonObj.getInt(key);
                }
            } catch (JSONException e) {
                Log.e("com.ralreno.chewutong", e.getMessage(), e);
            }
        }
        return jint;
    }

    /**
     * 获取json的double值。
     * 
     * @param jsonObj
     * @param key
     * @return double
     */
    public static double getJsonDoubleByKey(JSONObject jsonObj, String key) {
        // Returns 0.0 in the same failure cases as the int getter.
        double jdouble = 0d;
        if (jsonObj != null) {
            try {
                if (!"".equals(key)) {
                    jdouble = jsonObj.getDouble(key);
                }
            } catch (JSONException e) {
                Log.e("com.ralreno.chewutong", e.getMessage(), e);
            }
        }
        return jdouble;
    }

    /**
     * 获取json的long值。
     * 
     * @param jsonObj
     * @param key
     * @return long
     */
    public static long getJsonLongByKey(JSONObject jsonObj, String key) {
        // Returns 0 in the same failure cases as the int getter.
        long jlong = 0;
        if (jsonObj != null) {
            try {
                if (!"".equals(key)) {
                    jlong = jsonObj.getLong(key);
                }
            } catch (JSONException e) {
                Log.e("com.ralreno.chewutong", e.getMessage(), e);
            }
        }
        return jlong;
    }
}
