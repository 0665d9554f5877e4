/*
 * Exercises the IDSClient create, read, update, delete and lookup calls for users, orgs, groups,
 * roles, privileges, privilege categories, OAuth clients, OAuth provider configs and system info,
 * using the inherited client and admin session. The helpers newOrg, newRole and newGroup build a
 * request and create the object with the admin session, so tests can link objects by id. Each test
 * checks name lookups, existence checks, list counts and renames, and confirms that a deleted
 * object is gone, either by an ICSServiceException or by a null result.
 */
package com.valmeto.identity.service.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.cloud.errorutil.icsclient.ICSServiceException;
import com.valmeto.cloud.service.security.user.IUserInfo;
import com.valmeto.identity.common.IDSVersion;
import com.valmeto.identity.service.model.Client;
import com.valmeto.identity.service.model.ClientRequest;
import com.valmeto.identity.service.model.Group;
import com.valmeto.identity.service.model.GroupRequest;
import com.valmeto.identity.service.model.OAuthClientConfig;
import com.valmeto.identity.service.model.OAuthServerConfig;
import com.valmeto.identity.service.model.Org;
import com.valmeto.identity.service.model.OrgRequest;
import com.valmeto.identity.service.model.PrivCategory;
import com.valmeto.identity.service.model.PrivCategoryRequest;
import com.valmeto.identity.service.model.Privilege;
import com.valmeto.identity.service.model.PrivilegeRequest;
import com.valmeto.identity.service.model.Role;
import com.valmeto.identity.service.model.RoleRequest;
import com.valmeto.identity.service.model.SystemInfoRequest;
import com.valmeto.identity.service.model.User;
import com.valmeto.identity.service.model.UserRequest;

import idsstub.IdsStub;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/** Jobs 4, 6 to 10, 19, 20 and 24: the objects IDS keeps. */
class IDSClientDirectoryTest extends IdsStandInTestBase {

    private String newOrg(String name) {
        OrgRequest request = new OrgRequest();
        request.setName(name);
        // Only the id is returned, because callers link users, roles and groups to the org by id.
        return client.createOrg(admin, request).getId();
    }

    private Role newRole(String name, String orgId, List<String> privilegeIds) {
        RoleRequest request = new RoleRequest();
        request.setName(name);
        request.setOrgId(orgId);
        request.setPrivilegeIds(privilegeIds);
        // A null privilegeIds list is accepted and creates a role without privileges, as the users
        // and groups tests do.
        return client.createRole(admin, request);
    }

    private Group newGroup(String name, String orgId, List<String> userIds, List<String> roleIds) {
        GroupRequest request = new GroupRequest();
        request.setName(name);
        request.setOrgId(orgId);
        request.setUserIds(userIds);
        request.setRoleIds(roleIds);
        // Null user and role lists are accepted and create an empty group.
        return client.createGroup(admin, request);
    }

    @Test
    void users() {
        String orgId = newOrg("Acme");
        Group group = newGroup("staff", orgId, null, null);
        Role role = newRole("clerk", orgId, null);
        UserRequest request = new UserRequest();
        // The apostrophe and space check that lookup by name still finds this user.
        request.setName("O'Hara Jones");
        request.setPassword("pw");
        request.setOrgId(orgId);
        request.setGroupIds(List.of(group.getId()));
        request.setRoleIds(List.of(role.getId()));
        User created = client.createUser(admin, request);
        // The overload that takes extra headers returns the whole ResponseEntity, so both the
        // status and the body can be checked.
        ResponseEntity<User> other = client.createUser(admin, userRequest("gina", orgId), Map.of("X-Trace", "1"));
        assertEquals(HttpStatus.OK, other.getStatusCode());

        User read = client.getUser(admin, created.getId());
        // The groups and roles on the read user come from the groupIds and roleIds given at
        // creation.
        assertEquals("staff", read.getGroups()[0].getName());
        assertEquals(role.getId(), read.getRoles()[0].getId());
        assertEquals(created.getId(), client.getUserByName(admin, "O'Hara Jones").getId());
        assertTrue(client.userExists(admin, orgId, "O'Hara Jones"));
        assertFalse(client.userExists(admin, orgId, "nobody"));
        // Lookup by name gives null for an unknown user, while reading a deleted user by id
        // throws, as shown below.
        assertNull(client.getUserByName(admin, "nobody"));
        assertEquals(2, client.getUsers(admin, orgId).getValues().length);
        // Lookup by a list of names counts only the names that exist: "gina" matches and "nobody"
        // does not, giving 1.
        assertEquals(1, client.getUsersByName(admin, orgId, List.of("gina", "nobody")).getValues().length);
        // Here the count is read from getOdataCount rather than from the array length.
        assertEquals(2, client.getUsersById(admin, orgId, List.of(created.getId(), other.getBody().getId())).getOdataCount());

        // The update request has a null orgId, yet the user keeps its org, so null fields leave
        // stored values unchanged.
        client.updateUser(admin, created.getId(), userRequest("Hara", null));
        assertEquals("Hara", client.getUser(admin, created.getId()).getName());
        assertEquals(orgId, client.getUser(admin, created.getId()).getOrgId());
        assertTrue(client.deleteUser(admin, created.getId()));
        assertThrows(ICSServiceException.class, () -> client.getUser(admin, created.getId()));
        // A second user named gina in the same org is refused with 409 Conflict.
        ICSServiceException taken = assertThrows(ICSServiceException.class, () -> client.createUser(admin, userRequest("gina", orgId)));
        assertEquals(HttpStatus.CONFLICT, taken.getStatus());
    }

