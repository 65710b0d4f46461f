/*
 * Wraps a JsonParser built from the same input and forwards each instance getter to it unchanged.
 * It therefore keeps the parser's root-type rules and exceptions. The static helpers read one
 * field from a given JSONObject. They return null instead of throwing when the field is absent,
 * JSON null, or of the wrong type.
 */
package com.ralreno.core.util.json;

import com.ralreno.core.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Created once in the constructor and used for every instance call.
     */
    private JsonParser json;

    /**
     * Throws IllegalArgumentException for an unsupported input type or empty text, just as
     * JsonParser does.
     */
    public JsonUtils( Object originalData ) {
        json = new JsonParser(originalData);
    }

    public List<Object> getList() throws JSONException {
        List<Object> list = this.json.getList();
        return list;
    }

    public String getString(String key) throws JSONException {
        String temp_string = json.getString(key);
        return temp_string;
    }

    public String getString( String key, int index ) throws JSONException {
        String temp_string = json.getString(key, index);
        return temp_string;
    }

    public int getInt(String key) throws JSONException {
        int temp_int = json.getInt(key);
        return temp_int;
    }

    public int getInt(String key, int index) throws JSONException {
        int temp_int = json.getInt(key, index);
        return temp_int;
    }

    public boolean getBoolean(String key) throws JSONException {
        boolean temp_boolean = json.getBoolean(key);
        return temp_boolean;
    }

    public boolean getBoolean( String key, int index ) throws JSONException {
        boolean temp_boolean = json.getBoolean(key, index);
        return temp_boolean;
    }

    public double getFloat(String key) throws JSONException {
        double temp_Float = json.getFloat(key);
        return temp_Float;
    }

    public double getFloat( String key, int index ) throws JSONException {
        double temp_Float = json.getFloat(key, index);
        return temp_Float;
    }

    public JSONArray getJsonArray(String key) throws JSONException {
        JSONArray temp_JSONArray = json.getJsonArray(key);
        return temp_JSONArray;
    }

    public JSONArray getJsonArray( String key, int index ) throws JSONException {
        JSONArray temp_JSONArray = json.getJsonArray(key, index);
        return temp_JSONArray;
    }

    public JSONArray getJsonArray() throws JSONException {
        JSONArray temp_JSONArray = json.getJsonArray();
        return temp_JSONArray;
    }

    public JSONArray listToJsonArray(List<?> list) {
        JSONArray temp_JsonArray = json.listToJsonArray(list);
        return temp_JsonArray;
    }

    // -----------------------------------------------------------------------------------
    public static String jsonObjectGetString(JSONObject jsonObject, String name) {
        String temp_string = null;
        try {
            if (!jsonObject.isNull(name))
                temp_string = jsonObject.getString(name);
        } catch (JSONException e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return temp_string;
    }

    /**
     * A present value that is not an array throws JSONException. That is logged and null is
     * returned.
     */
    public static JSONArray jsonObjectGetJSONArray(JSONObject jsonObject,
            String name) {
        JSONArray temp_JSONArray = null;
        try {
            if (!jsonObject.isNull(name))
                temp_JSONArray = jsonObject.getJSONArray(name);
        } catch (JSONException e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return temp_JSONArray;
    }

    /**
     * Same pattern as above: absent, null or non-object values give null.
     */
    public static JSONObject jsonObjectGetJSONObject(JSONObject jsonObject,
            String name) {
        JSONObject temp_JSONObject = null;
        try {
            if (!jsonObject.isNull(name))
                temp_JSONObject = jsonObject.getJSONObject(name);
        } catch (JSONException e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return temp_JSONObject;
    }
}
