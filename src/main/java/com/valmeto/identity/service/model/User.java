package com.valmeto.identity.service.model;

/**
 * Read side of a user: the id IDS gave it, and its groups and roles when they are expanded.
 */
public class User extends UserBase {
    private String id;
    /**
     * Null unless expanded, so null does not mean the user has no groups or roles.
     */
    private Group[] groups;
    private Role[] roles;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        this.groups = groups;
    }

    public Role[] getRoles() {
        return roles;
    }

    public void setRoles(Role[] roles) {
        this.roles = roles;
    }
}
