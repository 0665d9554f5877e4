/*
 * A collection of PrivCategory items, using the shared value, context and count envelope.
 */
package com.valmeto.identity.service.model;

public class PrivCategories extends Objects<PrivCategory> {
}
