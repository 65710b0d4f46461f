/*
 * Turns a Smack XMPP Message into an SIXmppMessage by copying its packet id, trimming the sender
 * and receiver addresses, asking DevicePacket for the device id and reading a send time from delay
 * extensions. The body text then chooses the content type: a file prefix, an extended-message
 * prefix, a chatroom prefix, or plain text otherwise. Prefixed bodies are split into "key=value"
 * fields separated by "|||", and those fields fill file ids, names, sizes and similar properties.
 * The send time comes from the "urn:xmpp:delay" extension first and from "jabber:x:delay" only
 * when the first yields nothing.
 */
package com.ralreno.oncon.api.core.im.core;

import android.util.Log;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Only static helpers, so nothing is shared between calls.
 */
public class OnconIMMessage {

	/**
	 * Reads the body in the first language the message lists, passing null to getBody when none is
	 * listed.
	 */
	public static String getMsgBody(Message message) {
		Iterator<String> bodyLanguageIterator = message.getBodyLanguages()
				.iterator();
		String bodyLanguage = null;
		if (bodyLanguageIterator.hasNext()) {
			bodyLanguage = bodyLanguageIterator.next();
		}
		String body = message.getBody(bodyLanguage);
		return body;
	}

	/**
	 * Same as the three-argument form with isGroup false, so addresses are always cut at "@".
	 */
	public static SIXmppMessage createSIXmppMessageBySmackMessage(
			Message message, SIXmppMessage.SourceType sourceType) {
		return createSIXmppMessageBySmackMessage(message, sourceType, false);
	}

