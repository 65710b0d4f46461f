package com.ralreno.oncon.update.http;

import java.io.InputStream;

/**
 * Posts an XML request to the update server and hands back its reply.
 */
public interface HttpApi {
	String getString(String params);

	InputStream getInputStream(String params);

	void setHost(String url);

	void setTimeOut(int timeout);
}
