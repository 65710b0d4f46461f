package com.ralreno.oncon.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One entry of a public account's custom menu; a top entry may hold a list of sub entries. */
public class MenuData {
	public String name;
	public String type;// click: send key; view: open url
	public String key;
	public String url;
	public ArrayList<MenuData> subMenus = new ArrayList<MenuData>();

	/** Parses the "button" array of a menu query answer. */
	public static ArrayList<MenuData> parseMenus(String buttons) throws JSONException {
		ArrayList<MenuData> menus = new ArrayList<MenuData>();
		JSONArray arr = new JSONArray(buttons);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject json = arr.getJSONObject(i);
			MenuData menu = new MenuData();
			menu.name = json.optString("name");
			menu.type = json.optString("type");
			menu.key = json.optString("key");
			menu.url = json.optString("url");
			if (json.has("sub_button")) {
				menu.subMenus.addAll(parseMenus(json.getString("sub_button")));
			}
			menus.add(menu);
		}
		return menus;
	}
}
