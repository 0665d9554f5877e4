/*
 * A Client request that uses the inherited fields and accessors unchanged.
 */
package com.valmeto.identity.service.model;

public class ClientRequest extends ClientBase {
}
