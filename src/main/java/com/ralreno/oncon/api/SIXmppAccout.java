package com.ralreno.oncon.api;

/** The IM account: user name (the bound phone number), password and the XMPP resource. */
public class SIXmppAccout {
	private String username;
	private String password;
	private String resource;

	public void setAccoutInfo(String username, String password, String resource) {
		this.username = username;
		this.password = password;
		this.resource = resource;
	}

	public String getUsername() { return username; }
	public String getPassword() { return password; }
	public String getResource() { return resource; }
}
