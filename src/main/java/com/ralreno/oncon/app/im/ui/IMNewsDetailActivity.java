/*
 * Shows a news page in a WebView. onCreate reads the page address and title from the launching
 * intent's extras, fills the title bar and loads the address with JavaScript enabled. The
 * WebViewClient callbacks never touch views themselves. They post message codes to the handler
 * field, whose handleMessage switches the views: 3017 hides the progress bar once a page finishes,
 * and 3016 swaps the WebView for the error layout. The back button and the hardware Back key both
 * close the activity rather than stepping back through web history.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.chewutong.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.net.HttpURLConnection;
import java.net.URL;

public class IMNewsDetailActivity extends BaseActivity implements View.OnClickListener {
   
    WebView webView;
    ImageButton backBtn;
    String url;
    String title;
    TextView titleTV;
    RelativeLayout errorConnection;
    ProgressBar newsProgressbar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自定义标题  
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        // Either extra may be absent, and then url or title stays null when it is passed to
        // loadUrl and setText below.
        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("key_news_url")) {
            url =  (String) b.get("key_news_url");
        }
        if (b != null && b.containsKey("key_news_title")) {
            title =  (String) b.get("key_news_title");
        }
        setContentView(R.layout.im_news_detail);
        webView = (WebView) this.findViewById(R.id.newsWV);
        titleTV = (TextView) this.findViewById(R.id.news_title);
        titleTV.setText(title);
        backBtn = (ImageButton) this.findViewById(R.id.im_news_back);
        errorConnection = (RelativeLayout) this.findViewById(R.id.errorConnection);
        newsProgressbar = (ProgressBar) this.findViewById(R.id.newsProgressbar);
        backBtn.setOnClickListener(this);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Each callback only obtains a message from handler and sends it, so all visibility
        // changes happen in handleMessage.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                 Message msg = handler.obtainMessage();
                 // page loaded
                 msg.what = 3017;
                 handler.sendMessage(msg);
             }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Stopping and clearing leaves the WebView blank before the 3016 case hides it.
                view.stopLoading();
                view.clearView();
                Message msg = handler.obtainMessage();
                // page load failed
                msg.what = 3016;
                handler.sendMessage(msg);
            }
            @TargetApi(Build.VERSION_CODES.FROYO)
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error) {
                // Inside this callback, handler is the SslErrorHandler parameter, not the
                // activity's field. cancel() aborts the load on any certificate error, and this
                // callback itself posts no message.
                handler.cancel();
            }
        });
    }
    /**
     * Built during field initialisation on the thread that constructs the activity, so its
     * messages run there. Codes other than 3016 and 3017 fall through the switch and are ignored.
     */
    protected Handler handler =new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 3016:
                webView.setVisibility(View.GONE);
                errorConnection.setVisibility(View.VISIBLE);
                newsProgressbar.setVisibility(View.GONE);
                break;
            case 3017:
                newsProgressbar.setVisibility(View.GONE);
                break;
            }
        };
    };
    /**
     * Sends a HEAD request and loads the page only on a 200 answer. setFollowRedirects(false) is
     * static, so it applies to every HttpURLConnection created afterwards, and a redirect such as
     * 301 counts as not OK. Any exception, including one from a malformed address, returns false
     * without changing the views.
     */
    private boolean validStatusCode(String urlnew) {
        try {
            HttpURLConnection.setFollowRedirects(false);
            URL url = new URL (urlnew);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("HEAD");
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                webView.loadUrl(urlnew);
                return true;
            } else {
                webView.setVisibility(View.GONE);
                errorConnection.setVisibility(View.VISIBLE);
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.im_news_back:
            IMNewsDetailActivity.this.finish();
            break;
        default:
            break;
        }
    }
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Only Back is consumed, and it finishes the activity even when the WebView has history.
        // Every other key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            IMNewsDetailActivity.this.finish();  
            return true;  
        }  
        else
            return false;  
      
    }  
}
