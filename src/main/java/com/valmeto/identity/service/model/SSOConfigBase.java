/*
 * Basic SSO settings shared by request and response types: a nullable auto-provision switch and a
 * default role ID.
 */
package com.valmeto.identity.service.model;

public class SSOConfigBase {
    private Boolean isAutoProvisionDisabled;
    private String defaultRoleId;

    /**
     * A wrapper Boolean, so null means unset and must be checked before unboxing.
     */
    public Boolean isAutoProvisionDisabled() {
        return isAutoProvisionDisabled;
    }

    public void setAutoProvisionDisabled(Boolean isAutoProvisionDisabled) {
        this.isAutoProvisionDisabled = isAutoProvisionDisabled;
    }

    public String getDefaultRoleId() {
        return defaultRoleId;
    }

    public void setDefaultRoleId(String defaultRoleId) {
        this.defaultRoleId = defaultRoleId;
    }
}
