package com.ralreno.oncon.api.core.im.core;

import org.jivesoftware.smack.packet.IQ;

/** An XMPP ping (XEP-0199): an IQ get carrying an empty urn:xmpp:ping element. */
public class PingIQ extends IQ {

	public PingIQ() {
		setType(IQ.Type.GET);
	}

	@Override
	public String getChildElementXML() {
		return "<ping xmlns=\"urn:xmpp:ping\"/>";
	}
}
