/*
 * Plain bean of an identity provider's issuer, two service URLs and signing certificate, all kept
 * as strings with no parsing or checks when set.
 */
package com.valmeto.identity.service.model;

/**
 * The identity provider settings read from its SAML metadata.
 */
public class SAMLIdPConfigBase {
    private String issuer;
    private String ssoSvcUrl;
    private String sloSvcUrl;
    /**
     * Stored as given text; nothing here decodes or validates the certificate.
     */
    private String signingCertificate;

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getSsoSvcUrl() {
        return ssoSvcUrl;
    }

    public void setSsoSvcUrl(String ssoSvcUrl) {
        this.ssoSvcUrl = ssoSvcUrl;
    }

    public String getSloSvcUrl() {
        return sloSvcUrl;
    }

    public void setSloSvcUrl(String sloSvcUrl) {
        this.sloSvcUrl = sloSvcUrl;
    }

    public String getSigningCertificate() {
        return signingCertificate;
    }

    public void setSigningCertificate(String signingCertificate) {
        this.signingCertificate = signingCertificate;
    }
}
