/*
 * Holds one public account's fields and its menu list.
 */
package com.ralreno.oncon.data;

import java.util.ArrayList;

/** 公众号数据 */
public class PublicAccountData {
	public String id;
	public String name;
	public String desc;
	public String upd_time;// 更新时间
	public String hasorder;// 是否已经订阅
	public String model;// group为子公众号, single为正式公众号
	public String auto_reply_status;// 自动回复状态(00:支持)
	public String menu_status;// 自定义菜单状态（00：支持）
	public String report_status;// 是否支持报到功能(00:支持)
	// 菜单栏字段
	public ArrayList<MenuData> menus = new ArrayList<MenuData>();

	/**
	 * Overwrites every field from srcData. menus is refilled with the same MenuData objects rather
	 * than copies, so both instances share menu entries while each keeps its own list.
	 */
	public void copy(PublicAccountData srcData) {
		this.id = srcData.id;
		this.name = srcData.name;
		this.desc = srcData.desc;
		this.upd_time = srcData.upd_time;
		this.hasorder = srcData.hasorder;
		this.model = srcData.model;
		this.auto_reply_status = srcData.auto_reply_status;
		this.menu_status = srcData.menu_status;
		this.report_status = srcData.report_status;
		this.menus.clear();
		this.menus.addAll(srcData.menus);
	}
}
