package com.jd.smart.activity;

import android.text.TextUtils;
import android.view.View;

import com.jd.smart.log.JdLog;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.net.URLEncoder;

import jd.wjlogin_sdk.common.listener.OnReqJumpTokenCallback;
import jd.wjlogin_sdk.model.FailResult;

/**
 * 取到跳转令牌后带着令牌打开购买页，这样页面里是已登录状态；取不到时直接打开购买页。
 */
class JumpTokenCallback implements OnReqJumpTokenCallback {
    final SmartShopActivity activity;

    JumpTokenCallback(SmartShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String token, String url) {
        activity.loadingView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(url)) {
            loadPlain();
            return;
        }
        try {
            String target = url + (url.contains("?") ? "&" : "?") + "wjmpkey=" + token
                    + "&to=" + URLEncoder.encode(activity.currentUrl, "UTF-8");
            MobJaAgentProxy.onEnterWebPage(activity, activity.webView, activity.currentUrl);
            activity.webView.loadUrl(target);
        } catch (Exception e) {
            JdLog.logThrowable(e);
            loadPlain();
        }
    }

    @Override
    public void onError(String error) {
        JdLog.logAndPersist("SmartShopActivity", "jump token error " + error);
        activity.loadingView.setVisibility(View.GONE);
        loadPlain();
    }

    @Override
    public void onFail(FailResult failResult) {
        JdLog.logAndPersist("SmartShopActivity", "jump token fail " + (failResult == null ? "" : failResult.getMessage()));
        activity.loadingView.setVisibility(View.GONE);
        loadPlain();
    }

    private void loadPlain() {
        if (!activity.isFinishing() && !TextUtils.isEmpty(activity.currentUrl)) {
            activity.webView.loadUrl(activity.currentUrl);
        }
    }
}
