/*
 * Carries one REST error's code, source, message, system message and info link alongside an HTTP
 * status. The fields come either from explicit values or from any RestErrorFields object, and
 * getMessage and toString report them instead of the superclass message.
 */
package com.vmware.vcac.platform.rest.client.error;

import com.vmware.vcac.platform.rest.data.RestErrorFields;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class RestException extends HttpClientErrorException implements RestErrorFields {

   private static final long serialVersionUID = 1L;

   private final int code;
   private final String source;
   private final String message;
   private final String systemMessage;
   private final String moreInfoUrl;

   public RestException(HttpStatus status, int code, String source,
         String message, String systemMessage, String moreInfoUrl) {
      super(status);

      this.code = code;
      this.source = source;
      this.message = message;
      this.systemMessage = systemMessage;
      this.moreInfoUrl = moreInfoUrl;
   }

   /**
    * Each field is read from error once at construction, so later changes to error do not show
    * here; a null error throws NullPointerException.
    */
   public RestException(HttpStatus status, RestErrorFields error) {
      super(status);

      this.code = error.getCode();
      this.source = error.getSource();
      this.message = error.getMessage();
      this.systemMessage = error.getSystemMessage();
      this.moreInfoUrl = error.getMoreInfoUrl();
   }

   @Override
   public int getCode() {
      return this.code;
   }

   @Override
   public String getSource() {
      return this.source;
   }

   /**
    * Returns the stored error message, so the result is null when a null message was passed in.
    */
   @Override
   public String getMessage() {
      return this.message;
   }

   @Override
   public String getSystemMessage() {
      return this.systemMessage;
   }

   @Override
   public String getMoreInfoUrl() {
      return this.moreInfoUrl;
   }

   /**
    * The status comes from the superclass's getStatusCode; moreInfoUrl is left out of this text.
    */
   @Override
   public String toString() {
      return String
            .format("[Rest Error]: {Status code: %s}, {Error code: %s} , {Error Source: %s}, {Error Msg: %s}, {System Msg: %s}",
                  this.getStatusCode(), this.code, this.source, this.message,
                  this.systemMessage);
   }
}
