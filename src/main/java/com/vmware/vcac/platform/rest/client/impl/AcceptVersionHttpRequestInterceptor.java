/*
 * Rewrites each outgoing request's Accept header so every listed media type carries a version
 * parameter, and gives POST and PUT a JSON Content-Type when none is set. The version comes from a
 * per-thread holder that a caller sets through setCurrentRequestVersion or setNotRequestVersion
 * before sending. If none is set, RestClient.API_VERSION is used. A version taken from the holder
 * is cleared once the request finishes, so it applies to a single request on that thread.
 */
package com.vmware.vcac.platform.rest.client.impl;

import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.support.ThreadLocalVersionHolder;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StringUtils;

/**
 * Interceptor that adds the ;version suffix to all consumed media types
 * in the Accept header based on the version held in ThreadLocalVersionHolder.
 * If no version is set there, the current version is used; NO_VERSION omits the suffix.
 *
 */
public class AcceptVersionHttpRequestInterceptor implements ClientHttpRequestInterceptor {

   private final static Logger logger = LoggerFactory.getLogger(AcceptVersionHttpRequestInterceptor.class);

   private static final String VERSION_ADD_ON = ";version=";
   private static final String CURRENT_VERSION = VERSION_ADD_ON + RestClient.API_VERSION;

   /**
    * A sentinel stored in the thread-local holder that means the Accept types should be sent with
    * no version suffix at all.
    */
   private static final String NO_VERSION = "NO_VERSION";

   /**
    * One shared instance is enough, because the only per-request state lives in the thread-local
    * holder.
    */
   public static final AcceptVersionHttpRequestInterceptor INSTANCE = new AcceptVersionHttpRequestInterceptor();

   private static List<HttpMethod> HTTP_METHODS_REQUIRING_CONTENT_TYPE = Arrays.asList(HttpMethod.POST, HttpMethod.PUT);

   /**
    * Prevents creation outside the class, use the INSTANCE constant
    * to obtain an instance.
    */
   protected AcceptVersionHttpRequestInterceptor() {}

   @Override
   public ClientHttpResponse intercept(HttpRequest request, byte[] body,
         ClientHttpRequestExecution execution) throws IOException {
      // The headers are edited before execute, so the request goes out with the versioned Accept
      // value.
      boolean threadLocalVersion = addVersionToAcceptHeaders(request);
      addDefaultContentTypeIfNeeded(request);
      try {
         return execution.execute(request, body);
      }
      finally {
         // Only a version taken from the holder is cleared. The default version path leaves the
         // holder untouched.
         if (threadLocalVersion){
            cleanup();
         }
      }
   }

   private void addDefaultContentTypeIfNeeded(HttpRequest request) {
      if (HTTP_METHODS_REQUIRING_CONTENT_TYPE.contains(request.getMethod()) &&
            request.getHeaders().getContentType() == null) {
         request.getHeaders().setContentType(MediaType.APPLICATION_JSON);
      }
   }

   private boolean addVersionToAcceptHeaders(HttpRequest request) {
      // default to */* when there are no accept headers
      List<MediaType> mediaTypes = request.getHeaders().getAccept();
      if (mediaTypes == null || mediaTypes.isEmpty()) {
         logger.debug("No Accept header in the request.");
         mediaTypes = Arrays.asList(MediaType.ALL);
      }

      // apply version
      String version = ThreadLocalVersionHolder.getVersion();

      boolean threadLocalVersion = false;
      if (version != null) {
         // With NO_VERSION the suffix becomes empty, so the media types are sent unchanged.
         if (NO_VERSION.equals(version)){
            version = "";
         } else {
            // Add the version suffix
            version = VERSION_ADD_ON + version;
         }
         threadLocalVersion = true;
      } else {
         version = CURRENT_VERSION;
      }

      // The suffix is appended to every type. For example, application/json and text/plain with
      // version 2 give "application/json;version=2, text/plain;version=2".
      String mediaTypesValue = StringUtils.collectionToDelimitedString(mediaTypes, ", ", "", version);

      // set the value back to the request headers
      request.getHeaders().set(HttpHeaders.ACCEPT, mediaTypesValue);

      return threadLocalVersion;
   }

   public static void setCurrentRequestVersion(String version) {
      // This must run on the thread that will send the request, and it lasts only for that
      // thread's next intercepted request.
      ThreadLocalVersionHolder.setVersion(version);
   }

   public static void setNotRequestVersion() {
      ThreadLocalVersionHolder.setVersion(NO_VERSION);
   }

   private void cleanup() {
      try {
         // A cleanup failure is logged rather than thrown, so it cannot replace the response or
         // the exception from execute.
         ThreadLocalVersionHolder.clearVersion();
      }
      catch (Exception e) {
         logger.warn("System exception during thread local cleanup", e);
      }
   }

}
