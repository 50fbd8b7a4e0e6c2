package com.vmware.vcac.platform.rest.client.authentication;

import com.vmware.vcac.authentication.context.RequestSecurityContextProvider;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Provides {@link Authentication} based on the current request authentication.
 */
public abstract class RestClientAuthenticationProvider<T extends Authentication, S> {

    @Autowired
    private RequestSecurityContextProvider<S> securityContextProvider;

    /**
     * Provides the {@link Authentication} instance to be set on the underlying HTTP Client.
     */
    public abstract T getAuthentication();

    protected RequestSecurityContextProvider<S> getSecurityContextProvider() {
        return securityContextProvider;
    }
}
