/*
 * Receives a JSON request string from page script through the WebView bridge and builds a reply
 * that carries the same callback id. It sends the reply back by loading a javascript: URL into the
 * same WebView. A request of type "call" is answered as "callback", and any other type is echoed
 * unchanged. Only func getNetworkType, matched ignoring case, fills __params with a result. Any
 * other func gets a reply that has no __params.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class JSApi {

    /**
     * Wire keys of the message envelope, which the page-side script reads and writes.
     */
    private static final String PARAMS_MESSAGE_TYPE = "__msg_type";
    private static final String PARAMS_CALLBACK_ID = "__callback_id";
    private static final String PARAMS_PARAMS = "__params";
    private static final String PARAMS_FUNC = "func";
    private static final String PARAMS_ERR_MSG = "err_msg";

    private static final String VAL_CALL = "call";
    private static final String VAL_CALLBACK = "callback";

    private static final String FUNC_GET_NETWORK_TYPE = "getNetworkType";

    private WebView mWebView;

    public JSApi(Context ctx, WebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public void deal(String strReq) {
        JSONObject jsonRes = new JSONObject();
        try {
            Log.d("com.ralreno.chewutong", "JSApi.deal.req:" + strReq);
            JSONObject jsonReq = new JSONObject(strReq);
            // For example, {"__msg_type":"call",...} gets a reply with "__msg_type":"callback". A
            // missing __msg_type makes getString throw, so no reply is sent.
            jsonRes.put(PARAMS_MESSAGE_TYPE, VAL_CALL.equals(jsonReq
                    .getString(PARAMS_MESSAGE_TYPE)) ? VAL_CALLBACK
                    : jsonReq.getString(PARAMS_MESSAGE_TYPE));
            // The page matches the reply to its pending call by this id, so it is copied
            // unchanged.
            jsonRes.put(PARAMS_CALLBACK_ID,
                    jsonReq.getString(PARAMS_CALLBACK_ID));
            // 处理业务
            if (FUNC_GET_NETWORK_TYPE.equalsIgnoreCase(jsonReq
                    .getString(PARAMS_FUNC))) {
                JSONObject params = new JSONObject();
                // The network type result is stored under err_msg inside __params.
                params.put(PARAMS_ERR_MSG,
                        new GetNetWorkType().getNetWorkType());
                jsonRes.put(PARAMS_PARAMS, params);
            }
            Log.d("com.ralreno.chewutong", "JSApi.deal.res:" + jsonRes);
            // The page calls in on the WebView's bridge thread; the answer is loaded on its UI thread.
            mWebView.post(new Runnable() {
                public void run() {
                    mWebView.loadUrl("javascript:YixinJSBridge._handleMessageFromYixin("
                            + jsonRes.toString() + ");");
                }
            });
        } catch (Exception e) {
            // Malformed JSON or a missing key ends here, and the page never gets a reply for that
            // callback id.
            Log.e("com.ralreno.chewutong", e.getMessage(), e);
        }
    }

}
