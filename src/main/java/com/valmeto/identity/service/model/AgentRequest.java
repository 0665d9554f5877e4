/*
 * Request body for an agent, which omits null properties when serialized to JSON; one constructor
 * fills in the name and organization ID.
 */
package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AgentRequest extends AgentBase {
    public AgentRequest() {
    }

    public AgentRequest(String name, String orgId) {
        super.setName(name);
        super.setOrgId(orgId);
    }
}
