/*
 * Response of a self-registration: the ids of the user and org it created, both plain strings with
 * no checks.
 */
package com.valmeto.identity.service.model;

/**
 * The user and org that a self-registration created.
 */
public class RegisterUser {
    private String userId;
    private String orgId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
