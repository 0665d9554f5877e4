/*
 * User profile request that uses the inherited fields unchanged.
 */
package com.valmeto.identity.service.model;

public class UserProfileRequest extends UserProfileBase {
}
