/*
 * Links one role ID to SAML role names. The names are kept as a single string, and nothing here
 * splits or checks them.
 */
package com.valmeto.identity.service.model;

public class SAMLRoleMapping {
    private String roleId;
    private String samlRoleNames;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getSamlRoleNames() {
        return samlRoleNames;
    }

    public void setSamlRoleNames(String samlRoleNames) {
        this.samlRoleNames = samlRoleNames;
    }
}
