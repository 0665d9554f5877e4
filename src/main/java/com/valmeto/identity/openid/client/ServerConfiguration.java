/*
 * Holds the IDS server's issuer and its authorization and token endpoint URIs as plain strings,
 * with no checks when set.
 */
package com.valmeto.identity.openid.client;

/**
 * The OpenID Connect settings of the IDS server a client signs on with.
 */
public class ServerConfiguration {
    /**
     * The sign-on example passes this to IDSClient as its root URL.
     */
    private String issuer;
    /**
     * PlainAuthRequestUrlBuilder appends its request parameters to this URI.
     */
    private String authorizationEndpointUri;
    private String tokenEndpointUri;

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getAuthorizationEndpointUri() {
        return authorizationEndpointUri;
    }

    public void setAuthorizationEndpointUri(String authorizationEndpointUri) {
        this.authorizationEndpointUri = authorizationEndpointUri;
    }

    public String getTokenEndpointUri() {
        return tokenEndpointUri;
    }

    public void setTokenEndpointUri(String tokenEndpointUri) {
        this.tokenEndpointUri = tokenEndpointUri;
    }
}
