package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The session user's new password; null fields are omitted.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SetCredentailsRequest {
    /**
     * A null password is dropped from the JSON rather than sent as null.
     */
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
