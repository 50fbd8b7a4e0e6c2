package com.vmware.vcac.platform.rest.client.query;

/**
 * Represents a value that can be rendered as a URL query parameter value.
 *
 */
public interface QueryParam {
    /**
     * Returns the query parameter value representation of this object.
     * @return query parameter value.
     */
    String toParamValue();
}
