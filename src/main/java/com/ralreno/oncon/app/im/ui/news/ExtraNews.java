/*
 * A serializable holder of three strings, each read and written through its own getter and setter;
 * nothing here checks or derives a value, so each stays null until its setter runs.
 */
package com.ralreno.oncon.app.im.ui.news;

import java.io.Serializable;

/**
 * One article of a news message after the first: its link, brief and picture.
 */
public class ExtraNews implements Serializable {
	/**
	 * The fixed version 1 lets a serialized copy be read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String extraUrl;
	private String extraBrief;
	private String extraImageUrl;

	public String getExtraUrl() {
		return extraUrl;
	}

	public void setExtraUrl(String extraUrl) {
		this.extraUrl = extraUrl;
	}

	public String getExtraBrief() {
		return extraBrief;
	}

	public void setExtraBrief(String extraBrief) {
		this.extraBrief = extraBrief;
	}

	public String getExtraImageUrl() {
		return extraImageUrl;
	}

	public void setExtraImageUrl(String extraImageUrl) {
		this.extraImageUrl = extraImageUrl;
	}
}
