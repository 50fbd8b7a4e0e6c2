package com.vmware.vcac.platform.util;

/**
 * Argument checks of the platform; each throws an
 * {@link IllegalArgumentException} with the given message.
 */
public final class Assert {

    private Assert() {
    }

    public static void hasText(String text, String message) {
        org.springframework.util.Assert.hasText(text, message);
    }

    public static void notNull(Object object, String message) {
        org.springframework.util.Assert.notNull(object, message);
    }
}
