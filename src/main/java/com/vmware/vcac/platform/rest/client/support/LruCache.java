package com.vmware.vcac.platform.rest.client.support;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A simple bounded cache which uses LRU to get rid of the oldest items in cache
 * when cache entries number exceeds certain threshold.
 *
 * @param <K> - The key type.
 * @param <V> - The value type.
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;
    private final int maxNumberOfEntries;

    public LruCache(int maxNumberOfEntries) {
        super(maxNumberOfEntries + 1, 0.75f, true);
        this.maxNumberOfEntries = maxNumberOfEntries;
    }

    @Override
    public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxNumberOfEntries;
    }
}
