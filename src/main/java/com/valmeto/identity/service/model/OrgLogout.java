/*
 * Holds the organization ID and migration ID that go with an organization logout. Both are plain
 * strings with no checks.
 */
package com.valmeto.identity.service.model;

public class OrgLogout {
    private String orgId;
    private String migrationId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getMigrationId() {
        return migrationId;
    }

    public void setMigrationId(String migrationId) {
        this.migrationId = migrationId;
    }
}
