package com.valmeto.identity.service.model;

/**
 * Read side of a role: the id IDS gave it, and its privileges when they are expanded.
 */
public class Role extends RoleBase {
    private String id;
    /**
     * Null when the response carried no privileges, so check before iterating.
     */
    private Privilege[] privileges;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Privilege[] getPrivileges() {
        return privileges;
    }

    public void setPrivileges(Privilege[] privileges) {
        this.privileges = privileges;
    }
}
