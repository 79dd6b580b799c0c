/*
 * Shows a help page in a WebView with JavaScript and DOM storage on and zoom off. initViews wires
 * the title bar buttons and installs two nested clients. WebClient shows the loading view when a
 * page starts and hides it when the page finishes. ChromeClient logs page console output and
 * swallows alert dialogs. The back key and the left title button both step back through the
 * WebView history before they close the activity.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.log.JdLog;
import com.jd.smart.view.CustomerToast;
import com.jd.smart.view.LoadingView;

/**
 * 帮助
 */
public class HelpActivity extends JDBaseActivity implements View.OnClickListener {

    /**
     * Read only by the close-button handler, which builds a view intent from it.
     */
    private String url = "";
    
    private TextView titleView;
    private WebView webView;
    private LoadingView loadingView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        initViews();
        webView.loadUrl("https://storage.example/testsmartcloud/wl4.0_help_20160825_index.html");
    }
    
    /**
     * Must run before loadUrl in onCreate, because the settings and clients it installs have to be
     * in place before the first page starts.
     */
    private void initViews() {
    	((ImageView)findViewById(R.id.iv_closeicon)).setImageResource(R.drawable.icon_tel_h);
    	
    	findViewById(R.id.iv_left).setOnClickListener(this);
    	findViewById(R.id.iv_close).setOnClickListener(this);
    	titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("");//去掉标题
        
        webView = (WebView)findViewById(R.id.webView);
        //去掉webView缩放按钮
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
            	webView.getSettings().setDisplayZoomControls(false);
            } catch (Throwable e) {
                JdLog.logThrowable(e);
            }
        }
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
        
        loadingView = (LoadingView)findViewById(R.id.loadingview);
        loadingView.setDrawableResId(R.drawable.loading);
    }
    
    @Override
    public void onBackPressed() {
        // Steps back one page while the WebView has history, and closes the activity only when
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                 onBackPressed();
            break;
            case R.id.iv_close:
            	try {
            	    // If no activity can handle the intent, or building it throws, the exception
            	    // is caught and a short toast is shown instead of a crash.
            	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("" + url)));
            	} catch (Exception e) {
            	    CustomerToast.makeText(this, "", Toast.LENGTH_SHORT).show();
				}
            	break;
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            JdLog.logDebug("", cm.message() + " line:" + cm.lineNumber());
            // Returning true marks the console message as handled, so this debug log is the only
            // place it is recorded.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Cancelling the result and returning true suppresses the JavaScript alert, so the
            // page gets no dialog and carries on as if it had been dismissed.
            result.cancel();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    private class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时不继续加载
            handler.cancel();
        }
    }
}
