package com.vmware.vcac.platform.rest.client.authentication;

/**
 * An {@link Authentication} object that should be used in development mode to
 * indicate that there is no actual authentication.
 */
public final class DevModeAuthentication extends Authentication {
}
