package com.ralreno.oncon.data;

/**
 * 
 * 应用程序组信息
 */
public class AppClassData {
	
	/** 优先级   */
	public String priority;
	
	/** 等级      */ 
	public String level;
	
	/**  应用程序组名称     */
	public String name;
	
	/** 应用程序组编码    */
	public String code;

}
