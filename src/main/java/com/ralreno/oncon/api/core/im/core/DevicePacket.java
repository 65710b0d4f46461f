package com.ralreno.oncon.api.core.im.core;

import com.ralreno.oncon.api.SIXmppMessage;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

/** Marks a sent message with the kind of device that sent it: <x xmlns="jabber:x:device"><device>android</device></x>. */
public class DevicePacket implements PacketExtension {

	public static final String ELEMENT = "x";
	public static final String NAMESPACE = "jabber:x:device";
	private static final String ANDROID = "android";

	public String getElementName() {
		return ELEMENT;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public String toXML() {
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"><device>" + ANDROID + "</device></" + ELEMENT + ">";
	}

	/** The sender's device as the message names it, or null when it names none that is known. */
	public static SIXmppMessage.Device getDeviceIdByMessage(Message message) {
		PacketExtension ext = message.getExtension(ELEMENT, NAMESPACE);
		if (ext instanceof DefaultPacketExtension
				&& ANDROID.equals(((DefaultPacketExtension) ext).getValue("device"))) {
			return SIXmppMessage.Device.DEVICE_ANDROID;
		}
		return null;
	}
}
