/*
 * Carries a session ID, a server URL and a flag asking whether to reuse an existing organization
 * when registering a user.
 */
package com.valmeto.identity.service.model;

public class RegisterSfUser {
    private String sfSessionId;
    private String sfServerUrl;
    /**
     * A wrapper Boolean, so besides true and false it is null when the flag was never given.
     */
    private Boolean useExistingOrg;

    public String getSfSessionId() {
        return sfSessionId;
    }

    public void setSfSessionId(String sfSessionId) {
        this.sfSessionId = sfSessionId;
    }

    public String getSfServerUrl() {
        return sfServerUrl;
    }

    public void setSfServerUrl(String sfServerUrl) {
        this.sfServerUrl = sfServerUrl;
    }

    public Boolean isUseExistingOrg() {
        return useExistingOrg;
    }

    public void setUseExistingOrg(Boolean useExistingOrg) {
        this.useExistingOrg = useExistingOrg;
    }

}
