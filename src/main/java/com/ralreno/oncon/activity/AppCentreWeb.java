/*
 * Opens a web page whose URL and title come from intent extras, after replacing ${mobileno} in the
 * URL with the bound phone number. Its WebViewClient keeps link navigation inside the WebView,
 * except for URLs ending in ".apk", which prompt the user and then open with ACTION_VIEW. The
 * WebChromeClient reports load progress through UiHandler to the progress bar and hides the bar at
 * 100. Back steps through the WebView history before falling through to super.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.net.NetworkStatusCheck;
import com.ralreno.oncon.widget.TitleView;

public class AppCentreWeb extends BaseActivity {
	WebView mWebView;
	ProgressBar pBar;
	TitleView title;
	UiHandler mHandler = new UiHandler();
	NetworkStatusCheck nsc;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appcentre_web);
		Bundle b = getIntent().getExtras();
		String url = b.getString("url");
		// Every literal ${mobileno} in the URL is replaced with the bound number, after repNull.
		url = url.replace("${mobileno}", StringUtils.repNull(AccountData
				.getInstance().getBindphonenumber()));
		String name = b.getString("app_name");

		pBar = (ProgressBar) findViewById(R.id.pbar);
		title = (TitleView) findViewById(R.id.appcentre_web_title);
		mWebView = (WebView) findViewById(R.id.appcentre_web_webview);
		nsc = new NetworkStatusCheck(this.getApplicationContext());
		// Loads the page only when mobile data or Wi-Fi is connected. Otherwise the user gets a
		// toast and the page stays empty.
		if (nsc.checkMobileNetStatus() || nsc.checkWifiNetStatus()) {
			mWebView.loadUrl(url);
		} else {
			toastToMessage(R.string.moreapp_check_network_setting);
		}
		if (!StringUtils.isNull(name)) {
			title.setTitle(name);
		}
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new HelloWebViewClient());
		mWebView.setWebChromeClient(new HelloWebWiewClient1());

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while the WebView has history, and only then to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			if (url.endsWith(".apk")) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						AppCentreWeb.this);
				dialog.setTitle(R.string.web_download_title);
				dialog.setMessage(R.string.web_download_message);
				dialog.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								startActivity(intent);
							}
						});
				dialog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				dialog.show();
			} else {
				view.loadUrl(url);
			}
			return true;
		}
	}

	private class HelloWebWiewClient1 extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);
			// The progress value is sent to UiHandler as an Integer with what 0. Visibility is
			// switched here directly: the bar shows below 100 and hides at exactly 100.
			mHandler.obtainMessage(0, newProgress).sendToTarget();
			if (newProgress < 100) {
				pBar.setVisibility(View.VISIBLE);
			}
			if (newProgress == 100) {
				pBar.setVisibility(View.GONE);
			}

		}

	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A non-static inner class, so it can write to this activity's pBar. Only message 0, the
	 * progress value, is handled.
	 */
	public class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pBar.setProgress((Integer) msg.obj);

				break;
			}
		}
	}
}
