package com.vmware.vcac.platform.rest.client;

import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.rest.client.authentication.UsernamePasswordAuthentication;
import com.vmware.vcac.platform.rest.client.impl.RestClientImpl;
import com.vmware.vcac.platform.security.CafeAbstractTrustManager;
import com.vmware.vcac.platform.security.UnsecureTrustManager;

import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang3.Validate;
import org.springframework.http.MediaType;

/**
 * Default implementation of {@link RestClientFactory}
 */
public class DefaultRestClientFactory implements RestClientFactory {

   private final URI uri;

   private final ConnectionConfiguration connectionConfiguration;

   /**
    * Creates and initializes a Factory with default connection configuration
    *
    * @param uri
    *           - access URI
    */
   public DefaultRestClientFactory(URI uri) {
      this(uri, ConnectionConfiguration.defaultConfiguration());
   }

   /**
    * Creates and initializes a Factory
    *
    * @param uri
    *           - access URI
    * @param connectionConfiguration
    *           - custom properties for connection
    */
   public DefaultRestClientFactory(URI uri,
         ConnectionConfiguration connectionConfiguration) {
      Validate.notNull(uri, "uri must be not null");
      Validate.notNull(connectionConfiguration,
            "connection configuration must not be null");
      this.uri = uri;
      this.connectionConfiguration = connectionConfiguration;
   }

   public static RestClient newRestClient(URI uri, String username,
         String password) {
      return new DefaultRestClientFactory(uri)
            .newRestClient(new UsernamePasswordAuthentication(username,
                  password));
   }

   /**
    * @return this Factory access URI
    */
   @Override
   public URI getUri() {
      return uri;
   }

   /**
    * Creates a new RestClient with the factory connection configuration.
    *
    * @param auth
    *           - Authentication for the client
    * @return new RestClient
    */
   @Override
   public RestClient newRestClient(Authentication auth) {
      Validate.notNull(auth, "auth cannot be null");

      return newRestClient(auth, connectionConfiguration);
   }

   /**
    * Creates a new RestClient with specified connection configuration
    *
    * @param auth
    *           - Authentication for the client
    * @param connectionConfig
    *           - custom properties for connection
    * @return new RestClient
    */
   @Override
   public RestClient newRestClient(Authentication auth,
         ConnectionConfiguration connectionConfig) {
      Validate.notNull(auth, "auth cannot be null");
      Validate.notNull(connectionConfig, "connectionConfig cannot be null");

      return new RestClientImpl(uri, auth, getTrustManager(),
            connectionConfig);
   }

   /**
    * Creates a new RestClient with the factory connection configuration and
    * media type
    *
    * @param auth
    *           - Authentication for the client
    * @param mediaType
    *           - Media Type special treatment
    * @return new RestClient
    */
   @Override
   public RestClient newRestClient(Authentication auth, MediaType mediaType) {
      return newRestClient(auth, connectionConfiguration, mediaType);
   }

   /**
    * Creates a new RestClient with specified connection configuration and media
    * type
    *
    * @param auth
    *           - Authentication for the client
    * @param connectionConfig
    *           - custom properties for connection
    * @param mediaType
    *           - Media Type special treatment
    * @return new RestClient
    */
   @Override
   public RestClient newRestClient(Authentication auth,
         ConnectionConfiguration connectionConfig, MediaType mediaType) {
      Validate.notNull(auth, "auth cannot be null");
      Validate.notNull(connectionConfig, "connectionConfig cannot be null");

      return new RestClientImpl(uri, auth, getTrustManager(),
            connectionConfig, mediaType);
   }

   /**
    * Override this to produce an SSLContext
    *
    * @return SSLContext
    * @throws KeyManagementException
    * @throws NoSuchAlgorithmException
    */
   protected SSLContext newSSLContext() throws KeyManagementException,
         NoSuchAlgorithmException {
      return null;
   }

   /**
    * Override this to produce a HostnameVerifier
    *
    * @return hostname verifier
    */
   protected HostnameVerifier newHostnameVerifier() {
      return null;
   }

   /**
    * Produces an SSLContext where any SSL certificate is considered valid
    *
    * @return unsecure SSLContext
    * @throws KeyManagementException
    * @throws NoSuchAlgorithmException
    */
   protected final SSLContext newUnsecureSSLContext()
         throws KeyManagementException, NoSuchAlgorithmException {
      SSLContext sslcontext = SSLContext.getInstance("TLS");

      TrustManager[] truster = new TrustManager[] { new X509TrustManager() {
         @Override
         public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
         }

         @Override
         public void checkServerTrusted(X509Certificate[] chain, String authType)
               throws CertificateException {
            // Nothing here,trusting all certificates
         }

         @Override
         public void checkClientTrusted(X509Certificate[] chain, String authType)
               throws CertificateException {
            // Nothing here,trusting all certificates
         }
      } };

      sslcontext.init(null, truster, new SecureRandom());
      return sslcontext;
   }

   /**
    * Produces a HostnameVerifier where any hostname is verified
    *
    * @return unsecure HostnameVerifier
    */
   protected final HostnameVerifier newUnsecureHostnameVerifier() {
      return new HostnameVerifier() {
         @Override
         public boolean verify(String hostname, SSLSession session) {
            return true;
         }
      };
   }

   @Override
   public ConnectionConfiguration.Builder getFactoryConnectionConfiguration() {
      return new ConnectionConfiguration.Builder()
            .prototype(connectionConfiguration);
   }

   protected CafeAbstractTrustManager getTrustManager() {
      return null;
   }

   protected CafeAbstractTrustManager getUnsecureTrustManager() {
      return UnsecureTrustManager.INSTANCE;
   }
}
