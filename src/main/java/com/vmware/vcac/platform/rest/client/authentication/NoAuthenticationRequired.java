/*
 * Singleton marker for requests that need no credentials; it keeps the base class's no-op hooks.
 */
package com.vmware.vcac.platform.rest.client.authentication;

public class NoAuthenticationRequired extends Authentication {
    public static final NoAuthenticationRequired INSTANCE = new NoAuthenticationRequired();

    private NoAuthenticationRequired(){
    }
}
