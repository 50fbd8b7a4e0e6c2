package com.vmware.vcac.platform.rest.client.authentication;

/**
 * Username and password of a client. They reach the server through the
 * credentials provider of the HTTP client, when the server asks for them.
 */
public class UsernamePasswordAuthentication extends Authentication {
    private final String username;
    private final String password;

    public UsernamePasswordAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
