/*
 * Shows configuration help in a WebView with JavaScript enabled and zoom turned off. A title-bar
 * icon opens the dialer with the service number. onCreate configures the WebView, wires the back
 * and phone icons, and then posts a getQALink request with no body to QaLinkCallback.
 */
package com.jd.smart.activity.adddevice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.entity.StringEntity;

public class CommonProblemActivity extends JDBaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private ImageView telIcon;
    WebView webView;
    private WebSettings webSettings;
    private TextView titleText;
    /**
     * Set in the constructor and appended to a tel: URI when the phone icon is tapped.
     */
    private String serviceTelephone;

    public CommonProblemActivity() {
        serviceTelephone = "4001234567";
    }

    private void setListeners() {
        this.backIcon.setOnClickListener(this);
        this.telIcon.setOnClickListener(this);
    }

    // Requests the help page link
    private void loadQaLink() {
        HttpUtils.post("https://gateway.example/c/service/getQALink", (StringEntity) null, new QaLinkCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                return;
            case R.id.iv_icon_tel:
                MobJaAgentProxy.onEvent(this.activity, "JDweilink_201510163|20");
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does
                // not place the call itself.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("tel:" + this.serviceTelephone)));
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_common_problem);
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.titleText.setText("配置帮助");
        this.backIcon = (ImageView) findViewById(R.id.iv_left);
        this.telIcon = (ImageView) findViewById(R.id.iv_icon_tel);
        this.telIcon.setVisibility(View.VISIBLE);
        this.webView = (WebView) findViewById(R.id.wv_common_problem);
        this.webSettings = this.webView.getSettings();
        this.webSettings.setDefaultTextEncodingName("UTF-8");
        this.webSettings.setJavaScriptEnabled(true);
        this.webSettings.setSupportZoom(false);
        this.webSettings.setBuiltInZoomControls(false);
        // Color 0 is fully transparent, so the layout background shows behind the page.
        this.webView.setBackgroundColor(0);
        this.webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        this.webView.setWebViewClient(new WebViewClient());
        setListeners();
        // Requested last, once the WebView and listeners are configured.
        loadQaLink();
    }
}
