/*
 * Logs each request's method and URI at debug level, together with the raw status code the server
 * answered.
 */
package com.vmware.vcac.platform.trace.httpclient;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Logs at debug level the method, URI and status of each request.
 */
public class TraceHttpRequestInterceptor implements ClientHttpRequestInterceptor {
    private static final Logger logger = LoggerFactory.getLogger(TraceHttpRequestInterceptor.class);

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        // Logging follows execute, so a request that throws is not logged. getRawStatusCode gives
        // the number even when it is no known HttpStatus.
        ClientHttpResponse response = execution.execute(request, body);
        logger.debug("{} {} answered {}", request.getMethod(), request.getURI(), response.getRawStatusCode());
        return response;
    }
}