	/**
	 * Returns null for a received group message whose from or to address has no "/" part;
	 * otherwise returns a message whose source type is always the given one.
	 */
	public static SIXmppMessage createSIXmppMessageBySmackMessage(
			Message message, SIXmppMessage.SourceType sourceType,
			boolean isGroup) {
		SIXmppMessage msg = new SIXmppMessage();
		msg.setId(message.getPacketID());
		String from;
		// For received group messages the sender is the part after the first "/", cut at the first
		// "_", so "room@host/abc_123" gives "abc".
		if (isGroup && sourceType == SourceType.RECEIVE_MESSAGE) {
			String[] froms = message.getFrom().split("/");
			if (froms.length <= 1) {
				return null;
			}
			from = message.getFrom().split("/")[1];
			if (from.indexOf("_") > -1) {
				from = from.split("_")[0];
			}

		} else {
			// Other cases keep only the part before "@", so "abc@host/res" gives "abc".
			from = message.getFrom().split("@")[0];
		}
		msg.setFrom(from);
		String to;
		if (isGroup && sourceType == SourceType.RECEIVE_MESSAGE) {
			String[] tos = message.getTo().split("/");
			if (tos.length <= 1) {
				return null;
			}
			to = tos[1];
		} else {
			to = message.getTo().split("@")[0];
		}
		msg.setTo(to);
		// The device id and the send time are filled before the body is examined, so they are set
		// for every content type.
		msg.setDevice(DevicePacket.getDeviceIdByMessage(message));
		msg.setTime(getMessageSendTime(message));
		Iterator<String> bodyLanguageIterator = message.getBodyLanguages()
				.iterator();
		String bodyLanguage = null;
		if (bodyLanguageIterator.hasNext()) {
			bodyLanguage = bodyLanguageIterator.next();
		}
		String messageBodyString = new String(message.getBody(bodyLanguage));

		// For this prefix, element 0 of the "|||" split is the prefix itself, so both loops start
		// at index 1.
		if (messageBodyString
				.startsWith("m1_file_msg@@@ralreno-oncon@@@v1.0")) {
			String[] messageElements = messageBodyString.split("\\|\\|\\|");
			int i;
			String[] messageElement;
			// A first pass fixes the content type from "filetype" so the second pass can route
			// ids, names and sizes to image or audio setters whatever order the fields arrive in.
			for (i = 1; i < messageElements.length; i++) {
				String messageElementString = messageElements[i];
				// Only the text between the first and second "=" is used as the value, so
				// "fileid=ab=c" stores "ab"; a field with no "=" is skipped.
				messageElement = messageElementString.split("=");
				if (messageElement.length < 2) {
					continue;
				}
				if (messageElement[0].equals("filetype")
						&& messageElement[1].equals("pic")) {
					msg.setContentType(ContentType.TYPE_IMAGE);
				} else if (messageElement[0].equals("filetype")
						&& messageElement[1].equals("call")) {
					msg.setContentType(ContentType.TYPE_AUDIO);
				}
			}
			for (i = 1; i < messageElements.length; i++) {
				String messageElementString = messageElements[i];
				messageElement = messageElementString.split("=");
				if (messageElement.length < 2) {
					continue;
				}
				if (messageElement[0].equals("fileid")) {
					switch (msg.getContentType()) {
					case TYPE_IMAGE:
						msg.setImageFileId(messageElement[1]);
						break;
					case TYPE_AUDIO:
						msg.setAudioFileId(messageElement[1]);
						break;
					}
				}
				if (messageElement[0].equals("filename")) {
					switch (msg.getContentType()) {
					case TYPE_IMAGE:
						msg.setImageName(messageElement[1]);
						break;
					case TYPE_AUDIO:
						msg.setAudioName(messageElement[1]);
						break;
					}
				}
				// The thumbnail id is stored for any content type.
				if (messageElement[0].equals("smallfileid")) {
					msg.setThumbnailFileId(messageElement[1]);
				}
				if (messageElement[0].equals("filesize")) {
					try {
						// A size value containing "Sorry" is ignored; any parse failure is logged
						// and the size stays unset.
						if (!messageElement[1].contains("Sorry")) {
							switch (msg.getContentType()) {
							case TYPE_IMAGE:
								msg.setImageFileSize(Long
										.parseLong(messageElement[1]));
								break;
							case TYPE_AUDIO:
								msg.setAudioFileSize(Long
										.parseLong(messageElement[1]));
								break;
							}
						}
					} catch (Exception e) {
						Log.e("com.ralreno.chewutong", e.getMessage(), e);
					}
				}
			}
		}	
		else if (messageBodyString
				.startsWith("m1_extend_msg@@@ralreno-oncon@@@v1.0")) {
			String[] messageElements = messageBodyString.split("\\|\\|\\|");
			String typeString = null;
			if (messageElements != null && messageElements.length > 1) {
				for (int i = 1; i < messageElements.length; i++) {
					String messageElementString = messageElements[i];
					String[] messageElement = messageElementString.split("=");
					// Fields must split into exactly two parts here, so a value that contains "="
					// is dropped entirely.
					if(messageElement == null || messageElement.length != 2)
						continue;
					if (messageElement[0].equalsIgnoreCase("type")) {
						// The type code is the text before the first "@", so "type=8@x" gives "8";
						// every recognised code also stores the whole raw body as the text
						// content.
						typeString = messageElement[1].split("@")[0];
						if ("1".equals(typeString)) {
							msg.setContentType(ContentType.TYPE_NEWS);
							msg.setTextContent(messageBodyString);
						} else if ("2".equals(typeString)) {
							msg.setContentType(ContentType.TYPE_LOC);
							msg.setTextContent(messageBodyString);
						} else if ("3".equals(typeString)) {
							msg.setContentType(ContentType.TYPE_DYN_EXP);// 动态表情
							msg.setTextContent(messageBodyString);
						} else if ("4".equals(typeString)) {
							msg.setContentType(ContentType.TYPE_TALK_PIC);// 对讲照片
							msg.setTextContent(messageBodyString);
						} else if ("5".equals(typeString)) {
							msg.setContentType(ContentType.TYPE_SNAP_PIC);// 快照
							msg.setTextContent(messageBodyString);
						} else if ("6".equals(typeString)) {// 对讲
							msg.setContentType(ContentType.TYPE_INTERCOM);
							msg.setTextContent(messageBodyString);
						} else if ("7".equals(typeString)) {// 应用消息
							msg.setContentType(ContentType.TYPE_APP_MSG);
							msg.setTextContent(messageBodyString);
						} else if ("8".equals(typeString)) {// 文件信息
							msg.setContentType(ContentType.TYPE_FILE);
							msg.setTextContent(messageBodyString);
						}else if ("9".equals(typeString)) {// 群通知相关消息
							msg.setContentType(ContentType.TYPE_GROUP_SYS_NOTI);
							msg.setTextContent(messageBodyString);
						}else if ("10".equals(typeString)) {// 公众号通知消息
							msg.setContentType(ContentType.TYPE_PUBLICACCOUNT_SYS_NOTI);
							msg.setTextContent(messageBodyString);
						}else if ("11".equals(typeString)) {
							msg.setContentType(ContentType.TYPE_MUSIC);
							msg.setTextContent(messageBodyString);
						}else if ("13".equals(typeString)) {// app 通知
							msg.setContentType(ContentType.TYPE_APP_NOTI);
							msg.setTextContent(messageBodyString);
						}else if ("14".equals(typeString)) {
							msg.setContentType(ContentType.TYPE_HTML_TEXT);// 富文本消息
							msg.setTextContent(messageBodyString);
						} 
					}
					// This branch reads fields in one pass, so the url, time, name and size keys
					// only route correctly when the "type" field came earlier in the body.
					if (messageElement[0].equals("i_url")) {
						switch (msg.getContentType()) {
						case TYPE_TALK_PIC:
							msg.setImageFileId(messageElement[1]);
							break;
						case TYPE_SNAP_PIC:
							msg.setImageFileId(messageElement[1]);
							break;
						}
					}
					if (messageElement[0].equals("m_url")) {
						switch (msg.getContentType()) {
						case TYPE_TALK_PIC:
							msg.setThumbnailFileId(messageElement[1]);
							break;
						}
					}
					if (messageElement[0].equals("b_url")) {
						switch (msg.getContentType()) {
						case TYPE_TALK_PIC:
							msg.setImageFileId(messageElement[1]);
							break;
						}
					}
					if (messageElement[0].equals("v_url")) {
						switch (msg.getContentType()) {
						case TYPE_TALK_PIC:
							msg.setAudioFileId(messageElement[1]);
							break;
						}
					}
					// The snap time is parsed as an int; a malformed value is logged and left
					// unset.
					if (messageElement[0].equals("time")) {
						switch (msg.getContentType()) {
						case TYPE_SNAP_PIC:
							try {
								msg.setSnapTime(Integer
										.parseInt(messageElement[1]));
							} catch (NumberFormatException e) {
								Log.e("com.ralreno.chewutong", e.getMessage(), e);
							}
							break;
						}
					}
					// The name means a nickname for type "1" and an image name for type "8"; it is
					// ignored for other codes.
					if (messageElement[0].equalsIgnoreCase("name")) {
						if ("1".equals(typeString)) {
							msg.setNickname(messageElement[1]);
						}else if ("8".equals(typeString)) {// 文件信息
							msg.setImageName(messageElement[1]);
						}
					}
					// For file messages the url and size reuse the image id and image size
					// setters.
					if (messageElement[0].equalsIgnoreCase("url")) {
						switch (msg.getContentType()) {
						case TYPE_FILE:
							msg.setImageFileId(messageElement[1]);
							break;
						}
					}
					if (messageElement[0].equalsIgnoreCase("size")) {
						switch (msg.getContentType()) {
						case TYPE_FILE:
							try {
								msg.setImageFileSize(Long
										.parseLong(messageElement[1]));
							} catch (Exception e) {
								Log.e("com.ralreno.chewutong", e.getMessage(), e);
							}
							break;
						}
					}
				}
			}
		}else if (messageBodyString
				.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
			// Chatroom bodies are kept whole as system content.
			msg.setContentType(ContentType.TYPE_SYSTEM);
			msg.setTextContent(messageBodyString);
		} else {
			// A body without a known prefix is plain text.
			msg.setContentType(ContentType.TYPE_TEXT);
		}
		// Text content is set here only for plain text; the prefixed branches set it themselves
		// where they choose a type.
		if (msg.getContentType() == ContentType.TYPE_TEXT) {
			msg.setTextContent(messageBodyString);
		}
		msg.setSourceType(sourceType);

		return msg;
	}
	
	
	/**
	 * 获得消息的发送时间
	 */
	public static long getMessageSendTime(Message message){
		// Zero means no time was found and is what the caller receives in that case.
		long messageSendTime = 0;
		PacketExtension stampPe = message.getExtension("delay", "urn:xmpp:delay");
		if(stampPe != null){
			try{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				// The extension is serialised back to XML and reparsed with DOM to reach its
				// "stamp" element.
				Document dom = builder.parse(new ByteArrayInputStream(stampPe.toXML().getBytes()));
				Element root = dom.getDocumentElement();
				NodeList stampsNodeList = root.getElementsByTagName("stamp");	
				if(stampsNodeList.getLength() > 0){
					// Uses the first text child of the first "stamp" element, trimmed.
					String stamp = stampsNodeList.item(0).getChildNodes().item(0)
							.getNodeValue().trim();
					// This pattern is parsed in the device's default time zone.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = simpleDateFormat.parse(stamp);
					if(date != null){
						messageSendTime = date.getTime();
					}
				}
			}catch(SAXException e){
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}catch(IOException e){
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}catch(ParserConfigurationException e){
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}catch(ParseException e){
				
			}catch(Exception e){
				Log.e("com.ralreno.chewutong", e.getMessage(), e);
			}
		}
		
		// The legacy delay extension is tried only when the first one produced no time.
		if(messageSendTime == 0){
			stampPe = message.getExtension("x", "jabber:x:delay");
			if(stampPe != null){
				try{
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document dom = builder.parse(new ByteArrayInputStream(stampPe.toXML().getBytes()));
					Element root = dom.getDocumentElement();
					NodeList stampsNodeList = root.getElementsByTagName("stamp");
					if(stampsNodeList.getLength() > 0){
						String stamp = stampsNodeList.item(0).getChildNodes().item(0)
								.getNodeValue().trim();
						// The legacy stamp has a compact date with a literal "T" and is read as
						// UTC.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
						simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						Date date = simpleDateFormat.parse(stamp);
						if(date != null){
							messageSendTime = date.getTime();
						}
					}
				}catch(SAXException e){
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}catch(IOException e){
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}catch(ParserConfigurationException e){
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}catch(ParseException e){
					
				}catch(Exception e){
					Log.e("com.ralreno.chewutong", e.getMessage(), e);
				}
			}
		}
		
		// Returns milliseconds since the epoch, or 0 when neither extension gave a parsable stamp.
		return messageSendTime;
	}
	
}
