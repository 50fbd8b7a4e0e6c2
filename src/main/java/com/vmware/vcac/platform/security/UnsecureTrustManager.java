package com.vmware.vcac.platform.security;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.conn.ssl.NoopHostnameVerifier;

/**
 * Trusts every certificate and every host name. Use with care.
 */
public class UnsecureTrustManager extends CafeAbstractTrustManager {
    public static final UnsecureTrustManager INSTANCE = new UnsecureTrustManager();

    private UnsecureTrustManager() {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        // trusting all certificates
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return NoopHostnameVerifier.INSTANCE;
    }
}
