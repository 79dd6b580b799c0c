package com.jd.smart.activity.shop;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.RequestParams2;
import com.jd.smart.http.ResponseCallback;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ChannelReader;
import com.jd.smart.utils.DeviceUtils;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PackageInfoUtil;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.LoadingView;

import org.apache.http.Header;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 我的 (the mall's title bar, SmartShop2Activity): the user's orders in the shop. Like the mall's
 * tabs, the page is opened through the gateway's jump token (genToken), so the shop knows the
 * signed-in user; without a token the page opens as it is.
 */
public class MyShopActivity extends JDBaseActivity implements View.OnClickListener {
    static final String ORDER_LIST = "http://m.home.example/servicePay/o/orderList";

    WebView webView;
    LoadingView loadingView;
    TextView titleView;

    private void requestToken() {
        RequestParams2 params = new RequestParams2();
        JSONObject body = new JSONObject();
        try {
            body.put("pin", PreferenceUtil.getValue(activity, "pref_user", "pin", ""));
            body.put("action", "to");
            body.put("to", ORDER_LIST);
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
        params.put("body", body.toString());
        params.put("client", "Android");
        params.put("d_brand", Build.BRAND);
        params.put("d_model", Build.MODEL);
        params.put("functionId", "genToken");
        params.put("networkType", NetworkUtils.getNetworkType(activity));
        params.put("osVersion", Build.VERSION.SDK_INT);
        params.put("partner", ChannelReader.getChannel());
        params.put("screen", ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());
        params.put("clientVersion", PackageInfoUtil.getVersionName(activity));
        params.put("uuid", DeviceUtils.getUuid());
        HttpUtils.post("https://gateway.example/client.action", params, new TokenHandler());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_left) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWithAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shop);
        findViewById(R.id.iv_left).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString("jdsmart;android;" + DeviceUtils.getDeviceModel() + ";"
                + Build.VERSION.RELEASE + ";" + DeviceUtils.getUuid());
        webView.setWebViewClient(new MyShopWebViewClient());
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        loadingView.setDrawableResId(R.drawable.loading);
        loadingView.setVisibility(View.VISIBLE);
        requestToken();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    private class TokenHandler extends ResponseCallback {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
                if (json.optInt("code", -1) == 0) {
                    webView.loadUrl(json.optString("url") + "?tokenKey=" + json.optString("tokenKey")
                            + "&to=" + URLEncoder.encode(ORDER_LIST, "UTF-8"));
                    return;
                }
            } catch (Exception e) {
                JdLog.logThrowable(e);
            }
            webView.loadUrl(ORDER_LIST);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            webView.loadUrl(ORDER_LIST);
        }

        @Override
        public void onFinish() {
            loadingView.setVisibility(View.GONE);
        }
    }

    private class MyShopWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingView.setVisibility(View.GONE);
            if (view.getTitle() != null) {
                titleView.setText(view.getTitle());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }
}
