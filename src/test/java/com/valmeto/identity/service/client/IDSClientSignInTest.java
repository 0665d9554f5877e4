/*
 * Covers the IDSClient sign-in paths for users and agents: three forms of password login, session
 * checks and logouts, impersonation, self-registration, credential change, disable and reset,
 * agent logins and the agent registry, and single-use agent install tokens. Each test creates what
 * it needs with the inherited client and admin session and then signs in. It checks either that
 * the new session works with getCurrentUserInfo or getCurrentAgentInfo, or that a refused call
 * throws ICSServiceException with the expected status.
 */
package com.valmeto.identity.service.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.cloud.errorutil.icsclient.ICSServiceException;
import com.valmeto.cloud.service.security.agent.IAgentInfo;
import com.valmeto.cloud.service.security.user.IUserInfo;
import com.valmeto.identity.service.model.Agent;
import com.valmeto.identity.service.model.AgentRequest;
import com.valmeto.identity.service.model.AgentWithInfo;
import com.valmeto.identity.service.model.AgentWithTokenRequest;
import com.valmeto.identity.service.model.RegisterUser;
import com.valmeto.identity.service.model.RegisterUserRequest;
import com.valmeto.identity.service.model.ResetUserRequest;
import com.valmeto.identity.service.model.SessionInfo;
import com.valmeto.identity.service.model.SessionInfoRequest;
import com.valmeto.identity.service.model.SetCredentailsRequest;
import com.valmeto.identity.service.model.User;
import com.valmeto.identity.service.model.VerifyToken;
import com.valmeto.identity.service.model.VerifyTokenRequest;

import idsstub.IdsStub;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/** Jobs 1, 2, 3, 5, 11, 12 and 13: signing in users and agents. */
class IDSClientSignInTest extends IdsStandInTestBase {

    @Test
    void passwordSignInAndSessions() throws Exception {
        newUser("carol", "pw1", IdsStub.SYSTEM_ORG_ID);
        IUserInfo plain = client.login("carol", "pw1");
        // legacyLogin and loginInternal also take a client address; all three calls return
        // sessions for the same user.
        IUserInfo legacy = client.legacyLogin("carol", "pw1", "127.0.0.1");
        IUserInfo internal = client.loginInternal("carol", "pw1", "127.0.0.1");
        assertEquals("carol", client.getCurrentUserInfo(internal.getSessionId()).getName());

        SessionInfoRequest check = new SessionInfoRequest();
        // A valid session id and an unknown one go in a single request, and the answers come back
        // in the same order.
        check.setSessionIds(List.of(plain.getSessionId(), "no-such-session"));
        SessionInfo[] infos = client.validateSession(check).getBody();
        assertTrue(infos[0].getValid());
        assertNotNull(infos[0].getExpiryTime());
        assertFalse(infos[1].getValid());

        // A null client id is accepted here.
        client.logoutUser(plain.getSessionId(), null);
        ICSServiceException ended = assertThrows(ICSServiceException.class,
            () -> client.getCurrentUserInfo(plain.getSessionId()));
        // An ended session gives 401, and the IDS message is carried in the error info.
        assertEquals(HttpStatus.UNAUTHORIZED, ended.getStatus());
        assertEquals("No valid IDS session", ended.getErrorInfo().getError().getMessage());

        // logoutAllLegacy, given one of carol's sessions, also ends her other sessions, while the
        // admin session stays valid.
        client.logoutAllLegacy(legacy.getSessionId());
        assertThrows(ICSServiceException.class, () -> client.getCurrentUserInfo(internal.getSessionId()));
        assertNotNull(client.getCurrentUserInfo(admin));
    }

    @Test
    void wrongPasswordGivesIdsMessage() {
        ICSServiceException wrong = assertThrows(ICSServiceException.class, () -> client.login(ADMIN, "nope"));
        assertEquals(HttpStatus.UNAUTHORIZED, wrong.getStatus());
        assertEquals("Invalid username or password", wrong.getErrorInfo().getError().getMessage());
    }

    @Test
    void impersonationNeedsTheCallersSession() {
        User dave = newUser("dave", "pw", IdsStub.SYSTEM_ORG_ID);
        RestTemplate withSession = new RestTemplate(new HttpComponentsClientHttpRequestFactory());
        // loginAs takes no session argument, so this interceptor adds the admin session id header
        // to every request.
        withSession.getInterceptors().add((request, body, execution) -> {
            request.getHeaders().add(IDSClient.SESSION_ID_HEADER, admin);
            return execution.execute(request, body);
        });
        IDSClient asAdmin = new IDSClient(ids.getBaseUrl(), withSession);

        IUserInfo byId = asAdmin.loginAs(dave.getId());
        assertEquals("dave", byId.getName());
        assertNotNull(byId.getSessionId());
        assertEquals(dave.getId(), asAdmin.loginAsWithName("dave").getId());
        // The plain client sends no session header, so the same impersonation is refused.
        assertThrows(ICSServiceException.class, () -> client.loginAs(dave.getId()));
    }

