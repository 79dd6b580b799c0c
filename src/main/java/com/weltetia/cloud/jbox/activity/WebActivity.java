/*
 * Shows a web page, whose URL comes from the launching intent, in a WebView that is built in code
 * and placed under the layout's title bar, with a centred spinner while pages load. onCreate reads
 * the "title" and "url" extras, creates the WebView, loads the page through postToUiHandler, and
 * attaches a WebViewClient that checks each page start. On the 360buy.com and jd.com domains,
 * links with target=_blank go to an external browser and .apk paths go to DownloadApk, and the
 * WebView load is stopped for both. The back key steps through WebView history before it closes
 * the activity.
 */
package com.weltetia.cloud.jbox.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DPIUtil;
import com.weltetia.cloud.jbox.utils.DisplayUtils;
import com.weltetia.cloud.jbox.utils.DownloadApk;
import com.weltetia.cloud.jbox.utils.GeoWebChromeClient;
import com.weltetia.cloud.jbox.utils.WebSettingsUtils;

/**
 * The Class Webactivity.
 */
public class WebActivity extends JDBaseActivity {
    private static final String TAG = "WebActivity";
    public static final String JD_GET_HTML_CODE_OBJ = "jd_android_obj";

    /**
     * Each host is matched as a domain, so subdomains such as m.jd.com count as well.
     */
    private final String mOldHost = "360buy.com";
    private final String mNewHost = "jd.com";

    /** url. */
    String url;
    WebView webView;
    ProgressBar loadingBar;
    /**
     * This flag is cleared in onPageFinished once a page whose path is not LOGIN_PATH finishes
     * loading.
     */
    boolean loginStateSynchro = false;
    private static final String LOGIN_PATH = "/user/login.action";
    String oldUrl;
    /**
     * One percent of the display width in pixels, computed once when the activity is constructed;
     * a width of 1080 gives 10.8.
     */
    private float perWidth = DisplayUtils.getDisplayWidth() / 100.0f;

    /**
     * The default Constructor.
     */
    public WebActivity() {
    }

    private LinearLayout back;

    private void findView() {
    	// Sets the title to R.string.recommend first, then replaces it with the "title" extra when
    	// that is non-empty. getExtras() must not be null here, so the launching intent has to
    	// carry an extras bundle.
    	TextView Title = (TextView) findViewById(R.id.title_text);
        Title.setMaxWidth(DisplayUtils.getDisplayWidth());
        Title.setText(R.string.recommend);
        String tempString = getIntent().getExtras().getString("title");
        if (!TextUtils.isEmpty(tempString)) {
            Title.setText(tempString);
        }
        
        // The shared title bar's spinner and right-side buttons are hidden, leaving only the back
        // button, which finishes the activity.
        ImageView spinner =(ImageView) findViewById(R.id.spinner);
        spinner.setVisibility(View.GONE);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.right_upload);
        linearLayout.setVisibility(View.GONE);
        
        linearLayout = (LinearLayout) findViewById(R.id.l_right_trans);
        linearLayout.setVisibility(View.GONE);

        linearLayout = (LinearLayout) findViewById(R.id.right_setting);
        linearLayout.setVisibility(View.GONE);

        back = (LinearLayout) findViewById(R.id.back_left);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    
    /**
     * get lineNumber of an exception.
     * @param e
     * @return
     */
    public static int getLineNumber(Exception e) {
        // The top frame is where the exception was constructed, so a caller passing new
        // Exception() gets its own line number. The method returns -1 when the runtime recorded no
        // frames.
        StackTraceElement[] trace = e.getStackTrace();
        if (trace == null || trace.length == 0) {
            return -1;
        }
        return trace[0].getLineNumber();
    }

    private static boolean isHostInDomain(String host, String domain) {
        // The dot prefix lets "m.jd.com" match "jd.com" but stops "notjd.com" from matching. The
        // host must be non-null.
        return host.equals(domain) || host.endsWith("." + domain);
    }


