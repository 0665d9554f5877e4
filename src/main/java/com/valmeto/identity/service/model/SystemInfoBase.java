/*
 * Holds a feature version number and a UI version string.
 */
package com.valmeto.identity.service.model;

public class SystemInfoBase {
    /**
     * A boxed Float, so it can be null, and it carries float rounding, for example when a value
     * like 2.1 is stored.
     */
    private Float featureVersion;
    private String UIVersion;

    public Float getFeatureVersion() {
        return featureVersion;
    }

    public void setFeatureVersion(Float featureVersion) {
        this.featureVersion = featureVersion;
    }

    public String getUIVersion() {
        return UIVersion;
    }

    public void setUIVersion(String uIVersion) {
        UIVersion = uIVersion;
    }
}
