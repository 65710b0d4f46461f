/*
 * Turns a String, InputStream or byte[] into text and parses it once, in the constructor, into a
 * JSONArray or JSONObject chosen by its first character. Typed getters then read from that parsed
 * root. Key-only getters cast the root to JSONObject. Key-plus-index getters cast it to JSONArray
 * and read the object at that index, so the wrong root type throws ClassCastException. If parsing
 * fails, or the text starts with neither bracket, the root stays null: getters then throw
 * NullPointerException, while getList returns an empty list.
 */
package com.ralreno.core.util.json;

import com.ralreno.core.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析器,主要用于解析json,对外隐藏解析细节
 */

public class JsonParser {

    /**
     * Raw decoded text, kept after parsing so getJsonArray() can parse it again.
     */
    private String jsonStr;

    /**
     * Parsed root as a JSONArray or JSONObject, or null when analytic could not parse the text.
     */
    private Object objectOfJson; // 最原始解析

    /**
     * 构造方法，初始化数据
     */
    public JsonParser(Object originalData) {
        // 转化成String类型的json串
        transformToJson(originalData);

        // Must run after transformToJson, because analytic reads jsonStr. An unsupported input
        // type throws IllegalArgumentException before any parsing happens.
        analytic();
    }

    /**
     * An array root gives its elements in order. An object root gives a one-element list holding
     * that object. A null root gives an empty list.
     */
    public List<Object> getList() throws JSONException {
        List<Object> list = null;
        if (this.objectOfJson instanceof JSONArray) {
            list = jsonArrayToList();
        } else if (this.objectOfJson instanceof JSONObject) {
            list = jsonObjectToList();
        } else {
            list = new ArrayList<Object>();
        }
        return list;
    }

    public String getString(String key) throws JSONException {
        // A missing key throws JSONException.
        String temp_string = ((JSONObject) this.objectOfJson).getString(key);
        return temp_string;
    }

    public String getString(String key, int index) throws JSONException {
        // An index out of range, or an element that is not an object, throws JSONException.
        String temp_string = ((JSONArray) objectOfJson).getJSONObject(index)
                .getString(key);
        return temp_string;
    }

    public int getInt(String key) throws JSONException {
        int temp_int = ((JSONObject) this.objectOfJson).getInt(key);
        return temp_int;
    }

    public int getInt(String key, int index) throws JSONException {
        int temp_int = ((JSONArray) objectOfJson).getJSONObject(index).getInt(
                key);
        return temp_int;
    }

    public boolean getBoolean(String key) throws JSONException {
        boolean temp_boolean = ((JSONObject) this.objectOfJson)
                .getBoolean(key);
        return temp_boolean;
    }

    public boolean getBoolean(String key, int index) throws JSONException {
        boolean temp_boolean = ((JSONArray) objectOfJson).getJSONObject(index)
                .getBoolean(key);
        return temp_boolean;
    }

    /**
     * Despite the name, the value is read with getDouble and returned as a double.
     */
    public double getFloat(String key) throws JSONException {
        double temp_Float = ((JSONObject) this.objectOfJson).getDouble(key);
        return temp_Float;
    }

    public double getFloat(String key, int index) throws JSONException {
        double temp_Float = ((JSONArray) objectOfJson).getJSONObject(index)
                .getDouble(key);
        return temp_Float;
    }

    public JSONArray getJsonArray(String key) throws JSONException {
        JSONArray temp_JSONArray = ((JSONObject) this.objectOfJson)
                .getJSONArray(key);
        return temp_JSONArray;
    }

    public JSONArray getJsonArray(String key, int index) throws JSONException {
        JSONArray temp_JSONArray = ((JSONArray) objectOfJson)
                .getJSONObject(index).getJSONArray(key);
        return temp_JSONArray;
    }

    public JSONArray getJsonArray() throws JSONException {
        // Parses jsonStr anew rather than reusing the root, so each call returns a fresh array. It
        // throws JSONException when the text is an object.
        JSONArray temp_JSONArray = new JSONArray(this.jsonStr);
        return temp_JSONArray;
    }

