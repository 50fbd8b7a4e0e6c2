package com.vmware.vcac.platform.rest.client;

import com.vmware.vcac.platform.rest.client.authentication.Authentication;

import java.net.URI;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * The RestClient is responsible for communication with the API.
 */
public interface RestClient {

   public static final String API_VERSION = "7.1";

   /**
    * Page request covering all results in a single batch.
    */
   public static final Pageable MAX_PAGE = new PageRequest(1, Integer.MAX_VALUE);

   public RestTemplate getRestTemplate();

   /**
    * Append the supplied URI to the base path
    *
    * @param baseUri
    * @return URI representing appending the supplied uri to the base URI.
    */
   public URI appendToRoot(String baseUri);

   /**
    * Append the supplied URI to the base path after resolving it and return it
    * as a string
    *
    * @param baseUri
    * @return string representing appending the supplied uri to the base URI.
    */
   public String appendToRootAsString(String baseUri);

   public Authentication getAuthentication();

   /**
    * Perform a simple GET call to the supplied URL. The response type may be
    * one of the known ValueObjects from the services API or a List<some
    * object>.
    *
    * @param url
    *           The URL to GET. The URL is relative and will be appended to the
    *           root URL.
    * @param responseType
    *           The response type ( a ValueObject class or List<someclass>
    */
   public <T> T get(String url, Class<T> responseType);

   public URI post(String url, Object request);

   /**
    * Perform a simple POST call to the supplied URL. The response of the POST
    * is available from the response. If null the response will be null
    *
    * @param url
    *           The URL to POST. The URL is relative and will be appended to the
    *           root URL.
    * @param request
    *           The request object. null e.g. when a simple ID is required.
    * @param responseType
    *           The response type ( a ValueObject class or List<someclass>
    */
   public <T> T post(String url, Object request, Class<T> responseType);

   public void put(String url, Object request);

   public void delete(String url);

   /**
    * Perform a simple GET call to the supplied URL. The response type may be
    * one of the known ValueObjects from the services API or a List<some
    * object>.
    *
    * @param url
    *           The URL to GET. The URL is relative and will be appended to the
    *           root URL.
    * @param uriVariables
    *           Optional variables to expand in the supplied URL.
    * @param responseType
    *           The response type ( a ValueObject class or List<someclass>
    */
   public <T> T get(String url, Class<T> responseType, Object... uriVariables);

   /**
    * Perform a GET call to the supplied URL and parameterize response type. The
    * response type may be one of the known ValueObjects from the services API
    * or a List<some object>.
    *
    * @param url
    *           The URL to GET. The URL is relative and will be appended to the
    *           root URL.
    * @param uriVariables
    *           Optional variables to expand in the supplied URL.
    * @param responseType
    *           The response type ( a ValueObject class or List<someclass>
    */
   public <T> T getByParameterizedType(String url,
         ParameterizedTypeReference<T> responseType, Object... uriVariables);

   /**
    * Perform a GET call to the supplied URL and parameterize response type. The
    * response type may be one of the known ValueObjects from the services API
    * or a List<some object>.
    *
    * @param url
    *           The URL to GET. The URL is relative and will be appended to the
    *           root URL.
    * @param uriVariables
    *           Optional variables to expand in the supplied URL.
    * @param responseType
    *           The response type ( a ValueObject class or List<someclass>
    */
   public <T> T getByParameterizedType(String url,
         ParameterizedTypeReference<T> responseType,
         Map<String, ?> uriVariables);

   /**
    * Perform a simple GET call to the supplied URL. The response type may be
    * one of the known ValueObjects from the services API or a List<some
    * object>.
    *
    * @param url
    *           The URL to GET. The URL is relative and will be appended to the
    *           root URL.
    * @param uriVariables
    *           Optional variables to expand in the supplied URL.
    * @param responseType
    *           The response type ( a ValueObject class or List<someclass>
    */
   public <T> ResponseEntity<T> getForEntity(String url, Class<T> responseType,
         Object... uriVariables);

   public URI post(String url, Object request, Object... uriVariables);

   public URI post(String url, Object request, Map<String, ?> uriVariables);

   /**
    * Perform a simple POST call to the supplied URL. The response of the POST
    * is available from the response. If null the response will be null
    *
    * @param url
    *           The URL to POST. The URL is relative and will be appended to the
    *           root URL.
    * @param uriVariables
    *           Optional variables to expand in the supplied URL.
    * @param request
    *           The request object. null e.g. when a simple ID is required.
    * @param responseType
    *           The response type ( a ValueObject class or List<someclass>
    */
   public <T> T post(String url, Object request, Class<T> responseType,
         Object... uriVariables);

   /**
    * Perform a POST call to the supplied URL and parameterize response type.
    * The response of the POST is available from the response. If null the
    * response will be null
    *
    * @param url
    *           The URL to POST. The URL is relative and will be appended to the
    *           root URL.
    * @param uriVariables
    *           Optional variables to expand in the supplied URL.
    * @param request
    *           The request object. null e.g. when a simple ID is required.
    * @param responseType
    *           The response type ( a ValueObject class or List<someclass>
    */
   public <T> T post(String url, Object request,
         ParameterizedTypeReference<T> responseType, Object... uriVariables);

   public void put(String url, Object request, Object... uriVariables);

   /**
    * Patch a part of an entity.
    *
    * @param url
    *           The URL to PATCH. The URL is relative and will be appended to
    *           the root URL.
    * @param uriVariables
    *           Optional variables to expand in the supplied URL.
    * @param request
    *           The request object containing entity part and identification
    *           (resource id).
    * @param responseType
    *           The response type (a ValueObject class or List<someclass>)
    */

   public <T> T patch(String url, Object request, Class<T> responseType,
         Object... uriVariables);

   public void delete(String url, Object... uriVariables);

   /*
    * Close the client
    */
   public void close();

   public boolean isClosed();

   public void setMediaType(MediaType mediaType);

   public MediaType getMediaType();

   /**
    * Creates a lite sub client with a slightly modified URI from this one.
    *
    * @param subPath
    * @return new RestClient
    */
   public RestClient createSubClient(String subPath, Object... uriVariables);

   /**
    * Sets the locale header and all subsequent requests made by this rest
    * client will have that header set.
    *
    * @param localeText
    *           as defined for use in HTTP headers.
    */
   public void setLocaleHeader(String localeText);

   /**
    * Sets the version header and all subsequent requests made by this rest
    * client will have that header set.
    *
    * @param versionText
    *           as defined for use in HTTP headers.
    */
   public void setVersionHeader(String versionText);

   /**
    * Get the SSL context that is used by this client.
    *
    * @return The context or null for none.
    */
   public SSLContext getSslContext();

   /**
    * Get the hostname verifier that is used by this client.
    *
    * @return The verifier or null for none.
    */
   public HostnameVerifier getHostnameVerifier();

   /**
    * @return connection configuration
    */
   public ConnectionConfiguration getConnectionConfiguration();
}
