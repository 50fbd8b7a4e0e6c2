/*
 * Base for request authentication schemes: both hooks do nothing and every instance reports itself
 * valid, so subclasses override only what they need.
 */
package com.vmware.vcac.platform.rest.client.authentication;

import java.net.URI;

import org.apache.http.HttpRequest;
import org.springframework.http.HttpHeaders;

public abstract class Authentication {
    private static final String AUTHORIZATION_HEADER = "Authorization";

    public void postProcessRequest(HttpRequest request, byte[] body){}

    public void postProcessRequest(URI requestUri, String method, HttpHeaders headers, byte[] body){}

    public boolean isValid() { return true; }

    /**
     * Subclasses can override this to send credentials in a different header.
     */
    protected String getAuthorizationHeaderName(){
        return AUTHORIZATION_HEADER;
    }
}
