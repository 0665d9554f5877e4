package com.valmeto.identity.service.model;

/**
 * An authenticator an org can sign in with, an Authenticator name.
 */
public class OrgAuthenticator {
    /**
     * Held as a String, so an unknown authenticator name is not rejected here.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
