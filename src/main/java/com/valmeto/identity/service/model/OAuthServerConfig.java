/*
 * Pairs an OAuth provider name with that provider's issuer, as plain strings; any field left null
 * is left out of the JSON.
 */
package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * An OAuth provider's server settings, keyed by provider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OAuthServerConfig {
    private String provider;
    /**
     * May be left null when only the provider is sent.
     */
    private String issuer;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }
}
