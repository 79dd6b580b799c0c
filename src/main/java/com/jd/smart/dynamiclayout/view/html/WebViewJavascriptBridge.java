/*
 * Passes JSON messages both ways between JavaScript in a WebView and Java listeners. The
 * constructor enables JavaScript, exposes this object to the page as "_WebViewJavascriptBridge"
 * and installs its own WebView and Chrome clients. After each finished page it injects the bridge
 * script from a raw resource. Java-to-page calls (callHandler, send) build a map of data plus an
 * optional callbackId and handlerName, serialize and escape it, and run it as a javascript: URL on
 * the UI thread. Page-to-Java calls enter through _handleMessageFromJs. There, either a pending
 * Java callback is resolved by responseId, or the request goes to a built-in action, a named
 * handler or the default listener. _uniqueId and _responseCallbacks are shared across threads and
 * guarded by this instance's lock.
 */
package com.jd.smart.dynamiclayout.view.html;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.activity.SystemSettingActivity;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.LegalUrlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class WebViewJavascriptBridge implements Serializable {
    WebView mWebView;
    BridgeListener _messageHandler;
    /**
     * Filled by registerHandler; looked up by the handlerName the page sends.
     */
    Map<String, BridgeListener> _messageHandlers;
    /**
     * Pending Java callbacks keyed "java_cb_N"; an entry is removed when the page answers with
     * that responseId, and unanswered entries stay.
     */
    Map<String, ResponseCallback> _responseCallbacks;
    /**
     * Incremented before use, so the first id is "java_cb_1".
     */
    long _uniqueId;
    Activity mContext;

    public interface BridgeListener {
        public void onReceivedTitle2(String title);

        public void handleMessageWithCallback(String message, ResponseCallback callback);

        public void showAlert(String message, ResponseCallback callback);

        public void showToast(String message);

        public void handleCustomUrl(String url);

        public void onReceivedError2(int errorCode, String description,
                                     String failingUrl);

        public void onPageFinished2(String url);

        public void onPageStarted2(String url);
    }

    public interface ResponseCallback {
        public void onResponse(String data);
    }

    private class BridgeChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            JdLog.logDebug("GAO", cm.message() + " line:"
                    + cm.lineNumber());
            // Returning true marks the console message as handled once it is logged.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Cancelling completes the page's alert() without a dialog; the message is shown as a
            // short toast instead.
            result.cancel();
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            JdLog.logAndPersist("GAO", "------------------ " + title);
            // Relays the page title to the listener before the default handling.
            _messageHandler.onReceivedTitle2(title);
            super.onReceivedTitle(view, title);
        }
    }

    private class BridgeWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            JdLog.logAndPersist("GAO", "onPageFinished: " + url);
            // A new document loses the previous page's scripts, so the bridge script is injected
            // again on each finish. Only then is the listener told, and the loading indicator
            // started in onPageStarted is hidden.
            loadWebViewJavascriptBridgeJs(view);
            _messageHandler.onPageFinished2(url);
            JDBaseActivity.hideLoading(mContext);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the loading indicator that onPageFinished hides.
            JDBaseActivity.showLoading(mContext);
            _messageHandler.onPageStarted2(url);
            super.onPageStarted(view, url, favicon);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            JdLog.logDefault("onReceivedError");
            _messageHandler.onReceivedError2(errorCode, description, failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler,
                                       SslError error) {
            JdLog.logDefault("onReceivedSslError");
            // Any certificate error cancels the load; the listener is not notified.
            handler.cancel();
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg,
                                       Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
            // After the default handling, the static handler in SystemSettingActivity is called.
            SystemSettingActivity.handleTooManyRedirects();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL itself; false lets same-host
            // http(s) pages load in place.
            boolean shouldOverriding = false;
            // Accepted URLs open in SmartShopActivity as "buy_url", started through whichever base
            // activity the context is. Otherwise, since && binds tighter than ||, the next branch
            // runs for any non-http(s) scheme, or for an http(s) URL whose host differs from the
            // current page's host. A null current URL becomes the text "null" before its host is
            // parsed.
            if (LegalUrlUtil.isLegalUrl(url)) {
                Intent intent = new Intent(mContext, SmartShopActivity.class);
                intent.putExtra("buy_url", url);
                if (mContext instanceof JDBaseActivity) {
                    ((JDBaseActivity) mContext).startPage(intent);
                } else if (mContext instanceof JDBaseFragmentActivty) {
                    ((JDBaseFragmentActivty) mContext).startPageForward(intent);
                }
                shouldOverriding = true;
            } else if (!url.startsWith("http:")
                    && !url.startsWith("https:")
                    || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                // pages of another site open outside, away from the bridge
                _messageHandler.handleCustomUrl(url);
                shouldOverriding = true;
            }
            return shouldOverriding;
        }
    }

    public WebViewJavascriptBridge(Activity context, WebView webview,
                                   BridgeListener handler) {
        mContext = context;
        mWebView = webview;
        // Must not be null: every client callback above calls it.
        _messageHandler = handler;
        _messageHandlers = new HashMap<String, BridgeListener>();
        _responseCallbacks = new HashMap<String, ResponseCallback>();
        _uniqueId = 0;

        // JavaScript must be on for the injected script, and addJavascriptInterface lets the page
        // call the @JavascriptInterface methods of this object.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(this, "_WebViewJavascriptBridge");
        mWebView.setWebViewClient(new BridgeWebViewClient());
        mWebView.setWebChromeClient(new BridgeChromeClient());
    }

    /**
     * A repeated name replaces the earlier handler. "showAlertView" and "messageToast" are
     * intercepted before this map is read, so handlers stored under them are never called.
     */
    public void registerHandler(String handlerName, BridgeListener handler) {
        _messageHandlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, String data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, String data,
                            ResponseCallback callback) {
        _sendData(data, callback, handlerName);
    }

    public void send(String data) {
        send(data, null);
    }

    /**
     * Sends without a handlerName, so the message carries only data and, if given, a callbackId.
     */
    public void send(String data, ResponseCallback callback) {
        _sendData(data, callback, null);
    }

    /**
     * Synchronized so that the id increment and the map insert cannot interleave with the removal
     * in _handleMessageFromJs, which runs on the WebView's JavaScript bridge thread.
     */
    private synchronized void _sendData(String data, ResponseCallback callback,
                           String handlerName) {
        Map<String, String> message = new HashMap<String, String>();
        message.put("data", data);
        if (callback != null) {
            // The third call that passes a callback gets "java_cb_3".
            String callbackId = "java_cb_" + (++_uniqueId);
            _responseCallbacks.put(callbackId, callback);
            message.put("callbackId", callbackId);
        }
        if (handlerName != null) {
            message.put("handlerName", handlerName);
        }
        _dispatchMessage(message);
    }

    private class JsResponseCallback implements ResponseCallback {
        private final String callbackId;

        public JsResponseCallback(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void onResponse(String data) {
            // no reply once the activity is finishing
            if (!mContext.isFinishing()) {
                // Answers with responseId set to the callbackId the page supplied.
                _callbackJs(callbackId, data);
            }
        }
    }

    private void _callbackJs(String callbackId, String data) {
        Map<String, String> message = new HashMap<String, String>();
        message.put("responseId", callbackId);
        message.put("responseData", data);
        _dispatchMessage(message);
    }

    private void _dispatchMessage(Map<String, String> message) {
        JSONObject jo = new JSONObject(message);
        String messageJSON = jo.toString();
        JdLog.logDebug("GAO", "sending:" + messageJSON);
        // The JSON is embedded in a single-quoted JavaScript string literal, which is why it is
        // escaped first.
        String javascriptCommand = String.format(
                "javascript:WebViewJavascriptBridge._handleMessageFromJava('%s');",
                doubleEscapeString(messageJSON));
        // WebView calls must happen on the UI thread, and this method can be reached from the
        // JavaScript bridge thread through JsResponseCallback.
        mContext.runOnUiThread(new LoadUrlRunnable(WebViewJavascriptBridge.this, javascriptCommand));

    }

    public static String convertStreamToString(InputStream is) {
        // The "\A" delimiter matches only at the start of input, so next() returns the whole
        // stream as one token. An empty stream yields "", and the stream is closed here.
        Scanner s = new Scanner(is, "UTF-8")
                .useDelimiter("\\A");
        String string = s.hasNext() ? s.next() : "";
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Backslashes are escaped first so the ones added by later steps are not doubled again; for
     * example, the JSON text {"k":"x"} becomes {\"k\":\"x\"}, which the quoted literal reads back
     * as the original.
     */
    private String doubleEscapeString(String javascript) {
        javascript = javascript.replace("\\", "\\\\");
        javascript = javascript.replace("\"", "\\\"");
        javascript = javascript.replace("\'", "\\\'");
        javascript = javascript.replace("\n", "\\n");
        javascript = javascript.replace("\r", "\\r");
        javascript = javascript.replace("\f", "\\f");

        return javascript;
    }

    private boolean loadWebViewJavascriptBridgeJs(WebView view) {
        // The resource is read again on every page finish.
        InputStream inputStream = mContext.getResources().openRawResource(
                R.raw.webviewjavascriptbridge);
        String jsString = convertStreamToString(inputStream);
        String commandToLoadJs = "javascript:" + jsString;
        view.loadUrl(commandToLoadJs);
        return true;
    }

    @JavascriptInterface
    public void _handleMessageFromJs(final String data, String responseId,
                                     String responseData, String callbackId, String handlerName) {
        // A reply to an earlier Java call: removal under the lock makes each callback fire at most
        // once, unknown or repeated ids are ignored, and the callback runs on the calling bridge
        // thread.
        if (null != responseId) {
            ResponseCallback responseCallback;
            synchronized (this) {
                responseCallback = _responseCallbacks.remove(responseId);
            }
            if (responseCallback != null) {
                responseCallback.onResponse(responseData);
            }
        } else {
            // The page expects an answer only when it supplied a callbackId.
            ResponseCallback responseCallback = (null != callbackId) ? new JsResponseCallback(
                    callbackId) : null;
            BridgeListener handler;
            if (handlerName != null) {
                JdLog.logAndPersist("GAO", "////////////////handlerName = " + handlerName);
                // These two names are handled directly on the bridge thread without the registry;
                // messageToast gets no callback even if one was supplied.
                if (handlerName.equals("showAlertView")) {
                    _messageHandler.showAlert(data, responseCallback);
                    return;
                } else if (handlerName.equals("messageToast")) {
                    _messageHandler.showToast(data);
                    return;
                } else {
                    handler = _messageHandlers.get(handlerName);
                }
                // An unknown name is logged and dropped, so any page callback for it is never
                // answered.
                if (handler == null) {
                    JdLog.logAndPersist("GAO",
                            "WVJB Warning: No handler for " + handlerName);
                    return;
                }
            } else {
                // Messages without a handlerName go to the default listener.
                handler = _messageHandler;
            }

            try {
                // The handler's work is handed to the UI thread through BridgeRequestRunnable
                // together with the data and reply callback.
                mContext.runOnUiThread(new BridgeRequestRunnable(this, handler, data, responseCallback));
            } catch (Exception exception) {
                JdLog.logAndPersist(
                        "GAO",
                        "WebViewJavascriptBridge: WARNING: java handler threw. "
                                + exception.getMessage());
            }
        }
    }
}
