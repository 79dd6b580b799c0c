package com.jd.smart.utils.deviceSocket;

import android.content.Context;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 长连接用的TLS套接字工厂：使用系统信任的证书。
 */
class SslFactoryHelper {
    static SSLSocketFactory createSocketFactory(Context context) throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null);
        return new SSLSocketFactory(sslContext);
    }
}
