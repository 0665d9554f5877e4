package com.valmeto.identity.service.model;

/**
 * Read side of a privilege category: the writable fields plus the id IDS gave it.
 */
public class PrivCategory extends PrivCategoryBase {
    /**
     * Kept out of PrivCategoryBase, so the writable fields hold no id.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
