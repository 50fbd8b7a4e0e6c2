/*
 * Treats an exception as worth retrying when it is a Spring HttpStatusCodeException whose status
 * is in a fixed set.
 */
package com.vmware.vcac.platform.rest.client.support;

import java.util.EnumSet;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class HttpRetriableStatuses {

    /**
     * Holds 404, 408, 500, 502, 503 and 504, so a 400 response, for example, is not retried.
     */
    public static final EnumSet<HttpStatus> RETRIABLE_HTTP_STATUSES = EnumSet.of(HttpStatus.NOT_FOUND,
            HttpStatus.REQUEST_TIMEOUT, HttpStatus.INTERNAL_SERVER_ERROR, HttpStatus.BAD_GATEWAY,
            HttpStatus.SERVICE_UNAVAILABLE, HttpStatus.GATEWAY_TIMEOUT);

    public static boolean isHttpRetriableException(Exception exception) {
        if (exception instanceof HttpStatusCodeException) {
            if (RETRIABLE_HTTP_STATUSES.contains(((HttpStatusCodeException) exception).getStatusCode())) {
                return true;
            }
        }

        return false;
    }
}
