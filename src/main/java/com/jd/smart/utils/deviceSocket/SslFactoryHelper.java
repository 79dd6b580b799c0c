package com.jd.smart.utils.deviceSocket;

import android.content.Context;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 长连接用的TLS套接字工厂：使用系统信任的证书。
 */
class SslFactoryHelper {
    static SSLSocketFactory createSocketFactory(Context context) throws Exception {
        // 不指定信任库时用系统（javax.net.ssl.trustStore）信任的证书
        return new SSLSocketFactory((KeyStore) null);
    }
}
