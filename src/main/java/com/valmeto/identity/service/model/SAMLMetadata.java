package com.valmeto.identity.service.model;

/**
 * A SAML metadata XML document as a string.
 */
public class SAMLMetadata {
    /**
     * The whole XML text, unparsed; setting it checks nothing.
     */
    private String metadata;

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
