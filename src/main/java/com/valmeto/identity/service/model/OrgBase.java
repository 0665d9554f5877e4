package com.valmeto.identity.service.model;

/**
 * Writable org fields shared by the org request and read types.
 */
public class OrgBase {
    /**
     * The only writable org field; Org adds the id.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
