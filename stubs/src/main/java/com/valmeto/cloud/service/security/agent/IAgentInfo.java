package com.valmeto.cloud.service.security.agent;

/**
 * Stand-in for the maker's security library: the signed-in agent of an IDS session.
 */
public interface IAgentInfo {
    String getId();

    String getName();

    String getOrgId();

    String getSessionId();
}
