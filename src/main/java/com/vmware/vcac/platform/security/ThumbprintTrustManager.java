/*
 * Trusts a TLS peer whose own certificate has an SHA-1 thumbprint in a configured set. Thumbprints
 * on both sides are normalized before they are compared.
 */
package com.vmware.vcac.platform.security;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Trusts a server whose certificate has one of the given SHA-1 thumbprints
 * (hexadecimal; colons and case do not matter).
 */
public class ThumbprintTrustManager extends CafeAbstractTrustManager {
    /**
     * Entries are stored normalized, so the same thumbprint written with other colons or case is
     * kept once.
     */
    private final Set<String> thumbprints = new HashSet<>();

    public ThumbprintTrustManager(List<String> thumbprints) {
        for (String thumbprint : thumbprints) {
            this.thumbprints.add(normalize(thumbprint));
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
            throw new CertificateException("The server sent no certificate");
        }
        // Only chain[0], the peer's own certificate, is hashed. sha1Hex gives lowercase hex
        // without colons, which normalize upper-cases.
        String thumbprint = DigestUtils.sha1Hex(chain[0].getEncoded());
        if (!thumbprints.contains(normalize(thumbprint))) {
            throw new CertificateException("The server certificate thumbprint is not trusted: " + thumbprint);
        }
    }

    private static String normalize(String thumbprint) {
        // For example, "ab:cd:ef " becomes "ABCDEF": colons are removed, then surrounding
        // whitespace, then the case is raised.
        return thumbprint.replace(":", "").trim().toUpperCase();
    }
}
