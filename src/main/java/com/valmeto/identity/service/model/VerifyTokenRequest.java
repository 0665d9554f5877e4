/*
 * Carries the agent install token to be verified; NON_NULL inclusion leaves an unset token out of
 * the JSON.
 */
package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * An agent install token to verify.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VerifyTokenRequest {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
