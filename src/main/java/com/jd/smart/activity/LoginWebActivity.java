/*
 * Shows a WebView that loads the "url" extra from the launching intent. JavaScript and DOM storage
 * are on, zoom is off, and a custom user agent replaces the default one. Page events go to
 * LoginWebViewClient and LoginWebChromeClient, which are given this activity and can reach
 * titleView, progressBar and webView. Back steps through web history before leaving the activity,
 * while the close button finishes it at once.
 */
package com.jd.smart.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.DeviceUtils;

public class LoginWebActivity extends JDBaseActivity implements View.OnClickListener {


    private ImageView closeButton;

    /**
     * Builds a string such as "jdapp;jdsmart;android;Pixel 5;11;<device id>" from the device
     * model, the OS release and the device id.
     */
    private String buildUserAgent(){
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("jdapp;");
        stringBuffer.append("jdsmart;");
        stringBuffer.append("android;");
        stringBuffer.append(DeviceUtils.getDeviceModel());

        stringBuffer.append(";");
        stringBuffer.append(android.os.Build.VERSION.RELEASE);
        stringBuffer.append(";");
        stringBuffer.append(DeviceUtils.getDeviceId());
        return stringBuffer.toString();
    }

    @Override
    public void onBackPressed() {
        // After stepping back in history, the close button is shown so the user can leave without
        // going back through every page.
        if(webView.canGoBack()){
            webView.goBack();
            closeButton.setVisibility(View.VISIBLE);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_login_web);
        leftButton = ((ImageView)findViewById(R.id.iv_left));
        leftButton.setOnClickListener(this);
        closeButton = ((ImageView)findViewById(R.id.iv_close));
        closeButton.setOnClickListener(this);
        titleView = ((TextView)findViewById(R.id.tv_title));
        progressBar = ((ProgressBar)findViewById(R.id.progress_bar));
        webView = (WebView)findViewById(R.id.web_view);
        // setDisplayZoomControls exists only from API 11, hence the version check.
        if(Build.VERSION.SDK_INT>= 11){
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setBuiltInZoomControls(false);

        webView.getSettings().setUserAgentString(buildUserAgent());
        webView.setWebViewClient(new LoginWebViewClient(this));
        webView.setWebChromeClient(new LoginWebChromeClient(this));
        String url = getIntent().getStringExtra("url");
        // With no url the WebView stays blank.
        if(!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
            JdLog.logAndPersist(this.pageName,"url = " + url);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                this.onBackPressed();
                break;
            case R.id.iv_close:
                this.finish();
                break;

        }
    }

    TextView titleView;
    ProgressBar progressBar;
    WebView webView;
    private ImageView leftButton;
}
