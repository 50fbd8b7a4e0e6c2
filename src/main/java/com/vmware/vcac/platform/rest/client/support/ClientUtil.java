package com.vmware.vcac.platform.rest.client.support;

import com.vmware.vcac.platform.service.config.ConfigurationData;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class ClientUtil {

    public static final String DEFAULT_TENANT = "DEFAULT_TENANT";

    private static final String SCHEMA_HTTP = "http";
    private static final String SCHEMA_HTTPS = "https";

    private static final int DEFAULT_PORT_HTTP = 80;
    protected static final int DEFAULT_PORT_HTTPS = 443;

    /**
     * Used only when neither the port argument nor the host string gives a port: 8443 for https,
     * 8080 for http.
     */
    protected static final int SERVICE_PORT_HTTP = 8080;
    protected static final int SERVICE_PORT_HTTPS = 8443;

    protected static final String DEFAULT_SCHEMA = SCHEMA_HTTPS;

    public static String buildServiceUrl(String scheme, String serviceHost, String servicePort, String path) {

        serviceHost = StringUtils.trimToNull(serviceHost);
        if (null == serviceHost) {
            try {
                serviceHost = String.format("%s://%s", DEFAULT_SCHEMA,
                        InetAddress.getLocalHost().getCanonicalHostName());
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException("Error resolving local host name.", e);
            }
        }

        Matcher matcher = ConfigurationData.parseHostString(serviceHost);
        serviceHost = matcher.group("host");

        scheme = StringUtils.trimToNull(scheme);
        if (null == scheme) {
            scheme = StringUtils.defaultIfEmpty(matcher.group("scheme"), DEFAULT_SCHEMA);
        }

        servicePort = StringUtils.trimToNull(servicePort);
        if (null == servicePort) {
            servicePort = matcher.group("port");
        }
        Integer port = null;
        if (null != servicePort) {
            // "-1" passes the digit check this way, and Integer.valueOf below leaves port at -1,
            // which is later kept out of the URL.
            if ("-1".equals(servicePort)) {
                port = DEFAULT_PORT_HTTP;
            } else if (!NumberUtils.isDigits(servicePort)) {
                throw new IllegalArgumentException(String.format("Invalid service port: %s", servicePort));
            }
            // A digit string too large for an int makes Integer.valueOf throw
            // NumberFormatException, which is also an IllegalArgumentException.
            port = Integer.valueOf(servicePort);
        }

        //Insure integrity of the provided host and port + set default port if necessary
        if (null == port) {
            switch (scheme) {
            case SCHEMA_HTTPS:
                port = SERVICE_PORT_HTTPS;//default https @ 8443
                break;
            case SCHEMA_HTTP:
                //default http @ 8080
                port = SERVICE_PORT_HTTP;
                break;
            default:
                throw new IllegalArgumentException("Invalid scheme: " + scheme);
            }
        } else {
            switch (scheme) {
            case SCHEMA_HTTPS:
                if (DEFAULT_PORT_HTTPS == port) {
                    //port 443 is left out of the url
                    port = null;
                }
                break;
            case SCHEMA_HTTP:
                if (DEFAULT_PORT_HTTP == port) {
                    //port 80 is left out of the url
                    port = null;
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid scheme: " + scheme);
            }
        }
        path = StringUtils.trimToNull(path);
        if (null == path) {
            path = matcher.group("path");
        }
        // Slashes are added at both ends, so "api" becomes "/api/" and a missing path becomes "/".
        if (null != path) {
            //path can only be valid value now
            if (!path.startsWith("/")) {
                path = '/' + path;
            }
            if (!path.endsWith("/")) {
                path = path + '/';
            }
        } else {
            path = "/";
        }

        final StringBuilder builder = new StringBuilder(scheme).append("://").append(serviceHost);
        // Only a positive port is written out; -1 and the defaults nulled above produce no
        // ":port".
        if (null != port && port > 0) {
            builder.append(':').append(port);
        }
        builder.append(path);

        return builder.toString();
    }

    public static String buildServiceUrl(String serviceHost, String path) {

        serviceHost = StringUtils.trimToNull(serviceHost);
        if (null == serviceHost) {
            return buildServiceUrl(null, null, null, path);
        }

        Matcher matcher = ConfigurationData.parseHostString(serviceHost);

        String port = matcher.group("port");
        if (null == port) {
            //the default port of the scheme, left out of the url
            port = "-1";
        }

        return buildServiceUrl(null, serviceHost, port, path);
    }

    /**
     * Wraps URISyntaxException so callers do not need to handle a checked exception.
     */
    public static URI convertToUri(URL url) {

        try {
            return url.toURI();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static URL convertToUrl(String url) {

        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("url is not properly formated: " + url + ". " + e.getMessage(), e);
        }
    }
}