    private UserRequest userRequest(String name, String orgId) {
        UserRequest request = new UserRequest();
        request.setName(name);
        request.setOrgId(orgId);
        request.setPassword("pw");
        return request;
    }

    @Test
    void orgs() {
        OrgRequest request = new OrgRequest();
        request.setName("Globex");
        Org org = client.createOrg(admin, request);
        request.setName("Initech");
        // The same request object is reused after the rename, so each create sends the name it
        // holds at that moment.
        String second = client.createOrg(admin, request, Map.of()).getBody().getId();
        assertEquals("Globex", client.getOrg(admin, org.getId()).getName());
        assertTrue(client.orgExists(admin, "Initech"));

        request.setName("Globex Corp");
        assertEquals("Globex Corp", client.updateOrg(admin, org.getId(), request).getName());
        // After a rename, the old name no longer counts as existing.
        assertFalse(client.orgExists(admin, "Globex"));

        newUser("hank", "pw", second);
        IUserInfo hank = client.login("hank", "pw");
        // logoutOrg takes an org id and a reason string but no admin session, and it ends the
        // sessions of that org's users, such as hank's.
        client.logoutOrg(second, "migration-1");
        assertThrows(ICSServiceException.class, () -> client.getCurrentUserInfo(hank.getSessionId()));

        assertTrue(client.deleteOrg(admin, org.getId()));
        assertFalse(client.orgExists(admin, "Globex Corp"));
    }

    @Test
    void groups() {
        String orgId = newOrg("Acme");
        User ivy = newUser("ivy", "pw", orgId);
        Role role = newRole("clerk", orgId, null);
        Group group = newGroup("team a", orgId, List.of(ivy.getId()), List.of(role.getId()));

        Group read = client.getGroup(admin, group.getId());
        assertEquals("ivy", read.getUsers()[0].getName());
        assertEquals("clerk", read.getRoles()[0].getName());
        assertEquals(group.getId(), client.getGroupByName(admin, orgId, "team a").getId());
        assertTrue(client.groupExists(admin, orgId, "team a"));
        assertEquals(1, client.getGroups(admin, orgId).getValues().length);

        GroupRequest rename = new GroupRequest();
        // A non-ASCII name checks that lookup by name still works after an update that sets only
        // the name.
        rename.setName("équipe b");
        client.updateGroup(admin, group.getId(), rename);
        assertEquals(1, client.getGroupsByName(admin, orgId, List.of("équipe b")).getValues().length);
        assertTrue(client.deleteGroup(admin, group.getId()));
        assertFalse(client.groupExists(admin, orgId, "équipe b"));
    }

    @Test
    void roles() {
        String orgId = newOrg("Acme");
        PrivilegeRequest privilege = new PrivilegeRequest();
        privilege.setName("view.report");
        privilege.setOrgId(orgId);
        Privilege view = client.createPrivilege(admin, privilege);
        // The role is created holding the new privilege, which is read back through getPrivileges.
        Role role = newRole("viewer", orgId, List.of(view.getId()));

        assertEquals("view.report", client.getRole(admin, role.getId()).getPrivileges()[0].getName());
        assertEquals(role.getId(), client.getRoleByName(admin, orgId, "viewer").getId());
        assertTrue(client.roleExists(admin, orgId, "viewer"));
        assertEquals(1, client.getRoles(admin, orgId).getValues().length);

        RoleRequest rename = new RoleRequest();
        rename.setName("reader");
        assertEquals("reader", client.updateRole(admin, role.getId(), rename).getName());
        // Only the new name "reader" matches; the old name "viewer" finds nothing, so the count is
        // 1.
        assertEquals(1, client.getRolesByName(admin, orgId, List.of("reader", "viewer")).getValues().length);
        assertTrue(client.deleteRole(admin, role.getId()));
        assertNull(client.getRoleByName(admin, orgId, "reader"));
    }

