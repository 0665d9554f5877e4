package com.valmeto.identity.service.model;

/**
 * Writable group fields shared by the group request and read types.
 */
public class GroupBase {
    private String name;
    /**
     * Inherited by both GroupRequest and Group, so reads and writes use the same field name.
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
