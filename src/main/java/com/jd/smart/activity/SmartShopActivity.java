/*
 * Hosts shop and service web pages in a WebView. The start address comes from the url extra, or
 * from buy_url when url is empty. A buy address opened by a logged-in user is first exchanged
 * through WJLoginHelper.reqJumpToken; other addresses load directly. Every link the page follows
 * passes through the inner WebViewClient. It sends login pages back into the buy flow, dials tel:
 * links and, during buy sessions, rewrites addresses to carry from, sid and v parameters. The sid
 * taken from visited links, and the reloadPending flag set when the login screen opens and
 * consumed in onResume, tie these steps together.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.msg_center.MsgCenterUI;
import com.jd.smart.config.AppState;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.DeviceUtils;
import com.jd.smart.utils.LegalUrlUtil;
import com.jd.smart.view.LoadingView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jd.wjlogin_sdk.common.WJLoginHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartShopActivity extends JDBaseActivity implements View.OnClickListener
{
    WebView webView;
    /**
     * Set on every resume and read in onStop to report how long the page was in front.
     */
    long startTime;
    TextView titleView;
    private TextView rightView;
    LoadingView loadingView;
    ProgressBar progressBar;

    private String msgId;
    private String buyUrl;
    private ImageView leftView;
    private ImageView closeView;
    /**
     * Address the page was opened with, or the buy address once loadBuyUrl runs; requestJumpToken
     * encodes it.
     */
    String currentUrl;

    /**
     * sid，后续请求时需要带上，sid刷新了就需要用新的sid
     */
    private String sid = "";

    /**
     * 登陆成功后是否需要重新加载购买页
     */
    private boolean reloadPending = false;

    /**
     * Sends the message id together with a JSON array of three type codes, serialised to a string;
     * runs only when a msg_id extra is present.
     */
    private void markMessagesRead(String msgId)
    {
        Map<String, Object> bizMap = new HashMap<String, Object>();
        JSONArray msgTypes = new JSONArray();
        msgTypes.put("4");
        msgTypes.put("5");
        msgTypes.put("3");
        bizMap.put("msg_types", msgTypes.toString());
        bizMap.put("msg_id", msgId);

        String url = "https://gw.home.example/f/service/readedMsgByTypes";
        HttpUtils.post(url, HttpUtils.buildEntity(bizMap), new ReadMsgCallback(this));
    }

    private void requestJumpToken()
    {
        JSONObject jumpToken = new JSONObject();

        try
        {
            // The target is URL-encoded as UTF-8 before it goes into the JSON. If encoding throws,
            // for example on a null currentUrl, the error is only logged and the token request
            // still goes out without a to field.
            jumpToken.put("to", URLEncoder.encode(currentUrl, "UTF-8"));
            jumpToken.put("action", "to");
            jumpToken.put("app", "jdapp");
        }
        catch (Exception e)
        {
            JdLog.logThrowable(e);
        }

        this.loadingView.setVisibility(View.VISIBLE);
        WJLoginHelper loginHelper = new WJLoginHelper(this, JDApplication.getClientInfo());
        loginHelper.SetDevleop(false);
        loginHelper.reqJumpToken(jumpToken.toString(), new JumpTokenCallback(this));
    }

    private void loadBuyUrl()
    {
        // Resets the target to the buy address, so even after the page has moved elsewhere, the
        // token is requested for the buy page.
        currentUrl = buyUrl;
        requestJumpToken();
    }

    public void exitPage()
    {
        // When opened from the loading screen, leaving goes on to the next startup screen instead
        // of simply closing.
        if ("loading".equals(getIntent().getStringExtra("jump_source")))
            LoadingActivity.openNextScreen(this);
        else
            finishWithAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Web history comes first; going back inside the page also reveals the close button, so
        // the user can leave in one tap from any depth.
        if (webView.canGoBack())
        {
            this.closeView.setVisibility(View.VISIBLE);
            webView.goBack();
        }
        else
        {
            // The flag is cleared as soon as it is used, so only one back press returns to the
            // message center.
            if (AppState.backToMsgCenter)
            {
                startPage(new Intent(this, MsgCenterUI.class));
                AppState.backToMsgCenter = false;
                exitPage();
            }
            else
                exitPage();

            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_close:
                exitPage();
                break;

            case R.id.iv_left:
                onBackPressed();
                break;

            case R.id.tv_right:
                // Opens the order list with the current sid, which may be empty.
                this.webView.loadUrl("http://m.home.example/servicePay/o/orderList?sid=" + this.sid);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        titleView = (TextView) findViewById(R.id.tv_title);
        leftView = (ImageView) findViewById(R.id.iv_left);
        leftView.setOnClickListener(this);
        rightView = (TextView) findViewById(R.id.tv_right);
        rightView.setOnClickListener(this);
        rightView.setVisibility(View.GONE);
        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);

        // setDisplayZoomControls exists from Honeycomb on; any Throwable from the call is only
        // logged, so the rest of the setup goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            try
            {
                webView.getSettings().setDisplayZoomControls(false);
            }
            catch (Throwable t)
            {
                JdLog.logThrowable(t);
            }
        }

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setBuiltInZoomControls(false);
        buyUrl = getIntent().getStringExtra("buy_url");
        String url = getIntent().getStringExtra("url");

        // The url extra wins over buy_url; if both are empty, currentUrl stays null and the
        // invalid-link dialog below is shown.
        if (!TextUtils.isEmpty(url))
            currentUrl = url;
        else if (!TextUtils.isEmpty(buyUrl))
            currentUrl = buyUrl;

        // When the chosen start address fails the check, buyUrl is cleared even if that address
        // came from the url extra. This turns off both the jump-token start and the link
        // rewriting, since both need a non-empty buyUrl.
        if (LegalUrlUtil.isLegalUrl(currentUrl) == false){
            buyUrl = "";
        }

        // The agent string has the form jdapp;jdsmart;android;<app version>;<Android
        // release>;<device model>.
        StringBuffer sbUserAgent = new StringBuffer();
        sbUserAgent.append("jdapp;")
                .append("jdsmart;")
                .append("android;")
                .append(DeviceUtils.getVersionName())
                .append(";")
                .append(Build.VERSION.RELEASE)
                .append(";")
                .append(DeviceUtils.getDeviceModel());

        webView.getSettings().setUserAgentString(sbUserAgent.toString());
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new ShopChromeClient(this));
        webView.setDownloadListener(new ShopDownloadListener(this));
        loadingView = (LoadingView) findViewById(R.id.loadingview);
        loadingView.setDrawableResId(R.drawable.loading);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        if (TextUtils.isEmpty(currentUrl))
        {
            final PromptDialog dialog = new PromptDialog(this, R.style.jdPromptDialog);
            dialog.title = "提示";
            dialog.message = "无效的链接";
            dialog.setConfirmListener(new InvalidUrlDialogListener(this, dialog));
            dialog.show();
            dialog.setCancelVisibility(View.GONE);
        }
        else
        {
            // The jump-token route needs stored login, a start address equal to the buy address,
            // and a legal address; anything else is reported as a page entry and loaded directly.
            if (JDApplication.getInstance().hasLoginInfo(activity) && currentUrl.equals(buyUrl)
                    && LegalUrlUtil.isLegalUrl(currentUrl))
                loadBuyUrl();
            else
            {
                MobJaAgentProxy.onEnterWebPage(this, this.webView, currentUrl);
                webView.loadUrl(currentUrl);
            }
        }

        msgId = getIntent().getStringExtra("msg_id");

        if (!TextUtils.isEmpty(msgId))
            markMessagesRead(msgId);
    }

    @Override
    protected void onDestroy()
    {
        // The flag is this opening's: a page left with its close button does not hand it to the next.
        AppState.backToMsgCenter = false;
        webView.destroy();
        // The cookie sync manager is created before CookieManager is used, as older Android
        // versions need. Removing every cookie clears the process-wide WebView cookie store when
        // this page closes.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        super.onDestroy();
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            String title = view.getTitle();
            titleView.setText(title);

            // 已登录的服务页面：标题为“我的”时隐藏右侧按钮，否则显示
            if (JDApplication.getInstance().hasLoginInfo(activity) && url.startsWith("http://m.home.example/servicePay"))
            {
                // A null title leaves the right button as it was.
                if (title != null)
                {
                    if (title.equals("我的"))
                        rightView.setVisibility(View.GONE);
                    else
                        rightView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                rightView.setVisibility(View.GONE);
            }

            // Hidden when each page finishes; onPageStarted shows it again for the next load.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            JdLog.logAndPersist("SmartShopActivity", "error = " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Any certificate error cancels the load.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Returning true stops the WebView from loading the address itself; each branch that
            // wants a page shown calls loadUrl, so the rewritten address is the one loaded.
            boolean retVal = true;

            // Among non-http schemes, openapp links are consumed with nothing loaded; others go to
            // the default handler, which returns false, so the WebView loads them itself.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http"))
            {
                if (url.startsWith("openapp") == false)
                {
                    retVal = super.shouldOverrideUrlLoading(view, url);
                }
            }
            else if (!TextUtils.isEmpty(buyUrl) && LegalUrlUtil.isLegalUrl(url))
            {
                Uri uri = Uri.parse(url);
                JdLog.logAndPersist("loading----->", url);

                // Reaching a login page resets sid. If the user is not logged in, reloadPending
                // makes onResume request the buy page again when the login screen returns.
                if (url.contains("user/login.action") || url.contains("plogin.m.mall.example"))
                {
                    sid = ""; // 登录页需要重置sid

                    // 已登录则重新加载购买页，否则先进入登录页
                    if (JDApplication.getInstance().hasLoginInfo(activity))
                    {
                        loadBuyUrl();
                    }
                    else
                    {
                        reloadPending = true;
                        Intent intent = new Intent(activity, LoginActivity.class);
                        startPage(intent);
                    }
                }
                else if (url.indexOf("tel:") >= 0)
                {
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                    startActivity(intent);
                }
                else
                {
                    if (url.contains("z.mall.example") && !url.contains("from=jdsmart"))
                    {
                        if (!TextUtils.isEmpty(uri.getQuery()))
                            url += "&from=jdsmart";
                        else
                            url += "?from=jdsmart";
                        uri = Uri.parse(url);
                    }
                    // An address that already has sid= supplies the sid kept for later links and
                    // is left unchanged; otherwise the stored sid, if any, is appended.
                    if (url.contains("sid="))
                    {
                        sid = uri.getQueryParameter("sid"); //每次获取新的sid
                    }
                    else
                    {
                        if (!TextUtils.isEmpty(uri.getQuery()))
                        {
                            if (!TextUtils.isEmpty(sid))
                            {
                                url += "&sid=" + sid;
                            }
                        }
                        else
                        {
                            if (!TextUtils.isEmpty(sid))
                            {
                                url += "?sid=" + sid;
                            }
                        }
                    }
                    uri = Uri.parse(url);
                    if (!url.contains("v=1"))
                    {
                        if (!TextUtils.isEmpty(uri.getQuery()))
                        {
                            url += "&v=1";
                        }
                        else
                        {
                            url += "?v=1";
                        }
                    }

                    webView.loadUrl(url);
                }
            }
            else
            {
                webView.loadUrl(url);
            }

            return retVal;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        startTime = System.currentTimeMillis();

        if (reloadPending)
        {
            if (JDApplication.getInstance().hasLoginInfo(activity))
                loadBuyUrl();
            // Turns the flag off after one check whether or not login succeeded, so leaving the
            // login screen without logging in causes no later retry.
            reloadPending = !reloadPending;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Reports the time since the last onResume, in milliseconds.
        MobJaAgentProxy.onEventDuration(activity, "Stay_Discover_Shop",
                (System.currentTimeMillis() - startTime));
    }
}
