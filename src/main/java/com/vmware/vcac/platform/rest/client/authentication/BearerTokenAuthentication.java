/*
 * Adds a bearer token to outgoing requests, either on an HttpClient request or on a Spring header
 * map. It reports itself invalid once an optional expiry passes, and its identity is the token
 * plus the tenant.
 */
package com.vmware.vcac.platform.rest.client.authentication;

import java.net.URI;
import java.util.Date;
import java.util.Objects;

import org.apache.http.HttpRequest;
import org.springframework.http.HttpHeaders;

public class BearerTokenAuthentication extends Authentication {
	private static final String AUTHORIZATION_HEADER = "Authorization";
	private static final String BEARER_HEADER_PREFIX = "Bearer ";
	private final String token;
	private final Date expires;
	private final String tenant;

	public BearerTokenAuthentication(String token) {
	    this(token, null, null);
	}

	/**
	 * Both expires and tenant may be null; a null expiry means the token never lapses.
	 */
	public BearerTokenAuthentication(String token, Date expires, String tenant) {
		this.token = token;
		this.expires = expires;
		this.tenant = tenant;
	}

	@Override
	public void postProcessRequest(HttpRequest request, byte[] body) {
		// Uses the fixed header name, whereas the Spring variant below asks
		// getAuthorizationHeaderName(), so an override of that method changes only the Spring
		// path.
		request.addHeader(AUTHORIZATION_HEADER, BEARER_HEADER_PREFIX + authorizationPayload());
	}

    @Override
    public void postProcessRequest(URI requestUri, String method, HttpHeaders headers, byte[] body){
        headers.add(getAuthorizationHeaderName(), BEARER_HEADER_PREFIX + authorizationPayload());
    }

	/**
	 * Subclasses may override this to send something other than the raw token after the prefix.
	 */
	protected String authorizationPayload() {
		return token;
	}

	@Override
	public boolean isValid() {
	    if (expires == null) {
	        return super.isValid();
	    }
		// The check is strict: at the exact expiry instant the token already counts as invalid.
		return new Date().before(expires);
	}

	public Date getExpires() {
		return expires;
	}

	public String getTenant() {
		return tenant;
	}

	public String getToken() {
		return token;
	}

    @Override
    public int hashCode() {
        // Expiry is left out, matching equals, so the same token and tenant with different
        // expiries compare equal.
        return Objects.hash(tenant, token);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // The exact class check means a subclass instance never equals a base instance.
        if (getClass() != obj.getClass()) {
            return false;
        }

        BearerTokenAuthentication other = (BearerTokenAuthentication) obj;
        return Objects.equals(tenant, other.tenant)
            && Objects.equals(token, other.token);
    }
}
