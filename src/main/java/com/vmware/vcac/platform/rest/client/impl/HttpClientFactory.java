/*
 * Builds the Apache HttpClient instances behind the REST clients from a connection configuration,
 * an authentication and TLS settings. The trust-manager overload turns a CafeAbstractTrustManager
 * into its SSL context and hostname verifier and hands them to the main overload. That overload
 * maps the configuration's timeouts, redirects and connection limit onto the client, adds an
 * authentication interceptor, sets a proxy when a host is given and registers username and
 * password credentials for the target host and port. The factory holds no fields, so its single
 * shared instance serves every caller.
 */
package com.vmware.vcac.platform.rest.client.impl;

import com.vmware.vcac.platform.rest.client.ConnectionConfiguration;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.rest.client.authentication.RequestAuthenticationInterceptor;
import com.vmware.vcac.platform.rest.client.authentication.UsernamePasswordAuthentication;
import com.vmware.vcac.platform.security.CafeAbstractTrustManager;

import java.net.URI;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Creates the Apache HTTP clients behind the REST clients.
 */
public class HttpClientFactory {

	private static final HttpClientFactory INSTANCE = new HttpClientFactory();

	public static HttpClientFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates a client that trusts the servers through the given trust manager,
	 * or through the JVM's defaults when it is null.
	 */
	public HttpClient makeClient(URI uri, Authentication authentication, CafeAbstractTrustManager trustManager,
			ConnectionConfiguration connectionConfiguration) {
		// Without this check, trustManager.getSSLContext() would throw a NullPointerException;
		// passing nulls instead keeps the builder's defaults.
		if (trustManager == null) {
			return makeClient(uri, authentication, null, null, connectionConfiguration);
		}
		return makeClient(uri, authentication, trustManager.getSSLContext(), trustManager.getHostnameVerifier(),
				connectionConfiguration);
	}

	/**
	 * Creates a client with the given SSL context and hostname verifier; null
	 * keeps the JVM's defaults. Every request passes through the authentication;
	 * without one, each request must carry it in an AuthenticatedHttpContext.
	 */
	public HttpClient makeClient(URI uri, Authentication authentication, SSLContext sslContext,
			HostnameVerifier hostnameVerifier, ConnectionConfiguration connectionConfiguration) {
		// The timeouts are already in milliseconds, as ConnectionConfiguration holds them, and
		// this RequestConfig becomes the default for every request of the client.
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(connectionConfiguration.getConnectionTimeout())
				.setSocketTimeout(connectionConfiguration.getSocketTimeout())
				.setConnectionRequestTimeout(connectionConfiguration.getConnectionRequestTimeout())
				.setRedirectsEnabled(connectionConfiguration.isFollowRedirects()).build();
		// Without an authentication the no-argument interceptor is used, so each request must
		// bring its own authentication through its context.
		HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig)
				.setMaxConnPerRoute(connectionConfiguration.getMaxConnectionsPerRoute())
				.setSSLContext(sslContext).setSSLHostnameVerifier(hostnameVerifier)
				.addInterceptorLast(authentication == null ? new RequestAuthenticationInterceptor()
						: new RequestAuthenticationInterceptor(authentication));
		// isNotBlank treats null, empty and whitespace-only hosts as no proxy, so the proxy port
		// is ignored unless a host is set.
		if (StringUtils.isNotBlank(connectionConfiguration.getProxyHost())) {
			builder.setProxy(new HttpHost(connectionConfiguration.getProxyHost(), connectionConfiguration.getProxyPort()));
		}
		// instanceof is false for null, so a missing authentication registers no credentials. The
		// scope uses the URI's port, and a URI with no explicit port gives -1, which AuthScope
		// takes as any port.
		if (authentication instanceof UsernamePasswordAuthentication) {
			UsernamePasswordAuthentication upa = (UsernamePasswordAuthentication) authentication;
			CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			credentialsProvider.setCredentials(new AuthScope(uri.getHost(), uri.getPort()),
					new UsernamePasswordCredentials(upa.getUsername(), upa.getPassword()));
			builder.setDefaultCredentialsProvider(credentialsProvider);
		}
		return builder.build();
	}
}
