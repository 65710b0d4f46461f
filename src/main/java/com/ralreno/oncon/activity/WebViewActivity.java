/*
 * Loads a URL into a WebViewUI under an optional title. The back key steps back through the page
 * history before it leaves the screen, and the title's left button closes it.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ralreno.chewutong.R;
import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.WebViewUI;

/** A web app in the app's own web view (extras "url" and "title"); its pages can call JSApi. */
public class WebViewActivity extends BaseActivity {
	private WebViewUI mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		String title = getIntent().getStringExtra("title");
		// An empty title keeps the layout's own title.
		if (!StringUtils.isNull(title)) {
			((TitleView) findViewById(R.id.webview_title)).setTitle(title);
		}
		mWebView = (WebViewUI) findViewById(R.id.webview_ui);
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the screen stays open while there is history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		}
	}
}
