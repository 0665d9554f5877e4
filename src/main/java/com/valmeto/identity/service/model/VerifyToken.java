package com.valmeto.identity.service.model;

/**
 * Whether an agent install token is valid, and the org it was made for.
 */
public class VerifyToken {
    /**
     * Boxed, so null means the answer did not say, and unboxing null throws.
     */
    private Boolean valid;
    private String orgId;

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
