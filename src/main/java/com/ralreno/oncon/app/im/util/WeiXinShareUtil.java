/*
 * Sends text to WeChat through its SDK. It builds the API with the app id and stops with a toast
 * when WeChat is missing, or when the timeline was picked and WeChat is too old for it. Otherwise
 * it wraps the text in a media message and sends one request.
 */
package com.ralreno.oncon.app.im.util;

import android.content.Context;
import android.widget.Toast;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.Constants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

/**
 * Shares text through WeChat: which is the item picked in wx_share_menu, 0 a chat, 1 the moments
 * (timeline), which older WeChat versions lack.
 */
public class WeiXinShareUtil {

	public static void wx_share_text(Context context, int which, String text) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.APPID, false);
		// This check comes before registerApp, so nothing is registered when WeChat is absent.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, R.string.share_wx_not_installed, Toast.LENGTH_SHORT).show();
			return;
		}
		api.registerApp(Constants.APPID);
		// Only which == 1 picks the timeline; 0 and any other value go to a chat.
		boolean timeline = which == 1;
		if (timeline && api.getWXAppSupportAPI() < Constants.TIMELINE_SUPPORTED_VERSION) {
			Toast.makeText(context, R.string.share_wx_no_circle, Toast.LENGTH_SHORT).show();
			return;
		}
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		// The description repeats the text, so the message carries it twice.
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current millisecond time makes each transaction string differ from the last call's.
		req.transaction = "text" + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
