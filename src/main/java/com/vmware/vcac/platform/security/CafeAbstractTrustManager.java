package com.vmware.vcac.platform.security;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Base of the trust managers that decide which servers a REST client trusts.
 */
public abstract class CafeAbstractTrustManager implements X509TrustManager {

    /**
     * @return a TLS context that trusts the servers through this manager
     */
    public SSLContext getSSLContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { this }, null);
            return sslContext;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to create the SSL context", e);
        }
    }

    /**
     * @return the hostname verifier to use, or null for the default check
     */
    public HostnameVerifier getHostnameVerifier() {
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
