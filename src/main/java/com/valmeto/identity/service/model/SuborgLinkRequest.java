package com.valmeto.identity.service.model;

/**
 * The org to link to or unlink from a parent org.
 */
public class SuborgLinkRequest {
    /**
     * This is the only field; the parent org is not part of this request.
     */
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
