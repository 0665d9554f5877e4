/*
 * SSO configuration as returned, adding the owning organization ID, an authenticator string and an
 * external organization ID to the base settings.
 */
package com.valmeto.identity.service.model;

public class SSOConfig extends SSOConfigBase {
    private String orgId;
    /**
     * Held as a String here, while UserProfile keeps its authenticator as an Integer with a
     * separate name.
     */
    private String authenticator;
    private String externalOrgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getAuthenticator() {
        return authenticator;
    }

    public void setAuthenticator(String authenticator) {
        this.authenticator = authenticator;
    }

    public String getExternalOrgId() {
        return externalOrgId;
    }

    public void setExternalOrgId(String externalOrgId) {
        this.externalOrgId = externalOrgId;
    }

}
