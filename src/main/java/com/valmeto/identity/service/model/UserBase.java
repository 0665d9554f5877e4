package com.valmeto.identity.service.model;

/**
 * Writable user fields shared by the user request and read types.
 */
public class UserBase {
    /**
     * Shared by UserRequest and User, so a field added here is both sent and read.
     */
    private String name;
    private String orgId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
