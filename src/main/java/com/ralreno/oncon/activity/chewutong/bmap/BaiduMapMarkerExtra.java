package com.ralreno.oncon.activity.chewutong.bmap;

import java.io.Serializable;

/**
 * What a map marker carries in its extra Bundle (key "BaiduMapMarkerExtra"): the title and the
 * content that LocationOverlayManager shows in the marker's bubble.
 */
public class BaiduMapMarkerExtra implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String title;

	private final String content;

	public BaiduMapMarkerExtra(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
