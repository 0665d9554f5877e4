package com.valmeto.identity.service.model;

/**
 * Read side of a privilege: the writable fields plus the id IDS gave it.
 */
public class Privilege extends PrivilegeBase {
    /**
     * Kept out of PrivilegeBase, so the writable fields hold no id.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
