/*
 * Holds the connection settings a REST client is built with: timeouts in milliseconds, redirect
 * following, connections per route and an optional proxy. Instances are made only through the
 * nested Builder, which starts from defaults (15 s to connect, 15 s socket timeout, 60 s to get a
 * pooled connection, redirects on, 10 connections per route, no proxy). build copies each value
 * into final fields, so a configuration never changes after it is made. HttpClientFactory reads
 * the getters to set up the Apache client.
 */
package com.vmware.vcac.platform.rest.client;

import java.util.concurrent.TimeUnit;

/**
 * Immutable connection settings of a {@link RestClient}: timeouts (in
 * milliseconds), redirects, connections per route and proxy.
 */
public class ConnectionConfiguration {

   /**
    * HttpClientFactory passes this as the connect timeout, the time allowed to open a connection.
    */
   private final int connectionTimeout;

   /**
    * This is the longest wait for data on an open connection.
    */
   private final int socketTimeout;

   private final int reconnectTimeout;

   /**
    * This is the longest wait to obtain a connection from the pool.
    */
   private final int connectionRequestTimeout;

   private final boolean followRedirects;

   /**
    * HttpClientFactory passes this as the pool limit for each route.
    */
   private final int maxConnectionsPerRoute;

   /**
    * A null, empty or blank host means no proxy; HttpClientFactory sets a proxy only when this has
    * text.
    */
   private final String proxyHost;

   /**
    * This is read only together with a proxy host; it defaults to 0 when not set.
    */
   private final int proxyPort;

   /**
    * The constructor is private, so a Builder is the only way to create an instance.
    */
   private ConnectionConfiguration(Builder builder) {
      this.connectionTimeout = builder.connectionTimeout;
      this.socketTimeout = builder.socketTimeout;
      this.reconnectTimeout = builder.reconnectTimeout;
      this.connectionRequestTimeout = builder.connectionRequestTimeout;
      this.followRedirects = builder.followRedirects;
      this.maxConnectionsPerRoute = builder.maxConnectionsPerRoute;
      this.proxyHost = builder.proxyHost;
      this.proxyPort = builder.proxyPort;
   }

   /**
    * @return the configuration with the default values of
    *         {@link ConnectionConfigurationFactory}
    */
   public static ConnectionConfiguration defaultConfiguration() {
      return new Builder().build();
   }

   public int getConnectionTimeout() {
      return connectionTimeout;
   }

   public int getSocketTimeout() {
      return socketTimeout;
   }

   public int getConnectionRequestTimeout() {
      return connectionRequestTimeout;
   }

   public boolean isFollowRedirects() {
      return followRedirects;
   }

   public int getMaxConnectionsPerRoute() {
      return maxConnectionsPerRoute;
   }

   public String getProxyHost() {
      return proxyHost;
   }

   public int getProxyPort() {
      return proxyPort;
   }

   /**
    * Builds a {@link ConnectionConfiguration}, starting from the defaults.
    */
   public static class Builder {

      /**
       * toMillis returns a long; 15 seconds is 15000 ms, well within int range, so the cast loses
       * nothing.
       */
      private int connectionTimeout = (int) TimeUnit.SECONDS.toMillis(15);

      private int socketTimeout = (int) TimeUnit.SECONDS.toMillis(15);

      private int reconnectTimeout = -1;

      private int connectionRequestTimeout = (int) TimeUnit.SECONDS.toMillis(60);

      private boolean followRedirects = true;

      private int maxConnectionsPerRoute = 10;

      private String proxyHost;

      private int proxyPort;

      /**
       * Takes all the values of the given configuration.
       */
      public Builder prototype(ConnectionConfiguration prototype) {
         // This overwrites every field, including any with-value set before it, so call prototype
         // first and the with methods after it.
         this.connectionTimeout = prototype.connectionTimeout;
         this.socketTimeout = prototype.socketTimeout;
         this.reconnectTimeout = prototype.reconnectTimeout;
         this.connectionRequestTimeout = prototype.connectionRequestTimeout;
         this.followRedirects = prototype.followRedirects;
         this.maxConnectionsPerRoute = prototype.maxConnectionsPerRoute;
         this.proxyHost = prototype.proxyHost;
         this.proxyPort = prototype.proxyPort;
         return this;
      }

      public Builder withConnectionTimeout(int connectionTimeout) {
         this.connectionTimeout = connectionTimeout;
         return this;
      }

      public Builder withSocketTimeout(int socketTimeout) {
         this.socketTimeout = socketTimeout;
         return this;
      }

      public Builder withReconnectTimeout(int reconnectTimeout) {
         this.reconnectTimeout = reconnectTimeout;
         return this;
      }

      public Builder withConnectionRequestTimeout(int connectionRequestTimeout) {
         this.connectionRequestTimeout = connectionRequestTimeout;
         return this;
      }

      public Builder withFollowRedirects(boolean followRedirects) {
         this.followRedirects = followRedirects;
         return this;
      }

      public Builder withMaxConnectionsPerRoute(int maxConnectionsPerRoute) {
         this.maxConnectionsPerRoute = maxConnectionsPerRoute;
         return this;
      }

      public Builder withProxyHost(String proxyHost) {
         this.proxyHost = proxyHost;
         return this;
      }

      public Builder withProxyPort(int proxyPort) {
         this.proxyPort = proxyPort;
         return this;
      }

      /**
       * The builder's current values are copied into the new instance; later changes to this
       * builder do not reach configurations already built.
       */
      public ConnectionConfiguration build() {
         return new ConnectionConfiguration(this);
      }
   }
}
