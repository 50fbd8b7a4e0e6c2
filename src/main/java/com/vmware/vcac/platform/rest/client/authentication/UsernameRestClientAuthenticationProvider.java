/*
 * Builds username/password authentication for the current request from the injected security
 * context provider's current user name and credentials.
 */
package com.vmware.vcac.platform.rest.client.authentication;

public class UsernameRestClientAuthenticationProvider
        extends RestClientAuthenticationProvider<UsernamePasswordAuthentication, String> {

    @Override
    public UsernamePasswordAuthentication getAuthentication() {
        // Calling this before Spring injects the provider fails, since the base class field is
        // only set by autowiring.
        String username = getSecurityContextProvider().currentSecurityContext()
                .getCurrentUser().getName();
        return new UsernamePasswordAuthentication(username,
                getSecurityContextProvider().getCredentials());
    }
}
