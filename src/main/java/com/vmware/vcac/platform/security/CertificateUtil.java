/*
 * Parses certificate text into an X509Certificate and reports bad input as an unchecked
 * IllegalArgumentException.
 */
package com.vmware.vcac.platform.security;

import com.vmware.vcac.platform.util.Assert;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Certificate helpers.
 */
public final class CertificateUtil {

    private CertificateUtil() {
    }

    /**
     * Parses a PEM encoded X.509 certificate.
     *
     * @throws IllegalArgumentException if the text is not one
     */
    public static X509Certificate createCertificate(String pem) {
        // This rejects null, empty or whitespace-only text before any parsing.
        Assert.hasText(pem, "The certificate must not be empty");
        try {
            // PEM text is ASCII, so US_ASCII keeps its bytes unchanged; the X.509 factory reads
            // one certificate from the stream.
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
        } catch (CertificateException e) {
            // The checked CertificateException is wrapped with its cause kept, so callers need no
            // checked-exception handling.
            throw new IllegalArgumentException("The text is not a PEM X.509 certificate", e);
        }
    }
}
