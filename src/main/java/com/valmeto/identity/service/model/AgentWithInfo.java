package com.valmeto.identity.service.model;

/**
 * The agent that IDS created from an install token.
 */
public class AgentWithInfo extends Agent {
}
