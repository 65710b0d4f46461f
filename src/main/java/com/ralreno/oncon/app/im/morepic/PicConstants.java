package com.ralreno.oncon.app.im.morepic;

import java.util.ArrayList;

/**
 * The pictures picked for one send (request 200100): the chat screens send each path and then
 * clear the list.
 */
public class PicConstants {
	public static ArrayList<String> selected_Pic_List = new ArrayList<String>();
}
