/*
 * Holds the SAML single sign-on settings on top of the identity provider fields:
 * auto-provisioning, signing and encryption switches, clock skew, and a logout page. It also names
 * the assertion attributes that carry user details, the roles attribute with its delimiter, role
 * mappings, and a default role and group. It only stores values. Nothing here validates, splits or
 * reads them, and other code decides what they mean.
 */
package com.valmeto.identity.service.model;

import java.util.List;

public class SAMLSSOConfigBase extends SAMLIdPConfigBase {
    /**
     * Each field is a wrapper or reference type and starts as null. The request subclass, which
     * omits nulls, can then send only the settings that were actually set, and a null flag stays
     * distinct from false.
     */
    private Boolean isAutoProvisionDisabled;
    private String logoutPageURL;
    /**
     * A boxed Integer, so "not set" (null) differs from a skew of 0; no range is enforced.
     */
    private Integer clockSkewInSeconds;
    /**
     * The getter and setter both keep the Is prefix, so the bean property is named
     * isNameIDEmailAddress. The auto-provision setter drops that prefix and names its property
     * autoProvisionDisabled.
     */
    private Boolean isNameIDEmailAddress;
    private Boolean signAuthRequest;
    private Boolean signAssertion;
    private Boolean signLogoutRequest;
    private Boolean encryptNameID;
    /**
     * Kept exactly as given; no parsing of email lists against this delimiter happens in this
     * class.
     */
    private String emailsDelimiter;
    // attributes
    private Boolean useFriendlyAttributeNames;
    /**
     * These fields hold attribute names as plain strings, and nothing here checks that an
     * assertion contains them.
     */
    private String firstNameAttribute;
    private String lastNameAttribute;
    private String titleAttribute;
    private String emailAddressAttribute;
    private String phoneAttribute;
    private String timeZoneAttribute;
    private String userRolesAttribute;
    /**
     * Paired with the roles attribute above by name only; this class never applies it.
     */
    private String rolesDelimiter;
    /**
     * May be null or empty; the list order is kept as given and duplicate role IDs are not
     * rejected.
     */
    private List<SAMLRoleMapping> roleMappings;
    /**
     * Both default IDs are plain strings, with no check that the role or group exists.
     */
    private String defaultRoleId;
    private String defaultGroupId;

    /**
     * A Boolean return, so callers must handle null as well as true and false before unboxing.
     */
    public Boolean isAutoProvisionDisabled() {
        return isAutoProvisionDisabled;
    }

    public void setAutoProvisionDisabled(Boolean isAutoProvisionDisabled) {
        this.isAutoProvisionDisabled = isAutoProvisionDisabled;
    }

    public void setIsNameIDEmailAddress(Boolean isNameIDEmailAddress) {
        this.isNameIDEmailAddress = isNameIDEmailAddress;
    }

    public Boolean getIsNameIDEmailAddress() {
        return isNameIDEmailAddress;
    }

    public String getLogoutPageURL() {
        return logoutPageURL;
    }

    public void setLogoutPageURL(String logoutPageURL) {
        this.logoutPageURL = logoutPageURL;
    }

    public Boolean isUseFriendlyAttributeNames() {
        return useFriendlyAttributeNames;
    }

    public void setUseFriendlyAttributeNames(Boolean useFriendlyAttributeNames) {
        this.useFriendlyAttributeNames = useFriendlyAttributeNames;
    }

    public Boolean isSignAuthRequest() {
        return signAuthRequest;
    }

    public void setSignAuthRequest(Boolean signAuthRequest) {
        this.signAuthRequest = signAuthRequest;
    }

    public Boolean isSignAssertion() {
        return signAssertion;
    }

    public void setSignAssertion(Boolean signAssertion) {
        this.signAssertion = signAssertion;
    }

    public Boolean isSignLogoutRequest() {
        return signLogoutRequest;
    }

    public void setSignLogoutRequest(Boolean signLogoutRequest) {
        this.signLogoutRequest = signLogoutRequest;
    }

    public Boolean isEncryptNameID() {
        return encryptNameID;
    }

    public void setEncryptNameID(Boolean encryptNameID) {
        this.encryptNameID = encryptNameID;
    }

    public String getFirstNameAttribute() {
        return firstNameAttribute;
    }

    public void setFirstNameAttribute(String firstNameAttribute) {
        this.firstNameAttribute = firstNameAttribute;
    }

    public String getLastNameAttribute() {
        return lastNameAttribute;
    }

    public void setLastNameAttribute(String lastNameAttribute) {
        this.lastNameAttribute = lastNameAttribute;
    }

    public String getTitleAttribute() {
        return titleAttribute;
    }

    public void setTitleAttribute(String titleAttribute) {
        this.titleAttribute = titleAttribute;
    }

    public String getEmailAddressAttribute() {
        return emailAddressAttribute;
    }

    public String getPhoneAttribute() {
        return phoneAttribute;
    }

    public void setPhoneAttribute(String phoneAttribute) {
        this.phoneAttribute = phoneAttribute;
    }

    public void setEmailAddressAttribute(String emailAddressAttribute) {
        this.emailAddressAttribute = emailAddressAttribute;
    }

    public String getTimeZoneAttribute() {
        return timeZoneAttribute;
    }

    public void setTimeZoneAttribute(String timeZoneAttribute) {
        this.timeZoneAttribute = timeZoneAttribute;
    }

    public String getUserRolesAttribute() {
        return userRolesAttribute;
    }

    public void setUserRolesAttribute(String userRolesAttribute) {
        this.userRolesAttribute = userRolesAttribute;
    }

    public String getEmailsDelimiter() {
        return emailsDelimiter;
    }

    public void setEmailsDelimiter(String emailsDelimiter) {
        this.emailsDelimiter = emailsDelimiter;
    }

    public String getRolesDelimiter() {
        return rolesDelimiter;
    }

    public void setRolesDelimiter(String rolesDelimiter) {
        this.rolesDelimiter = rolesDelimiter;
    }

    public Integer getClockSkewInSeconds() {
        return clockSkewInSeconds;
    }

    public void setClockSkewInSeconds(Integer clockSkewInSeconds) {
        this.clockSkewInSeconds = clockSkewInSeconds;
    }

    public String getDefaultRoleId() {
        return defaultRoleId;
    }

    public void setDefaultRoleId(String defaultRoleId) {
        this.defaultRoleId = defaultRoleId;
    }

    public String getDefaultGroupId() {
        return defaultGroupId;
    }

    public void setDefaultGroupId(String defaultGroupId) {
        this.defaultGroupId = defaultGroupId;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this
     * configuration.
     */
    public List<SAMLRoleMapping> getRoleMappings() {
        return roleMappings;
    }

    /**
     * Keeps the reference passed in, so the caller and this object share one list from then on.
     */
    public void setRoleMappings(List<SAMLRoleMapping> roleMappings) {
        this.roleMappings = roleMappings;
    }
}
