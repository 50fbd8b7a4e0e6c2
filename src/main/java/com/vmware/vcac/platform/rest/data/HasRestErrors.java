package com.vmware.vcac.platform.rest.data;

import java.util.List;

/**
 * Holds the errors that the server reports.
 */
public interface HasRestErrors {

    List<? extends RestErrorFields> getErrors();
}
