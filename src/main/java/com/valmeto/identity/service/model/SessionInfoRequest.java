/*
 * Wraps one list of session ids; when the list is null, NON_NULL makes the JSON body an empty
 * object.
 */
package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The session ids whose validity is asked for.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SessionInfoRequest {
    private java.util.List<String> sessionIds;

    public java.util.List<String> getSessionIds() {
        return sessionIds;
    }

    public void setSessionIds(java.util.List<String> sessionIds) {
        this.sessionIds = sessionIds;
    }
}
