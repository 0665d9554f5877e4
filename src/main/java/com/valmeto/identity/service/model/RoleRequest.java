package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.valmeto.identity.service.serializer.PrivilegeIDCollectionSerializer;

import java.util.Collection;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class RoleRequest extends RoleBase {
    /**
     * Null by default, so with NON_NULL the whole privilege binding is dropped from the output
     * unless a collection is set.
     */
    private Collection<String> privilegeIds;

    @JsonProperty("privileges@odata.bind")
    @JsonSerialize(using = PrivilegeIDCollectionSerializer.class)
    public Collection<String> getPrivilegeIds() {
        return privilegeIds;
    }

    /**
     * Keeps the caller's collection reference, so later changes to that collection show up on
     * serialization.
     */
    public void setPrivilegeIds(Collection<String> privilegeIds) {
        this.privilegeIds = privilegeIds;
    }
}
