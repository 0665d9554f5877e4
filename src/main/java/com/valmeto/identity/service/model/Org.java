package com.valmeto.identity.service.model;

/**
 * Read side of an org: the writable fields plus the id IDS gave it.
 */
public class Org extends OrgBase {
    /**
     * Kept out of OrgBase, so the shared writable fields hold no id.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
