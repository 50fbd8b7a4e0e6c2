/*
 * Trusts a TLS peer only when the certificate chain it presents contains one pinned certificate.
 */
package com.vmware.vcac.platform.security;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Trusts a server whose certificate chain holds the given certificate.
 */
public class CertificateTrustManager extends CafeAbstractTrustManager {
    private final X509Certificate certificate;

    public CertificateTrustManager(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // contains compares with Certificate.equals, which compares encoded forms. A match
        // anywhere in the chain is accepted, not only at the leaf, and a null chain is refused.
        if (chain == null || !Arrays.asList(chain).contains(certificate)) {
            throw new CertificateException("The server certificate is not the trusted one: "
                    + certificate.getSubjectX500Principal());
        }
    }
}
