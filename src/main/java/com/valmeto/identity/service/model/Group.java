package com.valmeto.identity.service.model;

/**
 * Read side of a group: the id IDS gave it, and its users and roles when they are expanded.
 */
public class Group extends GroupBase {
    private String id;
    /**
     * Both arrays stay null when not expanded, so check for null before iterating them.
     */
    private User[] users;
    private Role[] roles;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User[] getUsers() {
        return users;
    }

    public void setUsers(User[] users) {
        this.users = users;
    }

    public Role[] getRoles() {
        return roles;
    }

    public void setRoles(Role[] roles) {
        this.roles = roles;
    }
}
