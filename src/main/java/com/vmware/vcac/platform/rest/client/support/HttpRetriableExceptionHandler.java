/*
 * Lets a retriable operation continue only after an HTTP status exception whose status
 * HttpRetriableStatuses lists as retriable.
 */
package com.vmware.vcac.platform.rest.client.support;

public class HttpRetriableExceptionHandler implements RetriableOperation.RetriableExceptionHandler {

    @Override
    public boolean shouldContinueOnException(Exception exception) {
        return HttpRetriableStatuses.isHttpRetriableException(exception);
    }
}
