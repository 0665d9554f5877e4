package com.valmeto.identity.openid.client;

import com.nimbusds.jose.JWSAlgorithm;

import java.util.Set;

/**
 * The OpenID Connect settings of this client as registered with IDS.
 */
public class ClientConfiguration {
    private String clientId;
    private String clientSecret;
    private String redirectUri;
    /**
     * Filled from the comma-separated scope property, with entries kept untrimmed.
     */
    private Set<String> scope;
    /**
     * Null unless a caller sets it; then tokens signed with any other algorithm are rejected.
     */
    private JWSAlgorithm idTokenSignedResponseAlg;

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

    /**
     * Returns the stored set itself, so changes made by a caller alter this configuration.
     */
    public Set<String> getScope() {
        return scope;
    }

    public void setScope(Set<String> scope) {
        this.scope = scope;
    }

    public JWSAlgorithm getIdTokenSignedResponseAlg() {
        return idTokenSignedResponseAlg;
    }

    /**
     * While this is null, IDSClientHelper accepts any signed algorithm and refuses unsigned
     * tokens.
     */
    public void setIdTokenSignedResponseAlg(JWSAlgorithm idTokenSignedResponseAlg) {
        this.idTokenSignedResponseAlg = idTokenSignedResponseAlg;
    }
}
