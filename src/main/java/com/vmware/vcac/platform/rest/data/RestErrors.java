/*
 * Serves as the root of a failed request's error body, holding its list of error entries.
 */
package com.vmware.vcac.platform.rest.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The error body of a failed request: {"errors":[{"code":…,"message":…}]}.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RestErrors implements HasRestErrors {
    /**
     * This starts as an empty list, so getErrors returns a list even when the body has no errors
     * field.
     */
    private List<RestError> errors = new ArrayList<>();

    @Override
    public List<RestError> getErrors() {
        return errors;
    }
}
