/*
 * Pairs an OAuth provider name with the client id registered there, as plain strings; any field
 * left null is left out of the JSON.
 */
package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * This platform's client settings at an OAuth provider, keyed by provider.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OAuthClientConfig {
    private String provider;
    /**
     * May be left null when only the provider is sent.
     */
    private String clientId;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
