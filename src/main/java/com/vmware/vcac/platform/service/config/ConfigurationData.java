package com.vmware.vcac.platform.service.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Service configuration helpers.
 */
public final class ConfigurationData {

    private static final Pattern HOST_PATTERN = Pattern
            .compile("^(?:(?<scheme>[a-zA-Z][a-zA-Z0-9+.-]*)://)?(?<host>[^:/?#\\s]+)(?::(?<port>[^/]*))?(?<path>/.*)?$");

    private ConfigurationData() {
    }

    /**
     * Parses a host string such as {@code host}, {@code host:8443} or
     * {@code https://host:8443/some/path}.
     *
     * @return a matched matcher with the groups scheme, host, port and path;
     *         those not given are null
     * @throws IllegalArgumentException if the text holds no host
     */
    public static Matcher parseHostString(String hostString) {
        Matcher matcher = HOST_PATTERN.matcher(hostString == null ? "" : hostString.trim());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid host: " + hostString);
        }
        return matcher;
    }
}
