package com.ralreno.oncon.update.http;

import java.io.InputStream;
import java.util.UUID;

/**
 * An XML request to the update server (root element "request" with id, type and action) and the
 * parsing of its reply; toString() is the body that is posted.
 */
public abstract class HttpParams {
	protected XmlNode params = new XmlNode("request");

	protected void setId() {
		params.addChild(new XmlNode("id", UUID.randomUUID().toString()));
	}

	protected void setType(String type) {
		params.addChild(new XmlNode("type", type));
	}

	protected void setAction(String action) {
		params.addChild(new XmlNode("action", action));
	}

	public abstract void response(InputStream in);

	public abstract Object getResult();

	@Override
	public String toString() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + params;
	}
}
