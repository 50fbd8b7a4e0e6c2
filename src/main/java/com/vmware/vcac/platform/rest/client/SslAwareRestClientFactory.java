/*
 * Extends DefaultRestClientFactory so that SSL trust comes from one trust manager chosen when the
 * factory is built. Two constructors pin a single X509Certificate through CertificateTrustManager,
 * and two accept a list of thumbprints through ThumbprintTrustManager. Each variant either passes
 * a ConnectionConfiguration to the superclass or calls super with the URI alone. newSSLContext,
 * newHostnameVerifier and getTrustManager all delegate to, or return, that same trust manager.
 */
package com.vmware.vcac.platform.rest.client;

import com.vmware.vcac.platform.security.CafeAbstractTrustManager;
import com.vmware.vcac.platform.security.CertificateTrustManager;
import com.vmware.vcac.platform.security.ThumbprintTrustManager;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.springframework.util.Assert;

/**
 * SSL aware implementation of {@link RestClientFactory}
 */

public class SslAwareRestClientFactory extends DefaultRestClientFactory {

   /**
    * Final and assigned in each of the four constructors; the SSL context and hostname verifier
    * come only from this object.
    */
   private final CafeAbstractTrustManager trustManager;

   public SslAwareRestClientFactory(URI uri, X509Certificate sslCertificate) {
      super(uri);
      // Assert.notNull throws IllegalArgumentException for a null certificate; super(uri) has
      // already run by then.
      Assert.notNull(sslCertificate);
      trustManager = new CertificateTrustManager(sslCertificate);
   }

   public SslAwareRestClientFactory(URI uri, X509Certificate sslCertificate,
         ConnectionConfiguration connectionConfiguration) {
      super(uri, connectionConfiguration);
      Assert.notNull(sslCertificate);
      trustManager = new CertificateTrustManager(sslCertificate);
   }

   public SslAwareRestClientFactory(URI uri,
         List<String> trustedSslCertifcateThumbprints) {
      super(uri);
      // Rejects a null or empty list with IllegalArgumentException and this message before any
      // trust manager is created.
      Assert.notEmpty(
            trustedSslCertifcateThumbprints,
            "trustedSslCertifcateThumbprints must not be empty for SslAwareRestClientFactory.");
      trustManager = new ThumbprintTrustManager(trustedSslCertifcateThumbprints);
   }

   public SslAwareRestClientFactory(URI uri,
         List<String> trustedSslCertifcateThumbprints,
         ConnectionConfiguration connectionConfiguration) {
      super(uri, connectionConfiguration);
      Assert.notEmpty(
            trustedSslCertifcateThumbprints,
            "trustedSslCertifcateThumbprints must not be empty for SslAwareRestClientFactory.");
      trustManager = new ThumbprintTrustManager(trustedSslCertifcateThumbprints);
   }

   @Override
   public SSLContext newSSLContext() throws KeyManagementException,
         NoSuchAlgorithmException {
      // Any KeyManagementException or NoSuchAlgorithmException from the trust manager passes
      // straight through to the caller.
      return trustManager.getSSLContext();
   }

   @Override
   public HostnameVerifier newHostnameVerifier() {
      return trustManager.getHostnameVerifier();
   }

   /**
    * Gives superclass code access to the same instance used for the SSL context.
    */
   @Override
   protected CafeAbstractTrustManager getTrustManager() {
      return trustManager;
   }

}
