/*
 * Builds a ConnectionConfiguration for Spring from a set of mutable connection settings. The
 * constructor fills in defaults, the setters let bean configuration override any of them, and
 * getObject copies every current value into ConnectionConfiguration.Builder. Because isSingleton
 * returns true, the container caches the first built object, so setters must run before the bean
 * is first requested.
 */
package com.vmware.vcac.platform.rest.client;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.FactoryBean;

public class ConnectionConfigurationFactory implements
      FactoryBean<ConnectionConfiguration> {

   /**
    * TimeUnit.SECONDS.toMillis(15) yields 15000L, narrowed to int; both the connection and socket
    * timeouts start from this value.
    */
   private static final int DEFAULT_CONNECTION_TIMEOUT =
         (int) TimeUnit.SECONDS.toMillis(15);

   private int connectionTimeout;

   private int socketTimeout;

   private int reconnectTimeout;

   private int connectionRequestTimeout;

   private boolean followRedirects;

   private int maxConnectionsPerRoute;

   /**
    * No default is assigned, so the builder receives null unless setProxyHost is called.
    */
   private String proxyHost;

   /**
    * Left at the int default of 0 unless setProxyPort is called.
    */
   private int proxyPort;

   public ConnectionConfigurationFactory() {
      this.connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
      this.reconnectTimeout = -1;
      this.socketTimeout = DEFAULT_CONNECTION_TIMEOUT;
      // 60 seconds, giving 60000 milliseconds.
      this.connectionRequestTimeout = (int) TimeUnit.SECONDS.toMillis(60);
      this.followRedirects = true;
      this.maxConnectionsPerRoute = 10;
   }

   @Override
   public ConnectionConfiguration getObject() throws Exception {
      // Each call reads the fields as they are now, so later setter calls do not change a
      // configuration that has already been built.
      return new ConnectionConfiguration.Builder()
         .withConnectionTimeout(connectionTimeout)
         .withFollowRedirects(followRedirects)
         .withMaxConnectionsPerRoute(maxConnectionsPerRoute)
         .withProxyHost(proxyHost)
         .withProxyPort(proxyPort)
         .withReconnectTimeout(reconnectTimeout)
         .withSocketTimeout(socketTimeout)
         .withConnectionRequestTimeout(connectionRequestTimeout).build();
   }

   @Override
   public Class<?> getObjectType() {
      return ConnectionConfiguration.class;
   }

   /**
    * True tells Spring to reuse one built ConnectionConfiguration rather than calling getObject
    * for every lookup.
    */
   @Override
   public boolean isSingleton() {
      return true;
   }

   public void setConnectionTimeout(int connectionTimeout) {
      this.connectionTimeout = connectionTimeout;
   }

   public void setFollowRedirects(boolean followRedirects) {
      this.followRedirects = followRedirects;
   }

   public void setMaxConnectionsPerRoute(int maxConnectionsPerRoute) {
      this.maxConnectionsPerRoute = maxConnectionsPerRoute;
   }

   public void setProxyHost(String proxyHost) {
      this.proxyHost = proxyHost;
   }

   public void setProxyPort(int proxyPort) {
      this.proxyPort = proxyPort;
   }

   public void setReconnectTimeout(int reconnectTimeout) {
      this.reconnectTimeout = reconnectTimeout;
   }

   public void setSocketTimeout(int socketTimeout) {
      this.socketTimeout = socketTimeout;
   }

   public void setConnectionRequestTimeout(int connectionRequestTimeout) {
      this.connectionRequestTimeout = connectionRequestTimeout;
   }

}
