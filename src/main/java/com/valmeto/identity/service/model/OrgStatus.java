package com.valmeto.identity.service.model;

/**
 * A suborg's status, an IdentityState name such as Enabled.
 */
public class OrgStatus {
    /**
     * A plain String, not an enum, so status values are not checked here.
     */
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
