package com.vmware.vcac.platform.rest.data;

/**
 * The fields of an error that the server reports.
 */
public interface RestErrorFields {

    int getCode();

    String getSource();

    String getMessage();

    String getSystemMessage();

    String getMoreInfoUrl();
}
