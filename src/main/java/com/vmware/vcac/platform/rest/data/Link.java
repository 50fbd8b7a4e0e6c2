/*
 * Holds the relation name and target of one resource link, bound through its fields.
 */
package com.vmware.vcac.platform.rest.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A link of a resource.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Link {
    private String rel;
    private String href;
}
