/*
 * Carries an agent's name, org id and password as plain bean fields for JSON binding;
 * AgentWithTokenRequest and Agent extend it, and so does AgentWithInfo through Agent.
 */
package com.valmeto.identity.service.model;

/**
 * Writable agent fields shared by the agent request and read types.
 */
public class AgentBase {
    private String name;
    private String orgId;
    /**
     * Inherited by the read type Agent as well as by the token request.
     */
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
