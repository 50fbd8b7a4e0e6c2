/*
 * Sets the Accept header of each request to a single media type, then lets the parent interceptor
 * work on it before the request runs.
 */
package com.vmware.vcac.platform.rest.client.impl;

import java.io.IOException;
import java.util.Collections;

import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Interceptor that accepts only the given media type, with the version suffix
 * added by {@link AcceptVersionHttpRequestInterceptor}.
 */
public class MediaTypeHttpRequestInterceptor extends AcceptVersionHttpRequestInterceptor {

   private final MediaType mediaType;

   public MediaTypeHttpRequestInterceptor(MediaType mediaType) {
      this.mediaType = mediaType;
   }

   @Override
   public ClientHttpResponse intercept(HttpRequest request, byte[] body,
         ClientHttpRequestExecution execution) throws IOException {
      // setAccept replaces any earlier Accept values; it runs before super.intercept, so the
      // parent sees only this one type.
      request.getHeaders().setAccept(Collections.singletonList(mediaType));
      return super.intercept(request, body, execution);
   }
}
