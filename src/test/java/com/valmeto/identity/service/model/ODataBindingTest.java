/*
 * Checks how Jackson writes the request models: each id list becomes a "<relation>@odata.bind"
 * array whose entries read Collection('id'). A null list is left out of the JSON entirely, while
 * an empty list is written as an empty array.
 */
package com.valmeto.identity.service.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ODataBindingTest {
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void requestsWriteIdListsAsODataBindingsAndLeaveNullListsOut() throws Exception {
        RoleRequest role = new RoleRequest();
        role.setName("auditor");
        role.setPrivilegeIds(Arrays.asList("p1", "p2"));
        // The whole string is compared, so the order of keys is fixed too: name comes first. p1
        // becomes "Privileges('p1')".
        assertEquals("{\"name\":\"auditor\",\"privileges@odata.bind\":[\"Privileges('p1')\",\"Privileges('p2')\"]}",
            mapper.writeValueAsString(role));

        UserRequest user = new UserRequest();
        user.setName("ann");
        user.setGroupIds(List.of("g1"));
        user.setRoleIds(List.of("r1"));
        JsonNode userJson = mapper.valueToTree(user);
        assertEquals("Groups('g1')", userJson.get("groups@odata.bind").get(0).asText());
        assertEquals("Roles('r1')", userJson.get("roles@odata.bind").get(0).asText());

        GroupRequest group = new GroupRequest();
        group.setName("staff");
        group.setUserIds(List.of("u1", "u2"));
        JsonNode groupJson = mapper.valueToTree(group);
        assertEquals("[\"Users('u1')\",\"Users('u2')\"]", groupJson.get("users@odata.bind").toString());
        // No role ids were set on the group, so the roles key is absent rather than null.
        assertEquals(false, groupJson.has("roles@odata.bind"));
        // An anonymous subclass with an initializer block sets an empty list in one expression; it
        // is written as [] and not omitted.
        assertEquals("[]", mapper.valueToTree(new RoleRequest() {{ setPrivilegeIds(List.of()); }})
            .get("privileges@odata.bind").toString());
    }
}