    @Test
    void selfRegistrationAndNewCredentials() {
        RegisterUserRequest request = new RegisterUserRequest();
        request.setName("erin");
        request.setPassword("first");
        // Registration creates an org with this name along with the user and returns both ids.
        request.setOrgName("Erin's shop");
        RegisterUser registered = client.registerUser(request);

        IUserInfo erin = client.login("erin", "first");
        assertEquals(registered.getUserId(), erin.getId());
        assertEquals(registered.getOrgId(), erin.getOrgId());
        assertEquals("Erin's shop", client.getOrg(admin, registered.getOrgId()).getName());

        SetCredentailsRequest credentials = new SetCredentailsRequest();
        credentials.setPassword("second");
        // setCredentials changes the password of the session's own user, so erin's old password
        // stops working.
        client.setCredentials(erin.getSessionId(), credentials);
        assertThrows(ICSServiceException.class, () -> client.login("erin", "first"));
        assertEquals("erin", client.login("erin", "second").getName());
    }

    @Test
    void disabledUserCannotSignInUntilReset() {
        User frank = newUser("frank", "pw", IdsStub.SYSTEM_ORG_ID);
        ResetUserRequest request = new ResetUserRequest();
        request.setUserId(frank.getId());

        // After disableUser, login fails until resetUser enables the user again with the same
        // password.
        assertEquals(HttpStatus.OK, client.disableUser(admin, request).getStatusCode());
        assertThrows(ICSServiceException.class, () -> client.login("frank", "pw"));
        client.resetUser(admin, request);
        assertEquals(frank.getId(), client.login("frank", "pw").getId());
    }

    private Agent newAgent() {
        // Each agent is registered in the system org with a password, which the agent logins below
        // use.
        AgentRequest request = new AgentRequest("agent-1", IdsStub.SYSTEM_ORG_ID);
        request.setPassword("agent-pw");
        return client.registerAgent(admin, request);
    }

    @Test
    void agentSignIn() throws Exception {
        Agent agent = newAgent();
        IAgentInfo session = client.loginAgent(agent.getId(), "agent-pw");
        IAgentInfo internal = client.loginAgentInternal(agent.getId(), "agent-pw", "127.0.0.1");
        // verifyAgent checks the id and password and returns the agent; a wrong password throws,
        // as shown below.
        assertEquals("agent-1", client.verifyAgent(agent.getId(), "agent-pw").getName());
        assertEquals(agent.getId(), client.getCurrentAgentInfo(session.getSessionId()).getId());

        // Logging out one agent session leaves the session from the internal login valid.
        client.logoutAgent(session.getSessionId());
        assertThrows(ICSServiceException.class, () -> client.getCurrentAgentInfo(session.getSessionId()));
        assertEquals(IdsStub.SYSTEM_ORG_ID, client.getCurrentAgentInfo(internal.getSessionId()).getOrgId());
        assertThrows(ICSServiceException.class, () -> client.verifyAgent(agent.getId(), "wrong"));
        // a user session is not an agent session
        assertThrows(ICSServiceException.class, () -> client.getCurrentAgentInfo(admin));
    }

    @Test
    void agentRegistry() {
        Agent agent = newAgent();
        Agent read = client.getAgent(admin, agent.getId());
        assertEquals("agent-1", read.getName());
        // The stored password is not returned when the agent is read.
        assertNull(read.getPassword());
        assertTrue(client.deleteAgent(admin, agent.getId()));
        ICSServiceException gone = assertThrows(ICSServiceException.class, () -> client.getAgent(admin, agent.getId()));
        // After delete, reading the agent gives 404 Not Found.
        assertEquals(HttpStatus.NOT_FOUND, gone.getStatus());
    }

    @Test
    void agentInstallTokenServesOnce() {
        // The token is fetched with the admin session, and verification shows it is bound to the
        // system org.
        String token = client.getAgentInstallToken(admin);
        VerifyTokenRequest verify = new VerifyTokenRequest();
        verify.setToken(token);
        VerifyToken verified = client.verifyAgentInstallToken(verify).getBody();
        assertTrue(verified.getValid());
        assertEquals(IdsStub.SYSTEM_ORG_ID, verified.getOrgId());

        AgentWithTokenRequest request = new AgentWithTokenRequest();
        request.setName("installed");
        request.setPassword("pw");
        request.setToken(token);
        // createAgentWithToken takes no session; the token alone places the new agent in the
        // token's org, and the agent can then log in.
        AgentWithInfo agent = client.createAgentWithToken(request).getBody();
        assertEquals(IdsStub.SYSTEM_ORG_ID, agent.getOrgId());
        assertNotNull(client.loginAgent(agent.getId(), "pw").getSessionId());

        // Creating the agent uses up the token: it now verifies as invalid, and a second create
        // with it is refused.
        assertFalse(client.verifyAgentInstallToken(verify).getBody().getValid());
        assertThrows(ICSServiceException.class, () -> client.createAgentWithToken(request));
    }
}
