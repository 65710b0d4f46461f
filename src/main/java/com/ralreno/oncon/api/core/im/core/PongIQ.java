package com.ralreno.oncon.api.core.im.core;

import org.jivesoftware.smack.packet.IQ;

/** The answer to a ping: an empty IQ result with the ping's id, sent back to the pinger. */
public class PongIQ extends IQ {

	public PongIQ(IQ ping) {
		setType(IQ.Type.RESULT);
		setPacketID(ping.getPacketID());
		setTo(ping.getFrom());
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
}
