/*
 * SAML SSO configuration as returned, which adds the owning organization ID and a login URL to the
 * inherited settings.
 */
package com.valmeto.identity.service.model;

public class SAMLSSOConfig extends SAMLSSOConfigBase {
    private String orgId;
    private String loginUrl;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

}
