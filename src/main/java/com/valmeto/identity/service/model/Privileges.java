/*
 * A collection of Privilege items, using the shared value, context and count envelope.
 */
package com.valmeto.identity.service.model;

public class Privileges extends Objects<Privilege> {
}
