/*
 * Carries one enterprise's code and name, together with the addresses of its contact-directory,
 * messaging and SIP servers. Each value is an unvalidated String reached only through its getter
 * and setter. Nothing is filled in on construction, so every value stays null until its setter is
 * called.
 */
package com.ralreno.oncon.data;

/**
 * 
 * 企业服务器信息
 */
public class EnterServer {
	//企业编码
	private String enter_code;
	//企业名称
	private String enter_name;
	//通讯录服务器
	private String contact_server;
	//消息服务器
	private String im_server;
	//sip服务器
	private String sip_server;
	public String getEnter_code() {
		return enter_code;
	}
	public void setEnter_code(String enter_code) {
		this.enter_code = enter_code;
	}
	public String getEnter_name() {
		return enter_name;
	}
	public void setEnter_name(String enter_name) {
		this.enter_name = enter_name;
	}
	public String getContact_server() {
		return contact_server;
	}
	public void setContact_server(String contact_server) {
		this.contact_server = contact_server;
	}
	public String getIm_server() {
		return im_server;
	}
	public void setIm_server(String im_server) {
		this.im_server = im_server;
	}
	public String getSip_server() {
		return sip_server;
	}
	public void setSip_server(String sip_server) {
		this.sip_server = sip_server;
	}
}
