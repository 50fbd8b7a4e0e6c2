/*
 * Turns HTTP error responses into exceptions, giving statuses 400, 500 and 502 their own path. For
 * those statuses the response is wrapped in a BufferedClientHttpResponse so its body can be read
 * several times. The body is parsed as a RestErrors list through the shared message converters.
 * One error becomes a RestException, several become a RestCompositeException, and an empty or
 * unreadable list falls back to the default Spring handling. Every other error status goes
 * straight to the default handler.
 */
package com.vmware.vcac.platform.rest.client.error;

import com.vmware.vcac.platform.rest.data.RestError;
import com.vmware.vcac.platform.rest.data.RestErrors;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpMessageConverterExtractor;

/**
 * An extension to {@link DefaultResponseErrorHandler} that adds caching of the
 * response body, REST composite exceptions, and specialized handling for REST
 * exceptions.
 *
 */
public class ResponseErrorHandler extends DefaultResponseErrorHandler {
   private static final Logger logger = LoggerFactory.getLogger(ResponseErrorHandler.class);
   /**
    * The same converters decode the body twice: first as RestErrors, and again as plain text when
    * that first attempt fails.
    */
   private final List<HttpMessageConverter<?>> messageConverters; 

   public ResponseErrorHandler(List<HttpMessageConverter<?>> messageConverters) {
      this.messageConverters = messageConverters;
   }

   @Override
   public boolean hasError(ClientHttpResponse response) throws IOException {
      // Because of the short-circuit, 400, 500 and 502 count as errors without consulting the
      // parent.
      return hasRestError(response) || super.hasError(response);
   }

   /**
    * Checks if the REPONSE contains an RestException.
    *
    * Currently, this method returns true if HTTP status is one of these:
    *   BAD_REQUEST(400), INTERNAL_SERVER_ERROR (500), BAD_GATEWAY(502)
    *
    * @param response
    * @return {@code true} if the response indicates a REST exception
    * @throws IOException
    */
   protected boolean hasRestError(ClientHttpResponse response) throws IOException {
      // The raw int is compared, so any other code, including a non-standard one, yields false
      // here.
      int statusCode = response.getRawStatusCode();
      return (statusCode == HttpStatus.BAD_REQUEST.value())
            || (statusCode == HttpStatus.INTERNAL_SERVER_ERROR.value())
            || (statusCode == HttpStatus.BAD_GATEWAY.value());
   }

   @Override
   public void handleError(ClientHttpResponse response) throws IOException {
      if (hasRestError(response)) {
         handleRestError(response);
      } else {
         super.handleError(response);
      }
   }

   /**
    * Handles REST-specific error responses.
    *
    * @param response
    * @throws IOException
    */
   protected void handleRestError(ClientHttpResponse response) throws IOException {
      // Wrap the response as a buffered response so that the Body
      // can be read multiple times.
      response = new BufferedClientHttpResponse(response);

      // The body may be read up to three times: as RestErrors, as a String for the warning, and by
      // super.handleError. Without the buffering, later reads would find the stream already
      // consumed.
      RestErrors restErrors = null;

      try {
         restErrors = getRestError(response);
      } catch (Exception e) {
         // The body is read again only so it can be logged. If this second read also throws, that
         // exception leaves handleRestError.
         String genericError = getGenericError(response);
         logger.warn(
               "RestErrors can't be mapped to RestException. Error response: [{}]",
               genericError);
      }

      // A null or empty list is not treated as a REST error, and control falls through to the
      // default handler below.
      if (restErrors != null && !restErrors.getErrors().isEmpty()) {
         HttpClientErrorException restException = null;
         if (restErrors.getErrors().size() == 1) {
            // Single REST exception
            RestError restError = restErrors.getErrors().get(0);
            restException = mapRestException(response, restError);
         } else {
            // Composite REST exception
            RestCompositeException restCompositeException = new RestCompositeException(response.getStatusCode());
            for (RestError restError : restErrors.getErrors()) {
               RestException restExc = mapRestException(response, restError);
               restCompositeException.addRestException(restExc);
            }
            restException = restCompositeException;
         }
         logger.error(restException.toString());
         // Both RestException and RestCompositeException are thrown as HttpClientErrorException,
         // so callers can catch either through that type.
         throw restException;
      } else {
         logger.debug(
               "No RestErrors for HTTP Status Code [{}]. Proceeding with the default error handler...",
               response.getStatusCode());
         // The buffered wrapper is passed on, so the parent can still read the body.
         super.handleError(response);
      }
   }

   private RestException mapRestException(ClientHttpResponse response,
         RestError restError) throws IOException {
      // The status comes from the response, not from the RestError, so every mapped exception
      // shares the HTTP status.
      return new RestException(response.getStatusCode(), restError);
   }

   private RestErrors getRestError(ClientHttpResponse response)
         throws IOException {
      HttpMessageConverterExtractor<RestErrors> responseExtractor = new HttpMessageConverterExtractor<>(
            RestErrors.class, this.messageConverters);
      return responseExtractor.extractData(response);
   }

   private String getGenericError(ClientHttpResponse response)
         throws IOException {
      HttpMessageConverterExtractor<String> responseExtractor = new HttpMessageConverterExtractor<>(
            String.class, this.messageConverters);
      return responseExtractor.extractData(response);
   }
}
