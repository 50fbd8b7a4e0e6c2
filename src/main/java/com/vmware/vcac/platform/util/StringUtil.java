package com.vmware.vcac.platform.util;

/**
 * String helpers of the platform.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
