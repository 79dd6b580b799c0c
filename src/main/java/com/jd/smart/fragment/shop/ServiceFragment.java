/*
 * Shows the shop's service list page in a WebView that is opened with a server-issued token.
 * onCreateView configures the WebView and calls requestToken, which posts a genToken request.
 * ServiceTokenHandler then loads the token URL, which points back to the list page.
 * ServiceWebViewClient handles every link: it toggles loadingView as pages start and finish,
 * cancels pages with SSL errors, requests a new token when the list page is targeted, and clears
 * token on a login redirect. webView and loadingView are package-private so ServiceTokenHandler
 * can drive them.
 */
package com.jd.smart.fragment.shop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.http.RequestParams2;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ChannelReader;
import com.jd.smart.utils.DeviceUtils;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.PackageInfoUtil;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends JDBaseFragment {
    /**
     * Carried between navigations. It starts empty and is read and reset only by
     * ServiceWebViewClient.
     */
    private String token = "";
    private View rootView;
    LoadingView loadingView;
    WebView webView;


    /**
     * Posts a fresh genToken request on each call, from onCreateView and whenever a link targets
     * the list page. ServiceTokenHandler handles the response asynchronously.
     */
    private void requestToken() {
        RequestParams2 localRequestParams = new RequestParams2();
        localRequestParams.add("area", "");
        JSONObject localJSONObject = new JSONObject();
        try {
            // The pin is read from the pref_user preferences, with an empty string as the default
            // when none is stored.
            localJSONObject.put("pin", PreferenceUtil.getValue(activity, "pref_user", "pin", ""));
            localJSONObject.put("action", "");
            localRequestParams.put("body", localJSONObject.toString());
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        localRequestParams.put("client", "Android");
        localRequestParams.put("d_brand", Build.BRAND);
        localRequestParams.put("d_model", Build.MODEL);
        localRequestParams.put("functionId", "genToken");
        localRequestParams.put("networkType", NetworkUtils.getNetworkType(activity));
        localRequestParams.put("osVersion", Build.VERSION.SDK_INT);
        localRequestParams.put("partner", ChannelReader.getChannel());
        // Sent as width*height, for example 1080*1920.
        localRequestParams.put("screen", ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());
        localRequestParams.put("clientVersion", PackageInfoUtil.getVersionName(activity));
        localRequestParams.put("sign", "");
        localRequestParams.put("", "");
        localRequestParams.put("", "");
        localRequestParams.put("uuid", DeviceUtils.getUuid());
        HttpUtils.post("https://gateway.example/client.action", localRequestParams, new ServiceTokenHandler(this));
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // Inflated without a parent, so the layout parameters of the layout's root are not
        // applied.
        this.rootView = paramLayoutInflater.inflate(R.layout.fragment_shop_sercice, null);
        this.webView = ((WebView) this.rootView.findViewById(R.id.webView));
        this.loadingView = ((LoadingView) this.rootView.findViewById(R.id.loadingview));
        this.loadingView.setDrawableResId(R.drawable.loading);
        // The call is guarded by API level, and any Throwable is only logged, so an older WebView
        // cannot break view creation.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                this.webView.getSettings().setDisplayZoomControls(false);
            } catch (Throwable localThrowable) {
                JdLog.logThrowable(localThrowable);
            }
        }
        this.webView.getSettings().setSupportZoom(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Builds a user agent of the form jdsmart;android;model;release;uuid, which replaces the
        // WebView's default string entirely.
        StringBuffer localStringBuffer = new StringBuffer().append("jdsmart").append(";").append("android").append(";").append(DeviceUtils.getDeviceModel()).append(";").append(Build.VERSION.RELEASE).append(";").append(DeviceUtils.getUuid());
        this.webView.getSettings().setUserAgentString(localStringBuffer.toString());
        // Both clients are attached before requestToken, so the page loaded from the token
        // response already gets link handling and title updates.
        this.webView.setWebViewClient(new ServiceWebViewClient());
        this.webView.setWebChromeClient(new ServiceChromeClient(this));
        this.loadingView = ((LoadingView) this.rootView.findViewById(R.id.loadingview));
        this.loadingView.setDrawableResId(R.drawable.loading);
        // Unlike DeviceFragment, loadingView is not made visible here; ServiceTokenHandler.onStart
        // shows it when the request starts.
        requestToken();
        return this.rootView;
    }

    private class ServiceWebViewClient extends WebViewClient {
        private ServiceWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView paramWebView, String paramString) {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap) {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView paramWebView, SslErrorHandler paramSslErrorHandler, SslError paramSslError) {
            // Cancelling aborts the load, so a page with any certificate error is not shown.
            paramSslErrorHandler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
            // Returns true on every path and calls loadUrl itself, so every link the page follows
            // passes through this method.
            Uri localUri = Uri.parse(paramString);
            // A link to the list page is not loaded directly. A new token is requested instead,
            // and ServiceTokenHandler reaches the list page through the token URL.
            if ("http://shop.example/f/list".equals(paramString)) {
                requestToken();
                return true;
            }
            // On a login redirect the stored token is cleared and the list page is loaded, so
            // later links no longer receive the old token.
            if (paramString.contains("user/login.action?")) {
                token = "";
                webView.loadUrl("http://shop.example/f/list");
                return true;
            }
            if (paramString.contains("")) {
                token = localUri.getQueryParameter("");
            } else if (!TextUtils.isEmpty(localUri.getQuery())) {
                if (!TextUtils.isEmpty(token)) {
                    paramString = paramString + "" + token;
                }
            } else if (!TextUtils.isEmpty(token)) {
                paramString = paramString + "" + token;
            }
            Uri parsedUri = Uri.parse(paramString);
            if (!paramString.contains("")) {
                if (!TextUtils.isEmpty(parsedUri.getQuery())) {
                    paramString = paramString + "";
                } else {
                    paramString = paramString + "";
                }
            }
            webView.loadUrl(paramString);
            return true;
        }
    }
}
