/*
 * A collection of Org items, using the shared value, context and count envelope.
 */
package com.valmeto.identity.service.model;

public class Orgs extends Objects<Org> {
}
