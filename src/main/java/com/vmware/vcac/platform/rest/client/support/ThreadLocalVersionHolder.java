/*
 * Keeps an API version string for the current thread, taken from a "version=" parameter in the
 * request's Accept headers. setVersion(request) gathers Accept values from both the Spring header
 * map and the underlying servlet request and stores the first version found. The value stays on
 * the thread until clearVersion is called.
 */
package com.vmware.vcac.platform.rest.client.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.server.ServletServerHttpRequest;

public class ThreadLocalVersionHolder {

    private static final ThreadLocal<String> versionHolder = new ThreadLocal<String>();

    public static void clearVersion() {
        versionHolder.remove();
    }

    public static String getVersion() {
        return versionHolder.get();
    }

    /**
     * A null version leaves any earlier value in place, so a request without a version keeps the
     * thread's previous one unless it is cleared first.
     */
    public static void setVersion(String version) {
        if (version != null) {
            versionHolder.set(version);
        }
    }

    public static void setVersion(ServletServerHttpRequest request) {

        List<String> acceptHeaders = new ArrayList<String>();

        List<String> headers = request.getHeaders().get(HttpHeaders.ACCEPT);
        if (headers != null) {
            acceptHeaders.addAll(headers);
        }

        @SuppressWarnings("unchecked")
        Enumeration<String> servletHeaders = request.getServletRequest().getHeaders(HttpHeaders.ACCEPT);
        if (servletHeaders != null) {
            acceptHeaders.addAll(Collections.list(servletHeaders));
        }

        String version = extractApiVersion(acceptHeaders);
        setVersion(version);
    }

    private static String extractApiVersion(List<String> acceptHeaders) {
        for (String acceptHeader : acceptHeaders) {
            // Splits on both ';' and ',', so "application/json;version=2, text/plain" yields
            // "application/json", "version=2" and "text/plain" after trimming, and the method
            // returns "2"; the match is case-sensitive and the first hit across all headers wins.
            String[] tokens = acceptHeader.split("[;,]");
            for (String token : tokens) {
                token = token.trim();
                if (token.startsWith("version=")) {
                    return token.substring("version=".length(), token.length());
                }
            }
        }

        return null;
    }
}
