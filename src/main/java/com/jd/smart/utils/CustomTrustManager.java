/*
 * Wraps the platform X509 trust manager built from a caller-supplied KeyStore, so certificate
 * checks use that store's entries. Both checks forward to the delegate and rethrow its
 * CertificateException after printing a marker line, so a rejected chain still fails. Accepted
 * issuers are read once at construction and returned on every call.
 */
package com.jd.smart.utils;

import com.jd.smart.log.JdLog;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomTrustManager implements X509TrustManager {
    /**
     * Set once in the constructor. A factory without an X509 manager aborts construction, so this
     * is never null afterwards.
     */
    private X509TrustManager delegate;

    private X509Certificate[] acceptedIssuers;

    /**
     * Passing a null KeyStore to tmf.init makes the factory use the system default trust store. A
     * GeneralSecurityException is rethrown unchecked, so create either returns a working instance
     * or throws.
     */
    private CustomTrustManager(KeyStore keyStore) {
        try {
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            this.delegate = findX509TrustManager(tmf);

            if (this.delegate == null) {
                throw new IllegalStateException("Couldn't find X509TrustManager");
            }

            JdLog.logDefault("  getAcceptedIssuers开始");
            this.acceptedIssuers=this.delegate.getAcceptedIssuers();
            JdLog.logDefault("  getAcceptedIssuers结束");

        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public static CustomTrustManager create(KeyStore keyStore) {
        return new CustomTrustManager(keyStore);
    }

    /**
     * Returns the first X509TrustManager among the factory's managers, or null if there is none.
     */
    static X509TrustManager findX509TrustManager(TrustManagerFactory tmf) {
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        try {
            delegate.checkClientTrusted(certs, authType);
        } catch (CertificateException e) {
            System.out.println("-----------------");
            throw e;
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        try {
            delegate.checkServerTrusted(certs, authType);
        } catch (CertificateException e) {
            e.printStackTrace();
            System.out.println("-----------------");
            throw e;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The delegate's accepted issuers, taken once in the constructor.
        return this.acceptedIssuers;
    }
}
