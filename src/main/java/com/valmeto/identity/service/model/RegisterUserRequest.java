/*
 * Request body of a self-registration, naming the new user, their password and the org to create.
 */
package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Self-registration: a new user in a new org; null fields are omitted.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RegisterUserRequest {
    private String name;
    private String password;
    /**
     * A name, not an id, since the org does not exist yet; its id comes back in RegisterUser.
     */
    private String orgName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
