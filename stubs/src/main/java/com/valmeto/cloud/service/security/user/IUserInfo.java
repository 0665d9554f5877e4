package com.valmeto.cloud.service.security.user;

/**
 * Stand-in for the maker's security library: the signed-in user of an IDS session.
 */
public interface IUserInfo {
    String getId();

    String getName();

    String getOrgId();

    String getSessionId();
}
