package com.vmware.vcac.platform.rest.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Where a page stands in the whole result: its size and number, the totals.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PageMetadata {
    private long size;
    private long totalElements;
    private long totalPages;
    private long number;
    private long offset;

    public long getSize() {
        return size;
    }

    public long getTotalElements() {
        return totalElements;
    }

    public long getTotalPages() {
        return totalPages;
    }

    public long getNumber() {
        return number;
    }
}
