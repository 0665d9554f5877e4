/*
 * SAML identity provider configuration that adds the binding names for the single sign-on and
 * single logout services to the inherited fields.
 */
package com.valmeto.identity.service.model;

public class SAMLIdPConfig extends SAMLIdPConfigBase {
    /**
     * Stored as a free string; no value is checked or limited here.
     */
    private String ssoSvcBinding;
    private String sloSvcBinding;

    public String getSsoSvcBinding() {
        return ssoSvcBinding;
    }

    public void setSsoSvcBinding(String ssoSvcBinding) {
        this.ssoSvcBinding = ssoSvcBinding;
    }

    public String getSloSvcBinding() {
        return sloSvcBinding;
    }

    public void setSloSvcBinding(String sloSvcBinding) {
        this.sloSvcBinding = sloSvcBinding;
    }

}
