/*
 * Request body for writing a user: UserBase's name and org id, a password, and the ids of groups
 * and roles to bind, each id collection written under an OData bind property by its own
 * serializer.
 */
package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.valmeto.identity.service.serializer.GroupIDCollectionSerializer;
import com.valmeto.identity.service.serializer.RoleIDCollectionSerializer;

import java.util.Collection;

/**
 * Null fields are omitted, so leaving groupIds or roleIds null sends no binding for them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserRequest extends UserBase {
    /**
     * Only the request type has this field; the read type User has no password.
     */
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private Collection<String> groupIds;

    @JsonProperty("groups@odata.bind")
    @JsonSerialize(using = GroupIDCollectionSerializer.class)
    public Collection<String> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(Collection<String> groupIds) {
        this.groupIds = groupIds;
    }

    private Collection<String> roleIds;

    /**
     * Uses RoleIDCollectionSerializer, as GroupRequest does, so role bindings are written the same
     * way for users and groups.
     */
    @JsonProperty("roles@odata.bind")
    @JsonSerialize(using = RoleIDCollectionSerializer.class)
    public Collection<String> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(Collection<String> roleIds) {
        this.roleIds = roleIds;
    }
}
