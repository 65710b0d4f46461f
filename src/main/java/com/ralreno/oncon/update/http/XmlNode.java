/*
 * Builds one XML element tree and writes it out recursively. Each node prints its start tag with
 * its attributes in insertion order, then its escaped text, then each child in order, then its end
 * tag.
 */
package com.ralreno.oncon.update.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of an XML request: name, attributes, text and child elements; toString() writes it.
 */
public class XmlNode {
	private final String name;
	private final String text;
	/**
	 * A LinkedHashMap keeps attributes in the order they were first set; setting a key again
	 * replaces its value in place.
	 */
	private final Map<String, String> attribs = new LinkedHashMap<String, String>();
	private final List<XmlNode> children = new ArrayList<XmlNode>();

	public XmlNode(String name) {
		this(name, null);
	}

	public XmlNode(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public void setAttrib(String key, String value) {
		attribs.put(key, value);
	}

	public void addChild(XmlNode child) {
		children.add(child);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(name);
		for (Map.Entry<String, String> e : attribs.entrySet()) {
			sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
		}
		sb.append('>');
		if (text != null) {
			sb.append(escape(text));
		}
		for (XmlNode child : children) {
			sb.append(child);
		}
		return sb.append("</").append(name).append('>').toString();
	}

	/**
	 * Null becomes empty text. The & is replaced first so that the entities added afterwards are
	 * not escaped twice.
	 */
	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
