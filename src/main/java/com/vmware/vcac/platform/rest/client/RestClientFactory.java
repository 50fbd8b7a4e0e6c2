package com.vmware.vcac.platform.rest.client;

import com.vmware.vcac.platform.rest.client.authentication.Authentication;

import java.net.URI;

import org.springframework.http.MediaType;

/**
 * The interface defines a factory that creates {@link RestClient}
 */
public interface RestClientFactory {

   /**
    * @return this Factory access URI
    */
   public URI getUri();

   /**
    * Creates a new RestClient with the factory connection configuration.
    *
    * @param auth
    *           - Authentication for the client
    * @return new RestClient
    */
   public RestClient newRestClient(Authentication auth);

   /**
    * Creates a new RestClient with specified connection configuration
    *
    * @param auth
    *           - Authentication for the client
    * @param connectionConfig
    *           - custom properties for connection
    * @return new RestClient
    */
   public RestClient newRestClient(Authentication auth,
         ConnectionConfiguration connectionConfig);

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
   public RestClient newRestClient(Authentication auth, MediaType mediaType);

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
   public RestClient newRestClient(Authentication auth,
         ConnectionConfiguration connectionConfig, MediaType mediaType);

   /**
    * @return new inner builder with connection configuration prototype to
    *         allow easy redefine
    */
   public ConnectionConfiguration.Builder getFactoryConnectionConfiguration();

}