    public JSONArray listToJsonArray(List<?> list) {
        // Elements are put as they are, in list order. A null list throws NullPointerException at
        // size().
        JSONArray temp_JsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            temp_JsonArray.put(list.get(i));
        }
        return temp_JsonArray;
    }

    /**
     * 把Object类型的数据转化成String类型
     * 
     * @param originalData
     *            Object类型数据,有可能是byte[],InputStream,String类型
     */
    private void transformToJson(Object originalData) {
        if (originalData instanceof String) {
            this.jsonStr = originalData.toString();
        } else if (originalData instanceof InputStream) {
            InputStream inputStream = (InputStream) originalData;
            this.jsonStr = inputStreamToString(inputStream);
        } else if (originalData instanceof byte[]) {
            byte[] bytes = (byte[]) originalData;
            // Decoded with the platform default charset.
            this.jsonStr = new String(bytes);
        } else {
            throw new IllegalArgumentException("UnKnow Type for Json");
        }
    }

    /**
     * 把InputStream的数据转化成String类型
     * 
     * @param inputStream
     *            输入流
     * @return String
     */
    private String inputStreamToString(InputStream inputStream) {
        // Reads the stream one byte at a time into a 1 MiB buffer and moves a full buffer into
        // temp_bytes before storing the next byte. For example, 1,048,577 bytes fill the buffer,
        // the last byte flushes it and is stored at index 0, and the final write adds that 1 byte.
        // The stream is not closed here.
        final int MAX_SMALl = 1024 * 1024;
        byte[] temp_small = new byte[MAX_SMALl];
        StringBuffer temp_string = new StringBuffer();
        ByteArrayOutputStream temp_bytes = new ByteArrayOutputStream();
        int count = 0;
        int small = 0;
        try {
            while ((count = inputStream.read()) != -1) {

                if (small < MAX_SMALl) {
                    temp_small[small] = (byte) count;
                    small++;
                } else {
                    // Reached only when all MAX_SMALl bytes hold data, so copying the whole array
                    // keeps every byte; decoding happens once at the end.
                    temp_bytes.write(temp_small, 0, MAX_SMALl);
                    small = 0;
                    temp_small[small] = (byte) count;
                    small++;
                }
            }
            // only the bytes actually read into the buffer
            temp_bytes.write(temp_small, 0, small);
        } catch (Exception e) {
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        // Decoding once over all bytes keeps a multibyte character split across two buffers
        // intact.
        temp_string.append(new String(temp_bytes.toByteArray()));
        return temp_string.toString();
    }

    /**
     * 把最原始json数据分割(原始json有可能是{}或者[]或者他们的嵌套)
     * 
     * @return 某级的json数组 Object(JSONArray||JSONObject) ps:{"key":"value"}与[{
     *         "key":"value"}]都可看成一个数组;都只有一个子数据
     */
    private Object analytic() {
        try {
            // Empty text throws IllegalArgumentException, which the catch below does not take, so
            // the constructor fails. Text with leading whitespace, or any other first character,
            // leaves the root null.
            if (jsonStr.length() < 1) {
                throw new IllegalArgumentException("Original Data is null");
            } else if (jsonStr.startsWith("[")) {
                this.objectOfJson = new JSONArray(jsonStr);
                return this.objectOfJson;
            } else if (jsonStr.startsWith("{")) {
                this.objectOfJson = new JSONObject(jsonStr);
                return this.objectOfJson;
            }
        } catch (JSONException e) {
            // Invalid JSON after a bracket is only logged, and the root stays null.
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
        return null;
    }

    /**
     * 创建具体子数据集合
     * 
     * @return List<Object>
     */
    private List<Object> jsonArrayToList() throws JSONException {
        List<Object> tempList = new ArrayList<Object>();
        JSONArray tempJsonArray = (JSONArray) this.objectOfJson;
        for (int i = 0; i < tempJsonArray.length(); i++) {
            // Values are added in their stored form, so nested objects stay JSONObject or
            // JSONArray.
            tempList.add(tempJsonArray.get(i));
        }
        return tempList;
    }

    /**
     * 当jsonParser解析的是一个计算由JsonObject组成,要形成一个List给用户
     * 
     * @return List<Object>
     */
    private List<Object> jsonObjectToList() {
        List<Object> tempList = new ArrayList<Object>();
        // The single object becomes the list's only element, so callers can treat both root kinds
        // as lists.
        tempList.add(this.objectOfJson);
        return tempList;
    }// jsonObjectToList end
}
