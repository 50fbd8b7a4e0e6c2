package com.vmware.vcac.authentication.context;

import java.security.Principal;

/**
 * The security context of a request.
 */
public interface RequestSecurityContext {

    Principal getCurrentUser();
}
