/*
 * A collection of User items, using the shared value, context and count envelope.
 */
package com.valmeto.identity.service.model;

public class Users extends Objects<User> {
}
