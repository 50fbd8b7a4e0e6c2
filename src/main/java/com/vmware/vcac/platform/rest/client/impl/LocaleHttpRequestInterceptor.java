/*
 * Adds one fixed Accept-Language value to every request of a Spring REST client, then passes the
 * request on down the chain.
 */
package com.vmware.vcac.platform.rest.client.impl;

import java.io.IOException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Interceptor that sets the Accept-Language header of each request.
 */
public class LocaleHttpRequestInterceptor implements ClientHttpRequestInterceptor {

   private final String acceptLanguage;

   public LocaleHttpRequestInterceptor(String acceptLanguage) {
      this.acceptLanguage = acceptLanguage;
   }

   @Override
   public ClientHttpResponse intercept(HttpRequest request, byte[] body,
         ClientHttpRequestExecution execution) throws IOException {
      // set replaces any Accept-Language the request already carries, so the configured value is
      // the one sent.
      request.getHeaders().set(HttpHeaders.ACCEPT_LANGUAGE, acceptLanguage);
      return execution.execute(request, body);
   }
}
