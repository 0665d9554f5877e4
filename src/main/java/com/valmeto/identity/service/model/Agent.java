package com.valmeto.identity.service.model;

/**
 * Read side of an agent: the writable fields plus the id IDS gave it.
 */
public class Agent extends AgentBase {
    /**
     * Kept out of AgentBase, so AgentWithTokenRequest, which extends AgentBase, carries no id.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
