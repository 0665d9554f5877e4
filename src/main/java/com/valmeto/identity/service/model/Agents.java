/*
 * A collection of Agent items, using the shared value, context and count envelope.
 */
package com.valmeto.identity.service.model;

public class Agents extends Objects<Agent> {
}
