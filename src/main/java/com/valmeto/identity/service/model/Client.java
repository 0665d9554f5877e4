/*
 * A Client that adds nothing to the fields and accessors it inherits.
 */
package com.valmeto.identity.service.model;

public class Client extends ClientBase {
}
