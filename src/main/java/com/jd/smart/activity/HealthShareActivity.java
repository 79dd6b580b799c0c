/*
 * Shows a share page in a WebView. readExtras sets the title and the target, and initViews builds
 * the title bar and the WebView with HealthShareWebViewClient. requestContent posts the intent's
 * parameter map, HealthShareResponseHandler handles the reply, and onDestroy clears the WebView.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.utils.WebViewConfigurer;

import java.util.HashMap;

public class HealthShareActivity extends JDBaseFragmentActivty implements View.OnClickListener {

    WebView webView;
    private String title;
    private String url;
    private HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_health_share, null);
        setContentView(rootView);
        readExtras();
        // readExtras must run before initViews, which shows title, and before requestContent,
        // which uses url and params.
        initViews();
        requestContent();
    }


    private void readExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // The title and url read from the extras are each overwritten on the next line. The title
        // and endpoint are therefore the fixed values, and only the map extra changes the request.
        title = "分享";
        url = intent.getStringExtra("url");
        url = "https://gw.vendor.example/h/service/getDescriptionShare";
        params = (HashMap<String, String>) intent.getSerializableExtra("map");

    }

    /**
     * Returns true for null and for a string of length zero.
     */
    boolean isNullOrEmpty(final String content) {
        return (content == null) ? true : content.isEmpty();
    }

    private void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageDrawable(null);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        webView = (WebView) findViewById(R.id.webview);
        WebViewConfigurer.configure(webView);
        webView.setWebViewClient(new HealthShareWebViewClient(this));
    }

    private void requestContent() {
        HttpUtils.post(url, HttpUtils.buildParams(params), new HealthShareResponseHandler(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewConfigurer.clearWebView(webView);
    }
}
