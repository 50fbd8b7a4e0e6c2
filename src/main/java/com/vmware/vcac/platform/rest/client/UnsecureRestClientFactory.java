package com.vmware.vcac.platform.rest.client;

import com.vmware.vcac.platform.security.CafeAbstractTrustManager;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * <p>
 * Unsecure implementation of {@link RestClientFactory}.
 *
 * Unsecure factory does not verify any certificates and hostnames that solely
 * opens the door to malevolence. So use with care and know what you do.
 * </p>
 */
public class UnsecureRestClientFactory extends DefaultRestClientFactory {

   public UnsecureRestClientFactory(URI uri) {
      super(uri);
   }

   public UnsecureRestClientFactory(URI uri,
         ConnectionConfiguration connectionConfiguration) {
      super(uri, connectionConfiguration);
   }

   @Override
   public SSLContext newSSLContext() throws KeyManagementException,
         NoSuchAlgorithmException {
      return super.newUnsecureSSLContext();
   }

   @Override
   public HostnameVerifier newHostnameVerifier() {
      return super.newUnsecureHostnameVerifier();
   }

   @Override
   protected CafeAbstractTrustManager getTrustManager() {
      return super.getUnsecureTrustManager();
   }
}
