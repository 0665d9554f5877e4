package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Creates an agent with an agent install token instead of a session; null fields are omitted.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgentWithTokenRequest extends AgentBase {
    /**
     * Sent in place of a session; with NON_NULL a null token is left out of the JSON.
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