    @Test
    void privileges() {
        String orgId = newOrg("Acme");
        PrivilegeRequest request = new PrivilegeRequest();
        request.setName("run.job");
        request.setOrgId(orgId);
        Privilege privilege = client.createPrivilege(admin, request);

        assertEquals("run.job", client.getPrivilege(admin, privilege.getId()).getName());
        assertEquals(privilege.getId(), client.getPrivilegeByName(admin, orgId, "run.job").getId());
        // privilegeExists takes no org id, unlike the org-scoped lookup by name.
        assertTrue(client.privilegeExists(admin, "run.job"));
        assertEquals(1, client.getPrivileges(admin, orgId).getValues().length);

        request.setName("run.jobs");
        client.updatePrivilege(admin, privilege.getId(), request);
        assertEquals(1, client.getPrivilegesByName(admin, orgId, List.of("run.jobs")).getValues().length);
        // &, # and braces have meaning in URLs and URI templates, yet the privilege must still be
        // found by its literal name.
        request.setName("run & stop #{2}");
        client.updatePrivilege(admin, privilege.getId(), request);
        assertEquals(privilege.getId(), client.getPrivilegeByName(admin, orgId, "run & stop #{2}").getId());
        assertTrue(client.deletePrivilege(admin, privilege.getId()));
        assertFalse(client.privilegeExists(admin, "run.jobs"));
    }

    @Test
    void privilegeCategories() {
        PrivCategoryRequest request = new PrivCategoryRequest();
        request.setName("Reports");
        // The category is found later both by name and by this value 77; value 78 has no category.
        request.setValue(77);
        PrivCategory category = client.createPrivCategory(admin, request);

        assertEquals("Reports", client.getPrivCategory(admin, category.getId()).getName());
        assertEquals(category.getId(), client.getPrivCategoryByName(admin, "Reports").getId());
        assertEquals(category.getId(), client.getPrivCategoryByValue(admin, 77).getId());
        assertTrue(client.privCategoryExists(admin, 77));
        assertFalse(client.privCategoryExists(admin, 78));
        assertEquals(1, client.getAllPrivCategories(admin).getValues().length);
        // The category was created without an org, yet listing by the system org id finds the same
        // single entry that getAllPrivCategories returns.
        assertEquals(1, client.getPrivCategories(admin, IdsStub.SYSTEM_ORG_ID).getValues().length);

        PrivCategoryRequest rename = new PrivCategoryRequest();
        rename.setName("Reporting");
        client.updatePrivCategory(admin, category.getId(), rename);
        // A rename that sets only the name keeps the value 77.
        assertEquals(77, client.getPrivCategoryByName(admin, "Reporting").getValue());
        assertTrue(client.deletePrivCategory(admin, category.getId()));
        assertNull(client.getPrivCategoryByValue(admin, 77));
    }

    @Test
    void oauthClients() {
        ClientRequest request = new ClientRequest();
        request.setClientId("portal");
        request.setClientSecret("s1");
        request.setRedirectUri("http://localhost:1/callback");
        // OAuth clients are keyed by clientId: update, read and delete all address "portal" rather
        // than a generated id.
        Client created = client.createClient(admin, request);
        assertEquals("portal", created.getClientId());

        request.setClientSecret("s2");
        // updateClient takes no id argument and locates the client by the clientId in the request.
        client.updateClient(admin, request);
        assertEquals("s2", client.getClientByClientId(admin, "portal").getClientSecret());
        assertTrue(client.deleteClient(admin, "portal"));
        assertThrows(ICSServiceException.class, () -> client.getClientByClientId(admin, "portal"));
    }

    @Test
    void oauthProviderConfigs() {
        OAuthServerConfig server = new OAuthServerConfig();
        server.setProvider("Azure");
        server.setIssuer("https://issuer.one");
        // Provider configs are keyed by provider name, so each update sends the whole config and
        // reads look it up by "Azure".
        client.createServerConfig(admin, server);
        server.setIssuer("https://issuer.two");
        client.updateServerConfig(admin, server);
        assertEquals("https://issuer.two", client.getServerConfigByProvider(admin, "Azure").getIssuer());
        assertTrue(client.deleteServerConfig(admin, "Azure"));
        assertThrows(ICSServiceException.class, () -> client.getServerConfigByProvider(admin, "Azure"));

        OAuthClientConfig config = new OAuthClientConfig();
        config.setProvider("Azure");
        config.setClientId("c1");
        client.createClientConfig(admin, config);
        // Creating a second client config for a provider that already has one gives 409 Conflict.
        assertEquals(HttpStatus.CONFLICT,
            assertThrows(ICSServiceException.class, () -> client.createClientConfig(admin, config)).getStatus());
        config.setClientId("c2");
        client.updateClientConfig(admin, config);
        assertEquals("c2", client.getClientConfigByProvider(admin, "Azure").getClientId());
        assertTrue(client.deleteClientConfig(admin, "Azure"));
        assertThrows(ICSServiceException.class, () -> client.getClientConfigByProvider(admin, "Azure"));
    }

    @Test
    void systemInfo() {
        // The feature version equals IDSVersion.CURRENT_VERSION both before and after the UI
        // version is set, so updateSystemInfo changes only the UI version.
        assertEquals(IDSVersion.CURRENT_VERSION, client.getSystemInfo(admin).getFeatureVersion());
        SystemInfoRequest request = new SystemInfoRequest();
        request.setUIVersion("7.1");
        client.updateSystemInfo(admin, request);
        assertEquals("7.1", client.getSystemInfo(admin).getUIVersion());
        assertEquals(IDSVersion.CURRENT_VERSION, client.getSystemInfo(admin).getFeatureVersion());
    }
}
