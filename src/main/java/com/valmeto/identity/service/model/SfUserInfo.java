/*
 * Response bean pairing a user name with an org id, both plain strings with no checks when set.
 */
package com.valmeto.identity.service.model;

/**
 * The IDS user registered for a Salesforce session.
 */
public class SfUserInfo {
    /**
     * Holds a name, not an id.
     */
    private String userName;
    private String orgId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
