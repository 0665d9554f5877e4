/*
 * A collection of Group items, using the shared value, context and count envelope.
 */
package com.valmeto.identity.service.model;

public class Groups extends Objects<Group> {
}
