package com.ralreno.oncon.api.core.im.data;

import java.net.URI;

/**
 * The IM server's domains. The setting (system property chewutong.server) moves them to its
 * host, with the group chat (MUC) service at "conference." before it.
 */
public class AccoutData {

	private static AccoutData instance;

	public String domain = "im.service.example";
	public String conferenceDomain = "conference.im.service.example";

	private AccoutData() {
		String server = System.getProperty("chewutong.server");
		if (server != null && server.length() > 0) {
			String host = URI.create(server).getHost();
			if (host != null) {
				domain = host;
				conferenceDomain = "conference." + host;
			}
		}
	}

	public static synchronized AccoutData getInstance() {
		if (instance == null) {
			instance = new AccoutData();
		}
		return instance;
	}
}
