/*
 * Times each HTTP request of a Spring REST client and logs its method, URI and duration at debug
 * level.
 */
package com.vmware.vcac.platform.metrics.httpclient;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Logs at debug level how long each request took.
 */
public class MetricsHttpRequestInterceptor implements ClientHttpRequestInterceptor {
    private static final Logger logger = LoggerFactory.getLogger(MetricsHttpRequestInterceptor.class);

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
            throws IOException {
        // nanoTime is monotonic, so a change of the wall clock during the request cannot distort
        // the duration.
        long start = System.nanoTime();
        try {
            return execution.execute(request, body);
        } finally {
            // This runs in finally, so requests that throw are timed too; dividing by 1000000
            // gives whole milliseconds, e.g. 2500000 ns logs as 2 ms.
            logger.debug("{} {} took {} ms", request.getMethod(), request.getURI(),
                    (System.nanoTime() - start) / 1000000);
        }
    }
}
