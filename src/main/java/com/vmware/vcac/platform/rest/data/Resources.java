package com.vmware.vcac.platform.rest.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A collection of resources with its links. In XML the items are read as DOM
 * elements, which the reader unmarshals to their own type.
 *
 * @param <T> the type of the items
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Resources<T> {
    private List<Link> links = new ArrayList<>();

    @XmlAnyElement
    private Collection<T> content = new ArrayList<>();

    protected Resources() {
    }

    public Resources(Iterable<T> content, Link... links) {
        for (T item : content) {
            this.content.add(item);
        }
        this.links.addAll(Arrays.asList(links));
    }

    public Collection<T> getContent() {
        return content;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void add(Iterable<Link> links) {
        for (Link link : links) {
            this.links.add(link);
        }
    }
}
