package com.valmeto.cloud.service.security.user.impl;

import com.google.gson.Gson;
import com.valmeto.cloud.service.security.user.IUserInfo;

/**
 * Stand-in for the maker's security library: the signed-in user as IDS sends it in JSON.
 */
public class UserInfoImpl implements IUserInfo {
    private String id;
    private String name;
    private String orgId;
    private String sessionId;

    /**
     * Parses with Gson, which throws JsonParseException on a body that isn't JSON.
     */
    public static UserInfoImpl fromJsonString(String json) {
        return new Gson().fromJson(json, UserInfoImpl.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
