/*
 * Builds a per-request HTTP context that carries an Authentication under a fixed attribute key, so
 * that the request interceptor can find it later through the static lookup. For username/password
 * authentication it also installs a credentials provider under HttpClient's credentials-provider
 * attribute. That provider is scoped to the request URI's host and port, so the client's own auth
 * handling can answer challenges.
 */
package com.vmware.vcac.platform.rest.client.authentication;

import java.net.URI;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Extends {@link BasicHttpContext} with an {@link Authentication}. The {@link Authentication} is
 * stored in the HttpContext, and the {@link AuthenticatedHttpContext} is
 * passed to
 * {@link HttpClient#execute(org.apache.http.client.methods.HttpUriRequest, HttpContext)}. In
 * addition, an appropriately populated {@link CredentialsProvider} is created for the request.
 */
public class AuthenticatedHttpContext extends BasicHttpContext {
    /**
     * The key is the fully qualified class name plus a suffix, which keeps it apart from
     * HttpClient's own attribute names.
     */
    public static final String AUTHENTICATION_ATTR = AuthenticatedHttpContext.class.getName()
            + ".AUTHENTICATION";
    private final Authentication authentication;

    public AuthenticatedHttpContext(URI uri, Authentication authentication) {
        this(uri, authentication, null);
    }

    public AuthenticatedHttpContext(URI uri, Authentication authentication, HttpContext parent) {
        // A null parent gives a context with no fallback; with a parent, any attribute not set
        // here is looked up there.
        super(parent);
        this.authentication = authentication;
        setAttribute(AUTHENTICATION_ATTR, authentication);
        // BasicHttpContext -> DefaultClientConnection.sendRequestHeader -> AuthState.generateAuthResponse
        // -> ClientContext#CREDS_PROVIDER (http.auth.credentials-provider)
        if ( authentication instanceof UsernamePasswordAuthentication ) {
            CredentialsProvider credProvider = new BasicCredentialsProvider();
            UsernamePasswordAuthentication upa = (UsernamePasswordAuthentication) authentication;
            Credentials credentials = new UsernamePasswordCredentials(upa.getUsername(), upa.getPassword());
            // A URI with no explicit port yields -1, which AuthScope treats as any port on that
            // host.
            AuthScope scope = new AuthScope(uri.getHost(), uri.getPort());
            credProvider.setCredentials(scope, credentials);
            setAttribute("http.auth.credentials-provider", credProvider);
        }
    }

    public Authentication getAuthentication() {
        return this.authentication;
    }

    /**
     * Returns null when neither this context nor its parents hold an authentication, and the
     * interceptor then falls back to its own default.
     */
    static Authentication getAuthentication(HttpContext context) {
        return (Authentication) context.getAttribute(AUTHENTICATION_ATTR);
    }
}
