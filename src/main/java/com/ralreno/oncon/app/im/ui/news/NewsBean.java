/*
 * Serializable holder for one news item, with its fields kept as plain strings: type, id, name,
 * brief text, link and image URLs, receive time and extra count. It also holds a message id and a
 * list of ExtraNews. The full constructor fills the eight string fields but not msgId, extraList
 * or title, so those must be set separately. toString lists every field except title.
 */
package com.ralreno.oncon.app.im.ui.news;

import java.io.Serializable;
import java.util.List;

public class NewsBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized copies readable as long as it stays
	 * unchanged.
	 */
	private static final long serialVersionUID = -5041946394492382772L;

	String msgId;
	
	/**
	 * Set only through setExtraList, and not checked against extraCount anywhere here.
	 */
	List<ExtraNews> extraList;
	
	String type;
	String id;
	String name;
	String briefBig;
	String wholeUrlBig;
	String imageUrlBig;
	/**
	 * Public, with no getter or setter. It is absent from the constructor and from toString.
	 */
	public String title;
	String receiveTime;
	/**
	 * Kept as a string and stored as given; it is not computed from extraList.
	 */
	String extraCount;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public List<ExtraNews> getExtraList() {
		return extraList;
	}

	public void setExtraList(List<ExtraNews> extraList) {
		this.extraList = extraList;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBriefBig() {
		return briefBig;
	}

	public void setBriefBig(String briefBig) {
		this.briefBig = briefBig;
	}

	public String getWholeUrlBig() {
		return wholeUrlBig;
	}

	public void setWholeUrlBig(String wholeUrlBig) {
		this.wholeUrlBig = wholeUrlBig;
	}

	public String getImageUrlBig() {
		return imageUrlBig;
	}

	public void setImageUrlBig(String imageUrlBig) {
		this.imageUrlBig = imageUrlBig;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getExtraCount() {
		return extraCount;
	}

	public void setExtraCount(String extraCount) {
		this.extraCount = extraCount;
	}

	/**
	 * The parameter order starts with receiveTime and differs from the field order. Because every
	 * argument is a String, swapped arguments still compile.
	 */
	public NewsBean(String receiveTime, String type, String id, String name,
			String briefBig, String wholeUrlBig, String imageUrlBig,
			String extraCount) {
		super();
		this.receiveTime = receiveTime;
		this.type = type;
		this.id = id;
		this.name = name;
		this.briefBig = briefBig;
		this.wholeUrlBig = wholeUrlBig;
		this.imageUrlBig = imageUrlBig;
		this.extraCount = extraCount;
	}

	/**
	 * Leaves every field null until the setters fill it.
	 */
	public NewsBean() {
	}

	@Override
	public String toString() {
		// extraList is printed through the list's own toString, which also prints each ExtraNews
		// element.
		return "NewsBean [type=" + type + ", id=" + id + ", name=" + name
				+ ", briefBig=" + briefBig + ", wholeUrlBig=" + wholeUrlBig
				+ ", imageUrlBig=" + imageUrlBig + ", receiveTime="
				+ receiveTime + ", extraCount=" + extraCount + ", msgId="
				+ msgId + ", extraList=" + extraList + "]";
	}
	
}
