/*
 * User profile as returned, adding a display name, an external authenticator switch, password
 * length and character-mix minimums, and an authenticator ID with its name and an alias to the
 * inherited profile fields. Null fields are left out of the JSON output. Every added field is a
 * wrapper or reference type, so each can be null.
 */
package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserProfile extends UserProfileBase {
    private String name;
    private Boolean useExternalAuthenticator;
    /**
     * Both password minimums are nullable Integers with no range check, so 0, negatives or null
     * all pass through as given.
     */
    private Integer minPasswordLength;
    private Integer minPasswordCharMix;

    /**
     * A numeric authenticator, kept apart from its display name below. Nothing ties the two
     * together, so they can disagree.
     */
    private Integer authenticator;
    private String authenticatorName;
    private String aliasName;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getUseExternalAuthenticator() {
        return this.useExternalAuthenticator;
    }

    public void setUseExternalAuthenticator(Boolean useExternalAuthenticator) {
        this.useExternalAuthenticator = useExternalAuthenticator;
    }

    public Integer getMinPasswordLength() {
        return this.minPasswordLength;
    }

    public void setMinPasswordLength(Integer minPasswordLength) {
        this.minPasswordLength = minPasswordLength;
    }

    public Integer getMinPasswordCharMix() {
        return this.minPasswordCharMix;
    }

    public void setMinPasswordCharMix(Integer minPasswordCharMix) {
        this.minPasswordCharMix = minPasswordCharMix;
    }

    public Integer getAuthenticator() {
        return authenticator;
    }

    public void setAuthenticator(Integer authenticator) {
        this.authenticator = authenticator;
    }

    public String getAuthenticatorName() {
        return authenticatorName;
    }

    public void setAuthenticatorName(String authenticatorName) {
        this.authenticatorName = authenticatorName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }
}
