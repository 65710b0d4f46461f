package com.ralreno.oncon.api.core.im.core;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/** Reads an incoming urn:xmpp:ping element into a PingIQ; Smack then sets its id, from and type. */
public class PingIQProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		return new PingIQ();
	}
}
