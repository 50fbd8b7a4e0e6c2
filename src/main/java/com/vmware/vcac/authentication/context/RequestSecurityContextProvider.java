package com.vmware.vcac.authentication.context;

/**
 * Gives the security context of the current request. The calling application
 * provides the implementation.
 *
 * @param <S> the type of the credentials
 */
public interface RequestSecurityContextProvider<S> {

    RequestSecurityContext currentSecurityContext();

    S getCredentials();
}