    private void hideLoadingBar() {
        // The view change goes through postToUiHandler, and the null check covers a call made
        // before onCreate has created the bar.
        postToUiHandler(new Runnable() {
            @Override
            public void run() {
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initData() {
        // Read after findView, from the same extras bundle; the first load in onCreate uses this
        // value.
        url = getIntent().getExtras().getString("url");
    }

    private void showLoadingBar() {
        postToUiHandler(new Runnable() {
            @Override
            public void run() {
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * set webViewProgress view.
     */
    protected void hideImageProgress() {

        hideLoadingBar();

    }

    /**
     * set browserIntent
     * @param uri
     * @param forcebrowser
     * @return
     */
    public Intent newBrowserIntent(Uri uri, boolean forcebrowser) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // When forcebrowser is true, the intent is pinned to the stock browser activity by
        // explicit component. Otherwise any ACTION_VIEW handler may open it.
        if (forcebrowser)
            intent.setClassName("com.android.browser",
                    "com.android.browser.BrowserActivity");
        // NEW_TASK starts the viewer in its own task rather than on top of this activity's back
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_webview);

        findView();
        initData();

        // The WebView is created in code and added to app_webview_layout near the end of onCreate,
        // under the title bar.
        webView = new WebView(this);
        webView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_INSET);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.getSettings().setBuiltInZoomControls(false);

        if (JLog.D) {
            JLog.d(TAG, "url -->> " + url);
        }
        // oldUrl and the first load are set inside the runnable given to postToUiHandler, not
        // inline. The WebViewClient and chrome client are attached further down in onCreate.
        postToUiHandler(new Runnable(){
            @Override
            public void run() {
                oldUrl = url;
                webView.loadUrl(url);

            }

        });

        webView.setWebViewClient(new WebViewClient() {
            private boolean checkUrl(String url) {


                // Returns true when the URL has been handed off (external browser or APK
                // download), which makes onPageStarted stop the WebView load. It returns false
                // when the WebView should carry on.
                final Uri mUrl = Uri.parse(url);

                JLog.e(TAG, " checkUrl url = " + url);

                // URLs without a host (about:blank, data:, ...) are never handled here
                String host = mUrl.getHost();
                if(host != null && (isHostInDomain(host, mOldHost) || isHostInDomain(host, mNewHost))){

                    // The query is parsed from the full URL. getValue gives the sanitized "target"
                    // parameter, or null when it is absent.
                    UrlQuerySanitizer  urlQuery = new UrlQuerySanitizer(mUrl.toString());
                    JLog.e(TAG, "uri.getPath() = "+mUrl.getPath()+" urlQuery = "+urlQuery.getParameterSet().size());

                    JLog.e(TAG, "urlQuery.getValue(\"target\") = " +urlQuery.getValue("target"));
                    if ("_blank".equals(urlQuery.getValue("target"))) {
                        final Intent intent = newBrowserIntent(mUrl, true);
                        try {
                            // A negative request code means no result is delivered to
                            // onActivityResult, so this acts like startActivity. A missing browser
                            // is caught and shown as a toast.
                            startActivityForResult(intent, -1);
                        } catch (Exception e) {
                            showToast("跳转错误,应用无法下载");
                        }
                        return true;
                    }

                    if(mUrl.getPath().endsWith(".apk")){
                        JLog.e(TAG, "uri endwith apk ");
                        int begin = url.lastIndexOf("/");

                        // With no '/' in the url, the method returns false and the WebView loads
                        // the URL itself.
                        if (begin < 0) {
                            return false;
                        }
                        String apkname = url.substring(begin + 1).toUpperCase();
                        JLog.e(TAG,"apkname = "+apkname);

                        DownloadApk downloadApk = new DownloadApk(WebActivity.this, 5, apkname);
                        downloadApk.setDownloadUrl(5, url);
                        downloadApk.start(new DownloadApk.DownloadApkStateListener() {
                            @Override
                            public void onFinish() {
                                JLog.e(TAG, "apk is downloaded onFinish " + getLineNumber(new Exception()));
                            }
                        });

                        return true;
                    }
                }



                return false;
            }
            private boolean isNonHttpScheme(Uri uri) {
                // The scheme is compared case-sensitively against lowercase "http" and "https".
                // tel:, mailto: or intent: links all return true.
                boolean isNotIntentAvailable = false;
                final String scheme = uri.getScheme();
                if (!scheme.equals("http") && !scheme.equals("https")) {
                    if (JLog.D) {
                        JLog.d(TAG, "isNonHttpScheme() isNotIntentAvailable -->> ");
                    }
                    isNotIntentAvailable = true;
                }
                return isNotIntentAvailable;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                JLog.d(TAG, "onPageFinished() -->> ");
                // Hides the spinner that onPageStarted or shouldOverrideUrlLoading showed.
                hideImageProgress();
                if(loginStateSynchro){
                    Uri uri = Uri.parse(url);
                    if(!LOGIN_PATH.equals(uri.getPath())){
                        loginStateSynchro = false;
                    }
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // checkUrl runs for every page start, including the first load and redirects. A
                // handled URL stops the load, so oldUrl and the spinner stay as they were.
                boolean result = checkUrl(url);
                JLog.d(TAG, "onPageStarted() url -->> " + url+" result ="+result);
                if (result) {
                    webView.stopLoading();
                } else {
                    showImagePregress();
                    oldUrl = url;
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                JLog.d(TAG, "onReceivedError() failingUrl -->> " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (JLog.D) {
                    JLog.d(TAG, "shouldOverrideUrlLoading() url -->> " + url);
                }
                // A non-http(s) link returns true: the WebView does not load it and nothing else
                // opens it. http(s) links show the spinner and defer to the default client, which
                // returns false so the WebView loads them.
                boolean result = true;
                if(!isNonHttpScheme(Uri.parse(url))){
                    showImagePregress();
                    result = super.shouldOverrideUrlLoading(view, url);
                }

                return result;

            }
        });

        // Build.VERSION.SDK is a string and is parsed here. From API 5 on, geolocation is enabled
        // and GeoWebChromeClient is used; both branches forward progress the same way.
        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
            WebSettingsUtils mWebSettingsUtils = new WebSettingsUtils();
            mWebSettingsUtils.setGeolocationEnabled(webView.getSettings());
            webView.setWebChromeClient(new GeoWebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    setImageProgress(newProgress);
                }
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    if (JLog.D) {
                        JLog.d(TAG, "onReceivedTitle() title -->> " + title);
                    }
                    super.onReceivedTitle(view, title);




                }
            });
        } else {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    setImageProgress(newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    if (JLog.D) {
                        JLog.d(TAG, "onReceivedTitle() title -->> " + title);
                    }
                    super.onReceivedTitle(view, title);



                }
            });
        }

        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.app_webview_layout);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Places the WebView directly below the title bar and fills the rest of the parent.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.app_webview_title);
        webView.setLayoutParams(layoutParams);
        viewGroup.addView(webView);

        loadingBar = new ProgressBar(this);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so the spinner is centred over the WebView.
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        loadingBar.setLayoutParams(layoutParams2);
        // The spinner starts hidden and is added after the WebView, so it draws on top.
        loadingBar.setVisibility(View.GONE);
        viewGroup.addView(loadingBar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the previous page while the WebView has history, and only then
        // reaches the default handling that closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void reload() {
        // webView is set in onCreate, so this must not be called earlier.
        webView.reload();
    }

    /**
     * set webViewProgress view.
     * @param newProgress
     */
    public void setImageProgress(int newProgress) {


    }

    /**
     * set webViewProgress view.
     */
    protected void showImagePregress() {

        // Called from the WebViewClient on page start and on http(s) link clicks, paired with
        // hideImageProgress on page finish.
        showLoadingBar();

    }
}
