/*
 * HttpClient interceptor that lets an Authentication modify each outgoing request. It prefers the
 * authentication stored in the request's context and falls back to the one given at construction;
 * with neither, the request fails. For requests that can hold a body, the body is read into bytes
 * and passed along so that schemes can use it.
 */
package com.vmware.vcac.platform.rest.client.authentication;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

public class RequestAuthenticationInterceptor implements HttpRequestInterceptor {

    private final Authentication authentication;

    public RequestAuthenticationInterceptor(Authentication authentication) {
        Validate.notNull(authentication);
        this.authentication = authentication;
    }

    /**
     * With this constructor every request must carry an authentication in its context, or process
     * throws.
     */
    public RequestAuthenticationInterceptor() {
        this.authentication = null;
    }

	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        Authentication authentication;
        // When both exist, the context value wins over the constructor value.
        if ( (authentication = AuthenticatedHttpContext.getAuthentication(context)) == null ) {
            authentication = this.authentication;
        }

        if (authentication == null) {
            throw new IllegalArgumentException(String.format("No authentication was found for the request to %s.", request.getRequestLine().getUri()));
        }

		if(request instanceof HttpEntityEnclosingRequest) {
			HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
			// A request that can hold a body but has none gets an empty array, never null.
			byte[] body = entity != null ? IOUtils.toByteArray(entity.getContent()) : new byte[0];
			authentication.postProcessRequest(request, body);
		} else if (request instanceof HttpUriRequest) {
            authentication.postProcessRequest(request, new byte[0]);
		} else if (request instanceof RequestWrapper) {
		    // Do not do anything with the body
		    authentication.postProcessRequest(request, new byte[0]);
		}else {
			// Reached only for request types that match none of the branches above.
			throw new IllegalArgumentException("Invalid request type. Expected EntityEnclosingRequestWrapper or RequestWrapper, but got " + request.getClass());
		}
	}
}
