/*
 * Holds an OAuth client's id, secret and two URIs as plain bean fields; the sign-on example sets
 * the same four fields on a ClientRequest before registering itself.
 */
package com.valmeto.identity.service.model;

/**
 * OAuth client fields; logoutUri is where IDS posts back-channel logout tokens.
 */
public class ClientBase {
    private String clientId;
    private String clientSecret;
    /**
     * The sign-on example takes this from its client configuration and serves on its port.
     */
    private String redirectUri;
    /**
     * The sign-on example builds this as its base URL plus /logout.
     */
    private String logoutUri;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getLogoutUri() {
        return logoutUri;
    }

    public void setLogoutUri(String logoutUri) {
        this.logoutUri = logoutUri;
    }
}
