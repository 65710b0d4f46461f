/*
 * Stand-in for WeChat's open SDK (the share API), an outside service that is not rebuilt here.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String description;
}
