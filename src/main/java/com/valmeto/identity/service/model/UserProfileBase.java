package com.valmeto.identity.service.model;

/**
 * Base of the user profile types; no profile field is shared yet.
 */
public class UserProfileBase {
}
