/*
 * Request body for writing a group: GroupBase's name and org id, plus the ids of users and roles
 * to bind, each collection written under an OData bind property by its own serializer.
 */
package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.valmeto.identity.service.serializer.RoleIDCollectionSerializer;
import com.valmeto.identity.service.serializer.UserIDCollectionSerializer;

import java.util.Collection;

/**
 * Null fields are omitted, so leaving userIds or roleIds null sends no binding for them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GroupRequest extends GroupBase {
    private Collection<String> userIds;

    @JsonProperty("users@odata.bind")
    @JsonSerialize(using = UserIDCollectionSerializer.class)
    public Collection<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(Collection<String> userIds) {
        this.userIds = userIds;
    }

    private Collection<String> roleIds;

    @JsonProperty("roles@odata.bind")
    @JsonSerialize(using = RoleIDCollectionSerializer.class)
    public Collection<String> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(Collection<String> roleIds) {
        this.roleIds = roleIds;
    }
}
