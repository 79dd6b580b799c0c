/*
 * Shows a health topic page. readExtras takes the title, type id, request url and parameter map
 * from the intent, and initViews sets up the title bar and the WebView. requestContent then posts
 * the parameters to the url, and HealthMoreInfoResponseHandler handles the reply. A
 * HealthMoreCtrler works on the same inflated root view and loads data for the type id. The
 * moreInfo button opens HealthProgramActivity with the type id, and onDestroy clears the WebView.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.health_program.HealthProgramActivity;
import com.jd.smart.ctrler.health.HealthMoreCtrler;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.utils.WebViewConfigurer;

import java.util.HashMap;

public class HealthMoreInfoActivity extends JDBaseFragmentActivty implements View.OnClickListener {

    WebView webView;
    View footLayout;
    private String title;
    private String typeId;
    private HealthMoreCtrler ctrler;
    private String url;
    private HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a variable so that the same view tree can be handed to HealthMoreCtrler.
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_health_moreinfo, null);
        setContentView(rootView);
        readExtras();
        // initViews runs before requestContent, so webView and its client exist before the request
        // is sent.
        initViews();
        requestContent();
        ctrler = new HealthMoreCtrler(rootView, getSupportFragmentManager());
        ctrler.loadData(typeId);
    }

    private void readExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        typeId = intent.getStringExtra("type_id");
        url = intent.getStringExtra("url");
        // Unchecked cast; params is null when the extra is absent.
        params = (HashMap<String, String>) intent.getSerializableExtra("map");
        // Each missing value only shows a toast and the page keeps loading, so an empty url or
        // type id still reaches requestContent and loadData.
        if (TextUtils.isEmpty(title)) {
            showShortToast("请传入title");
        }
        if (TextUtils.isEmpty(typeId)) {
            showShortToast("请传入type_id");
        }
        if (TextUtils.isEmpty(url)) {
            showShortToast("请传入url");
        }

    }

    private void showShortToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    private void initViews() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageDrawable(null);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.moreInfo).setOnClickListener(this);
        footLayout = findViewById(R.id.footlayout);
        webView = (WebView) findViewById(R.id.webview);
        WebViewConfigurer.configure(webView);
        webView.setWebViewClient(new HealthMoreInfoWebViewClient(this));
    }


    private void requestContent() {
        HttpUtils.post(url, HttpUtils.buildParams(params), new HealthMoreInfoResponseHandler(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.moreInfo:
                Intent intent = new Intent(activity, HealthProgramActivity.class);
                intent.putExtra("data", typeId);
                startPageForward(intent);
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
