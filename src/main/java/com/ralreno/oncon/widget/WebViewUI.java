/*
 * A web view that configures itself the same way in every constructor: JavaScript, file access and
 * zoom are on, caching is off, and a JSApi object is exposed to pages under that name. A script
 * read once from assets is injected into each page after it finishes loading. Load errors show a
 * toast unless the failing URL uses the custom scheme tested in onReceivedError.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.js.JSApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebViewUI extends WebView {
	private Context mContext;

	private String yxjs;

	public WebViewUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public WebViewUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public WebViewUI(Context context) {
		super(context);
		mContext = context;
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
	     setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		initYxjs();

		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true); 
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		this.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Failures for this custom scheme are dropped silently, with no default handling
				// and no toast.
				if (!failingUrl.startsWith("yixin://")) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					InfoToast.makeText(mContext,
							mContext.getString(R.string.open_web_fail, errorCode + " " + description),
							17, 0, 0, 0).show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs the asset script in the page after each load, so every navigation gets it
				// again.
				loadUrl("javascript:" + yxjs);
			}
		});
		this.addJavascriptInterface(new JSApi(mContext, this), "JSApi");
	}

	private void initYxjs() {
		InputStream in = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			in = getResources().getAssets().open("js/yxjs.js");
			byte[] buff = new byte[1024];
			int numread;

			// Copies in 1024-byte chunks until read returns 0 or -1, and toString then decodes
			// with the platform default charset; if reading fails the error is logged and yxjs
			// stays null.
			while ((numread = in.read(buff)) > 0) {
				bos.write(buff, 0, numread);
			}
			yxjs = bos.toString();

		} catch (IOException e) {
			Log.e("com.ralreno.chewutong", e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception ex) {
				}
			}
		}
	}
}
