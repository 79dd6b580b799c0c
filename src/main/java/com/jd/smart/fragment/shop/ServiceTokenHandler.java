/*
 * Receives the genToken response for ServiceFragment and loads the resulting page into its
 * WebView, showing the fragment's loading view while the request runs. A success with code 0 opens
 * the returned url with tokenKey attached and the list page as its to target. Any other code, or a
 * failed request, loads the list page directly without a token.
 */
package com.jd.smart.fragment.shop;

import android.view.View;

import com.jd.smart.http.ResponseCallback;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;
import org.json.JSONObject;

class ServiceTokenHandler extends ResponseCallback {

    final ServiceFragment fragment;
    ServiceTokenHandler(ServiceFragment servicefragment)
    {
        fragment = servicefragment;
    }

    @Override
    public void onFailure(int i, Header aheader[], byte abyte0[], Throwable throwable)
    {
        fragment.loadingView.setVisibility(View.GONE);
        // A failed request still leaves the user on the list page rather than on a blank WebView.
        fragment.webView.loadUrl("http://shop.example/f/list");
        if (abyte0 != null)
            try
            {
                new String(abyte0, "UTF-8");
            }
            catch (Exception exception)
            {
                JdLog.logThrowable(exception);
            }
    }

    @Override
    public void onFinish()
    {
        // Hides the loading view whether the request succeeded or failed.
        fragment.loadingView.setVisibility(View.GONE);
        super.onFinish();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        fragment.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(int paramInt, Header[] paramArrayOfHeader, byte[] paramArrayOfByte) {

        try {
            JSONObject jsonObject = new JSONObject(new String (paramArrayOfByte,"UTF-8"));
            // optInt returns 0 when code is absent, so a body without a code field also takes this
            // branch.
            if (jsonObject.optInt("code") == 0){
                String token = jsonObject.optString("tokenKey");
                String url = jsonObject.optString("url");
                // Example: url U and tokenKey T give U?tokenKey=T&to= followed by the list page
                // address.
                String u = url + "?tokenKey=" + token+ "&to=" + "http://shop.example/f/list";
                url = u ;
                fragment.webView.loadUrl(url);

            }else {
                fragment.webView.loadUrl("http://shop.example/f/list");

            }
        } catch (Exception e) {
            // Bad UTF-8, unparseable JSON or a null body is only logged, and the WebView stays on
            // its current page.
            JdLog.logThrowable(e);
        }
    }

}
