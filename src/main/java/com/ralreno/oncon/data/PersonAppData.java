package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable description of an app. Every field except screenImgs and localInstalled is a
 * String, including sizes, prices and priorities.
 */
public class PersonAppData implements Serializable {
	private static final long serialVersionUID = -5706427882542485044L;
	public String app_id;/** APP应用的ID*/
	public String app_name;/** 应用名称*/
	public String app_logo_url;/** app的logo，缩略图*/
	public String app_version;/** app的版本*/
	public String app_packagename;/** app的移动端包名*/
	public String app_type;/** 类型*/
	public String app_class1_code;/** 一级分类编码*/
	public String app_class1_name;/** 一级分类名称*/
	public String app_class1_priority;/** 一级分类对应的优先级*/
	public String app_class2_code;/** 二级分类编码*/
	public String app_class2_name;/** 二级分类名称*/
	public String app_class2_priority;/** 二级分类对应的优先级*/
	public String app_desc_url;/** APP描述介绍的H5页面的URL*/
	public String app_desc; /**APP描述介绍*/
	/**
	 * Each element is one screenshot entry held as a String array. The list starts empty.
	 */
	public List<String[]> screenImgs = new ArrayList<String[]>();/** APP截图*/
	public String app_author;/** 开发者*/
	public String app_transact_key;/** 交易支持的key*/
	public String app_level; /** app的颁发级别*/
	public String app_size;/**APP应用的大小*/
	public String app_rel_time;/**APP应用的最近发布日期（yyyy-MM-dd HH:mm:ss）*/
	public String app_remarks;/**备注*/
	public String app_install_url; /**APP安装url*/
	public String app_load_url; /**APP启动调用url*/
	public String comm_param;/**公共参数*/
	public String param;/**私有参数*/
	public String install_status;/**状态：00安装完成 01 未安装 02安装中*/
	public String priority; /**优先级（类似排序，越小越高）*/
	public String recommend;// 推荐
	public String required;// 必备应用
	public String pricetype;// 价格类型（0表示免费，1表示收费）
	public String price;// 价格
	public String duration;// 时间段
	public String copyright;// 版权信息
	public String empid;// 员工号
	public String enter_code;
	// 本地终端是否已经安装：
	public boolean localInstalled = false;
}
