package com.valmeto.identity.service.model;

/**
 * Writable privilege fields shared by the privilege request and read types.
 */
public class PrivilegeBase {
    private String name;
    /**
     * Shared with Privilege, so reads and writes name the org the same way.
     */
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
