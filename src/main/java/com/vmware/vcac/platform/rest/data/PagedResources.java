package com.vmware.vcac.platform.rest.data;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A page of resources with its {@link PageMetadata}.
 *
 * @param <T> the type of the items
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PagedResources<T> extends Resources<T> {
    private PageMetadata metadata;

    protected PagedResources() {
    }

    public PagedResources(Collection<T> content, PageMetadata metadata, Link... links) {
        super(content, links);
        this.metadata = metadata;
    }

    public PageMetadata getMetadata() {
        return metadata;
    }
}
