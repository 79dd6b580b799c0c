package com.weltetia.cloud.jbox.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The Apache HTTP client the drive's transfer tasks use: the given user agent and the drive's
 * 30 second timeouts; the caller shuts its connection manager down when done.
 */
public class CommonHttpClient {

    public static DefaultHttpClient newInstance(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CommonHttpUtils.TIME_OUT);
        HttpConnectionParams.setSoTimeout(params, CommonHttpUtils.TIME_OUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setUserAgent(params, userAgent);
        return new DefaultHttpClient(params);
    }
}
