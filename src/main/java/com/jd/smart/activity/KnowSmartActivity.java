/*
 * Presents an introduction page in a transparent WebView, plus a call-to-action bar that is shown
 * only to users with no stored login info. The bar's visibility is set in initViews and checked
 * again in onResume, so it disappears once the user has logged in and comes back. Tapping the bar
 * reports an analytics event, opens the login screen with the add-device screen's class name as an
 * extra, and closes this activity. Nested clients toggle the loading view around page loads, log
 * console output and suppress alerts. The WebView is destroyed in onDestroy.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.adddevice.AppendDeviceActivity;
import com.jd.smart.log.JdLog;
import com.jd.smart.view.LoadingView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

/**
 * 了解微联
 */
public class KnowSmartActivity extends JDBaseActivity implements View.OnClickListener {

    private WebView webView;
    private RelativeLayout knowSmartLayout;// 了解微联按钮
    /**
     * Holds the WebView's settings object, assigned in initViews and used only there.
     */
    private WebSettings webSettings;
    private ImageView backButton;
    private LoadingView loadingView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konw_smart);

        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("");// 去掉标题

        webView = (WebView) findViewById(R.id.web_konw);
        knowSmartLayout = (RelativeLayout) findViewById(R.id.rl_know_smart);
        knowSmartLayout.setOnClickListener(this);
        
        // 已登录用户，不显示了解微联按钮
        if (JDApplication.getInstance().hasLoginInfo(activity)) {
            knowSmartLayout.setVisibility(View.GONE);
        } else {
            knowSmartLayout.setVisibility(View.VISIBLE);
        }
        
        // 去掉webView缩放按钮
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
            	webView.getSettings().setDisplayZoomControls(false);
            } catch (Throwable e) {
                JdLog.logThrowable(e);
            }
        }
        // Built-in zoom controls are switched off as well as zoom support, so neither pinch
        // gestures nor on-screen buttons can zoom the page.
        webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webView.setBackgroundColor(0); // 设置背景色透明
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebClient());
        webView
                .loadUrl("http://static.example/testsmartcloud/20160125_index.html");

        // Looked up after loadUrl. This still works because the page-start callback that uses it
        // arrives asynchronously on the UI thread, after initViews has returned.
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        loadingView.setDrawableResId(R.drawable.loading);
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView history first; the activity closes only when there is no
        // earlier page.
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
            case R.id.rl_know_smart: {
                MobJaAgentProxy.onEvent(activity, "JDweilink_201510163|14");
                Intent intent = new Intent(activity, LoginActivity.class);
                // LoginActivity passes its intent extras to LoginFragment as arguments, so this
                // class name reaches the fragment under the key activity_name.
                intent.putExtra("activity_name",
                        AppendDeviceActivity.class.getName());
                startActivity(intent);
                // Finishing removes this screen from the back stack, so backing out of login does
                // not land here again.
                finish();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources once the activity itself is being torn down.
        webView.destroy();
    }    

    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            JdLog.logDebug("", cm.message() + " line:" + cm.lineNumber());
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Cancelling and returning true suppresses page alerts, so no dialog is ever shown.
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
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // 证书错误时不继续加载
            handler.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume because the login state can change while another screen, such as
        // login, is on top.
        if (JDApplication.getInstance().hasLoginInfo(activity)) {
            knowSmartLayout.setVisibility(View.GONE);
        } else {
            knowSmartLayout.setVisibility(View.VISIBLE);
        }
    }
}
