/*
 * A single user id; when it is null, NON_NULL makes the JSON an empty object.
 */
package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The user to disable or reset.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResetUserRequest {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
