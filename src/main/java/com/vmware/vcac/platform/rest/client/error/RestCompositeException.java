/*
 * Gathers several RestException errors under one HTTP status as a single client exception: the
 * constructor starts an empty list, addRestException appends to it, and getMessage and toString
 * render the collected errors in insertion order.
 */
package com.vmware.vcac.platform.rest.client.error;

import com.vmware.vcac.platform.rest.data.HasRestErrors;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

public class RestCompositeException extends HttpClientErrorException implements HasRestErrors {
   private static final long serialVersionUID = 1L;

   /**
    * Set once in the constructor; getRestExceptions and getErrors both return this same list, so
    * callers can change its contents.
    */
   private final List<RestException> restExceptions;

   public List<RestException> getRestExceptions() {
      return this.restExceptions;
   }

   public void addRestException(RestException restException) {
      this.restExceptions.add(restException);
   }

   public RestCompositeException(HttpStatus status) {
      super(status);
      this.restExceptions = new ArrayList<>();
   }

   /**
    * With no errors added, the message is just the prefix; with two, it reads prefix, then ( first
    * ), then ( second ).
    */
   @Override
   public String getMessage() {
      StringBuilder builder = new StringBuilder();
      builder.append("[Rest Composite Exception]: ");

      for (RestException restException : this.restExceptions) {
         builder.append(" ( ");
         builder.append(restException.toString());
         builder.append(" ) ");
      }

      return builder.toString();
   }

   @Override
   public String toString() {
      return this.getMessage();
   }

   public List<RestException> getErrors() {
      return this.restExceptions;
   }

}
