/*
 * Wraps the identity service's REST API in one client. Each public method builds a URL from one of
 * four base URLs fixed in the constructor, sends the request through the shared RestTemplate, and
 * returns either the decoded body or the whole ResponseEntity. Resource calls mostly go through
 * the generic createObject, getObject, updateObject and deleteObject family, which add OData-style
 * ('id') keys, $expand and $filter to the main base URL. Login and podlink calls instead post
 * JsonObject bodies built by hand. createHeaders turns a session id into a user or agent session
 * header, and each HttpStatusCodeException is rethrown as ICSServiceException carrying the status
 * and the ErrorInfo parsed by convert.
 */
package com.valmeto.identity.service.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmeto.cloud.errorutil.error.model.ErrorInfo;
import com.valmeto.cloud.errorutil.icsclient.ICSServiceException;
import com.valmeto.cloud.service.security.agent.IAgentInfo;
import com.valmeto.cloud.service.security.agent.impl.AgentInfoImpl;
import com.valmeto.cloud.service.security.user.IUserInfo;
import com.valmeto.cloud.service.security.user.impl.UserInfoImpl;
import com.valmeto.identity.openid.client.IDSClientException;
import com.valmeto.identity.service.model.Agent;
import com.valmeto.identity.service.model.AgentRequest;
import com.valmeto.identity.service.model.AgentWithInfo;
import com.valmeto.identity.service.model.AgentWithTokenRequest;
import com.valmeto.identity.service.model.Client;
import com.valmeto.identity.service.model.ClientRequest;
import com.valmeto.identity.service.model.Group;
import com.valmeto.identity.service.model.GroupRequest;
import com.valmeto.identity.service.model.Groups;
import com.valmeto.identity.service.model.OAuthClientConfig;
import com.valmeto.identity.service.model.OAuthServerConfig;
import com.valmeto.identity.service.model.Objects;
import com.valmeto.identity.service.model.Org;
import com.valmeto.identity.service.model.OrgAuthenticator;
import com.valmeto.identity.service.model.OrgRequest;
import com.valmeto.identity.service.model.OrgStatus;
import com.valmeto.identity.service.model.Orgs;
import com.valmeto.identity.service.model.PrivCategories;
import com.valmeto.identity.service.model.PrivCategory;
import com.valmeto.identity.service.model.PrivCategoryRequest;
import com.valmeto.identity.service.model.Privilege;
import com.valmeto.identity.service.model.PrivilegeRequest;
import com.valmeto.identity.service.model.Privileges;
import com.valmeto.identity.service.model.RegisterUser;
import com.valmeto.identity.service.model.RegisterUserRequest;
import com.valmeto.identity.service.model.ResetUserRequest;
import com.valmeto.identity.service.model.Role;
import com.valmeto.identity.service.model.RoleRequest;
import com.valmeto.identity.service.model.Roles;
import com.valmeto.identity.service.model.SAMLIdPConfig;
import com.valmeto.identity.service.model.SAMLMetadata;
import com.valmeto.identity.service.model.SAMLSSOConfig;
import com.valmeto.identity.service.model.SAMLSSOConfigRequest;
import com.valmeto.identity.service.model.SSOConfig;
import com.valmeto.identity.service.model.SSOConfigRequest;
import com.valmeto.identity.service.model.SessionInfo;
import com.valmeto.identity.service.model.SessionInfoRequest;
import com.valmeto.identity.service.model.SetCredentailsRequest;
import com.valmeto.identity.service.model.SfUserInfo;
import com.valmeto.identity.service.model.SuborgLinkRequest;
import com.valmeto.identity.service.model.SystemInfo;
import com.valmeto.identity.service.model.SystemInfoRequest;
import com.valmeto.identity.service.model.User;
import com.valmeto.identity.service.model.UserRequest;
import com.valmeto.identity.service.model.Users;
import com.valmeto.identity.service.model.VerifyToken;
import com.valmeto.identity.service.model.VerifyTokenRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/*
 * REST client to IDS.
 */
public class IDSClient {
    /**
     * Used for the multi-match warning in getObjectByFieldValue, the unreadable error body log in
     * convert, and the upload messages.
     */
    private Logger logger = LoggerFactory.getLogger(IDSClient.class);


    /**
     * Main base, <idsUrl>/api/v1. Only this base is prefixed by createObject, getObject,
     * getObjectsByOrgIdAndField, updateObject and deleteObject.
     */
    protected String url;
    /**
     * <idsUrl>/agent/api/v1, used by agent login, verification, ping and logout.
     */
    protected String agentUrl;
    /**
     * <idsUrl>/podlink/api/v1. Calls on this base pass complete URLs to the *Entity helpers,
     * because the generic *Object helpers only prefix url.
     */
    protected String podlinkUrl;
    /**
     * <idsUrl>/podlink/agent/api/v1. Only loginAgentInternal posts here.
     */
    protected String podlinkAgentUrl;
    /**
     * Set by createHeaders(sessionId, true) and by logoutAgent. The user-side methods send
     * SESSION_ID_HEADER instead, so the header name tells the service which kind of session it is.
     */
    public static final String AGENT_SESSION_ID_HEADER = "IDS-AGENT-SESSION-ID";
    public static final String SESSION_ID_HEADER = "IDS-SESSION-ID";
    /**
     * Sent only by logoutUser, and only when a client id is given.
     */
    public static final String CLIENT_ID_HEADER = "IDS-CLIENT-ID";
    /**
     * Every request in the class goes through this template. Error handling relies on it raising
     * HttpStatusCodeException for error statuses.
     */
    protected RestTemplate rest;
    protected static final String VERSION1 = "/api/v1";

    /**
     * Path segments appended to a base URL. A key follows as ('id'), for example /Users('u1'), and
     * org-scoped queries put /Orgs('o1') in front.
     */
    protected static final String ORGS_URL = "/Orgs";
    protected static final String USERS_URL = "/Users";
    protected static final String GROUPS_URL = "/Groups";
    protected static final String PRIVS_URL = "/Privileges";
    protected static final String ROLES_URL = "/Roles";
    protected static final String AGENTS_URL = "/Agents";
    protected static final String PRIV_CATEGORIES_URL = "/PrivCategories";
    protected static final String SAMLCONFIG_URL = "/SAMLConfig";
    protected static final String IDPCONFIG = "/IdPConfig";
    protected static final String SP_METADATA = "/SPMetadata";
    protected static final String ORG_SSO_CONFIG_URL = "/SSOConfigs";
    protected static final String ORG_AUTHENTICATORS_URL = "/Authenticators";
    protected static final String DB_MESSAGE_UPLOAD_URL = "/ResourceBundle/Upload";
    protected static final String SYSTEM_INFO_URL = "/SystemInfo";
    protected static final String ACCESS_CODE_VALIDATE_URL = "/AccessCodes/Validate";
    protected static final String CLIENTS_URL = "/Clients";
    protected static final String SERVER_CONFIG_URL = "/OAuthServerConfig";
    protected static final String CLIENT_CONFIG_URL = "/OAuthClientConfig";


    /**
     * $expand lists for single and collection reads: users bring groups and roles, groups bring
     * users and roles, and roles bring privileges. The *Exists checks ask for no expand, so their
     * lookups stay lighter.
     */
    protected final static String USER_EXPAND = "groups,roles";
    protected final static String GROUP_EXPAND = "users,roles";
    protected final static String ROLE_EXPAND = "privileges";
    /**
     * Used as JSON property names in the loginSf and registerSf bodies. getSfUserInfo uses the
     * first two as HTTP header names instead.
     */
    protected final static String SF_SESSION_ID = "sfSessionId";
    protected final static String SF_SERVER_URL = "sfServerUrl";
    protected final static String USER_VERIFICATION_CODE = "verificationCode";
    /**
     * Only convert uses this, to parse error bodies.
     */
    protected Gson gson = new Gson();


    public IDSClient(String idsUrl, RestTemplate restTemplate) {
        rest = restTemplate;
        // Lets the template write the MultiValueMap bodies of uploadTokenKeyPair and
        // uploadDBMessages. The converter is added to the caller's template itself, so every other
        // user of that template sees it too.
        FormHttpMessageConverter formHttpMessageConverter = new FormHttpMessageConverter();
        rest.getMessageConverters().add(formHttpMessageConverter);
        if (idsUrl.endsWith("/")) {
            idsUrl = idsUrl.substring(0, idsUrl.length() - 1);
        }

        this.url = idsUrl + VERSION1;
        this.agentUrl = idsUrl + "/agent" + VERSION1;
        this.podlinkUrl = idsUrl + "/podlink" + VERSION1;
        this.podlinkAgentUrl = idsUrl + "/podlink/agent" + VERSION1;
    }


    // ------------------- User Api ------------------------
    public IUserInfo login(String username, String password) {
        // Posts to the main /Login without the legacy header.
        return loginHelper(username, password, false);
    }

    /**
     * Does not go through loginHelper. It posts username, password and clientIP to podlinkUrl
     * /Login and marks the session with LEGACY-SESSION: true.
     */
    public IUserInfo legacyLogin(String username, String password, String clientIP) {
        return internalLoginHelper(username, password, clientIP, true);
    }

    /**
     * Headers are built here rather than by createHeaders, so no session header is sent, only the
     * JSON content type. The response body is decoded straight into UserInfoImpl.
     */
    protected IUserInfo loginHelper(String username, String password, boolean bSetLegacy) {
        JsonObject userLoginCred = new JsonObject();
        userLoginCred.addProperty("username", username);
        userLoginCred.addProperty("password", password);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        if (bSetLegacy) {
            // mark the session as legacy
            headers.add("LEGACY-SESSION", "true");
        }

        HttpEntity<String> entity = new HttpEntity<String>(userLoginCred.toString(), headers);

        ResponseEntity<UserInfoImpl> userInfo = null;
        try {
            // Only HttpStatusCodeException is translated. Connection failures and other
            // RestTemplate exceptions reach the caller unchanged, the same as in every other
            // method here.
            userInfo = rest.postForEntity(url + "/Login", entity, UserInfoImpl.class);
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }

        // getBody can be null if the service answers with an empty body.
        return userInfo.getBody();
    }

    public IUserInfo loginInternal(String username, String password, String clientIP) {
        return internalLoginHelper(username, password, clientIP, false);
    }

    /**
     * Same flow as loginHelper, but against podlinkUrl and with the caller's IP added to the body.
     */
    protected IUserInfo internalLoginHelper(String username, String password, String clientIP, boolean isLegacy) {
        JsonObject internalLoginCred = new JsonObject();
        internalLoginCred.addProperty("username", username);
        internalLoginCred.addProperty("password", password);
        internalLoginCred.addProperty("clientIP", clientIP);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        if (isLegacy) {
            // mark the session as legacy
            headers.add("LEGACY-SESSION", "true");
        }

        HttpEntity<String> entity = new HttpEntity<>(internalLoginCred.toString(), headers);

        ResponseEntity<UserInfoImpl> userInfo = null;
        try {
            userInfo = rest.postForEntity(podlinkUrl + "/Login", entity, UserInfoImpl.class);
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }

        return userInfo.getBody();
    }

    public IUserInfo loginAs(String impersonateUserId) {
        return loginAsHelper(impersonateUserId, true);
    }

    public IUserInfo loginAsWithName(String impersonateUsername) {
        return loginAsHelper(impersonateUsername, false);
    }

    /**
     * The flag decides which single property goes in the body: impersonateUserId for loginAs,
     * impersonateUsername for loginAsWithName. No session header is set here.
     */
    protected IUserInfo loginAsHelper(String impersonateInfo, boolean isImpersonateId) {
        JsonObject userLoginCred = new JsonObject();

        if (isImpersonateId) {
            userLoginCred.addProperty("impersonateUserId", impersonateInfo);
        } else {
            userLoginCred.addProperty("impersonateUsername", impersonateInfo);
        }

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<String> entity = new HttpEntity<String>(userLoginCred.toString(), headers);

        ResponseEntity<UserInfoImpl> userInfo = null;
        try {
            userInfo = rest.postForEntity(url + "/LoginAs", entity, UserInfoImpl.class);
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }

        return userInfo.getBody();
    }

    /**
     * With Void as the response type the returned value is null. Success is shown only by the call
     * not throwing.
     */
    public Void setCredentials(String sessionId, SetCredentailsRequest credentialRequest) {
        return createObject(sessionId, credentialRequest, "/Users/SetCredentials", Void.class);
    }

    /**
     * The body is read as raw text and parsed by UserInfoImpl.fromJsonString. A malformed body
     * gives IDSClientException with that text in the message. The inner exception is not a
     * HttpStatusCodeException, so it passes the outer catch untouched, while HTTP errors still
     * become ICSServiceException.
     */
    public IUserInfo getCurrentUserInfo(String sessionId) throws IDSClientException {
        HttpHeaders headers = createHeaders(sessionId);
        HttpEntity<String> entity = new HttpEntity<>(null, headers);
        String currentUserInfoUrl = url + "/CurrentUserInfo";
        try {
            ResponseEntity<String> currentUserInfoEntity = rest.exchange(currentUserInfoUrl, HttpMethod.GET, entity, String.class);
            String currentUserInfoString = currentUserInfoEntity.getBody();
            try {
                return UserInfoImpl.fromJsonString(currentUserInfoString);
            } catch (Exception e) {
                throw new IDSClientException("Invalid userInfo json from ids - {}" + currentUserInfoString, e);
            }
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }
    }

    /**
     * A null clientId means only the session header is sent.
     */
    public void logoutUser(String sessionId, String clientId) {
        String logoutUrl = url + "/Logout";
        logoutHelper(sessionId, clientId, logoutUrl);
    }

    /**
     * Uses the same helper as logoutUser, but against /LogoutAll and never with a client header.
     */
    public void logoutAllLegacy(String sessionId) {
        String logoutUrl = url + "/LogoutAll";
        logoutHelper(sessionId, null, logoutUrl);
    }

    /**
     * PUTs orgId and migrationId to podlinkUrl /LogoutOrg with no session header. It returns the
     * string form of the response status rather than a body.
     */
    public String logoutOrg(String orgId, String migrationId) {
        JsonObject orgLogout = new JsonObject();
        orgLogout.addProperty("orgId", orgId);
        orgLogout.addProperty("migrationId", migrationId);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        String logoutUrl = String.format("%s/LogoutOrg", podlinkUrl);
        HttpEntity<String> httpEntity = new HttpEntity<>(orgLogout.toString(), headers);

        try {
            ResponseEntity<Void> exchange = rest.exchange(logoutUrl, HttpMethod.PUT, httpEntity, Void.class);
            return exchange.getStatusCode().toString();
        } catch (HttpStatusCodeException ex) {
            ErrorInfo errorInfo = convert(ex);
            throw new ICSServiceException(errorInfo, ex.getStatusCode());
        }
    }

    /**
     * Builds its headers directly, so unlike createHeaders no content type is set. The POST
     * carries no body, and the location that postForLocation returns is ignored.
     */
    private void logoutHelper(String sessionId, String clientId, String logoutUrl) {
        HttpHeaders headers = new HttpHeaders();
        headers.add(SESSION_ID_HEADER, sessionId);

        if (clientId != null) {
            headers.add(CLIENT_ID_HEADER, clientId);
        }

        HttpEntity<String> entity = new HttpEntity<>(null, headers);
        try {
            rest.postForLocation(logoutUrl, entity);
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }
    }

    // ------------------- agents ------------------------

    @Deprecated
    public IAgentInfo loginAgent(String agentId, String password) {
        // Same request as verifyAgent, but sent to /Login under agentUrl.
        return agentIdentityHelper(agentId, password, "/Login");
    }

    public IAgentInfo verifyAgent(String agentId, String password) {
        return agentIdentityHelper(agentId, password, "/VerifyIdentity");
    }

    /**
     * relativeUrl chooses the endpoint under agentUrl, either /Login or /VerifyIdentity. The body
     * property for the id is spelled agentid in lower case.
     */
    protected IAgentInfo agentIdentityHelper(String agentId, String password, String relativeUrl) {
        JsonObject agentLoginCred = new JsonObject();
        agentLoginCred.addProperty("agentid", agentId);
        agentLoginCred.addProperty("password", password);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<String> entity = new HttpEntity<String>(agentLoginCred.toString(), headers);

        ResponseEntity<AgentInfoImpl> agentInfo = null;
        try {
            agentInfo = rest.postForEntity(agentUrl + relativeUrl, entity, AgentInfoImpl.class);
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }

        return agentInfo.getBody();
    }

    /**
     * Podlink variant of agent login. It adds clientIP to the body and posts to podlinkAgentUrl
     * instead of agentUrl.
     */
    public IAgentInfo loginAgentInternal(String agentId, String password, String clientIP) {
        JsonObject agentLoginCred = new JsonObject();
        agentLoginCred.addProperty("agentid", agentId);
        agentLoginCred.addProperty("password", password);
        agentLoginCred.addProperty("clientIP", clientIP);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<String> entity = new HttpEntity<>(agentLoginCred.toString(), headers);

        ResponseEntity<AgentInfoImpl> agentInfo = null;
        try {
            agentInfo = rest.postForEntity(podlinkAgentUrl + "/Login", entity, AgentInfoImpl.class);
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }

        return agentInfo.getBody();
    }

    /**
     * Pings agentUrl /Ping with the agent session header and parses the text body with
     * AgentInfoImpl.fromJsonString. A parse failure becomes IDSClientException, and an HTTP error
     * becomes ICSServiceException.
     */
    public IAgentInfo getCurrentAgentInfo(String sessionId) throws IDSClientException {
        // create temp headers to send agent based sessionID
        HttpHeaders headers = createHeaders(sessionId, true);
        HttpEntity<String> entity = new HttpEntity<>(null, headers);
        String agentInfoUrl = agentUrl + "/Ping";
        try {
            ResponseEntity<String> agentInfoEntity = rest.exchange(agentInfoUrl, HttpMethod.GET, entity, String.class);
            String agentInfoString = agentInfoEntity.getBody();
            try {
                return AgentInfoImpl.fromJsonString(agentInfoString);
            } catch (Exception e) {
                throw new IDSClientException("Invalid userInfo json from ids - " + agentInfoString);
            }
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }
    }

    /**
     * Agent counterpart of logoutHelper: it sends the agent session header, no content type and an
     * empty POST body.
     */
    public void logoutAgent(String sessionId) {

        String logoutUrl = agentUrl + "/Logout";
        HttpHeaders headers = new HttpHeaders();
        headers.add(AGENT_SESSION_ID_HEADER, sessionId);
        HttpEntity<String> entity = new HttpEntity<String>(null, headers);
        try {
            rest.postForLocation(logoutUrl, entity);
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }

    }

    /**
     * Goes through createObject, so the URL is url + /Agents and the session is sent as the user
     * header, not the agent one.
     */
    public Agent registerAgent(String sessionId, AgentRequest agentRequest) {
        return createObject(sessionId, agentRequest, AGENTS_URL, Agent.class);
    }

    public Agent getAgent(String sessionId, String agentId) {
        return getObject(sessionId, agentId, AGENTS_URL, null, Agent.class);
    }

    public boolean deleteAgent(String sessionId, String agentId) {
        return deleteObject(sessionId, agentId, AGENTS_URL);
    }

    /**
     * Passes a null session id, so createHeaders adds no session header to this POST on
     * /RegisterUser.
     */
    public RegisterUser registerUser(RegisterUserRequest registerReq) {
        return createObject(null, registerReq, "/RegisterUser", RegisterUser.class);
    }

    // ------------------- users ------------------------

    public User createUser(String sessionId, UserRequest userRequest) {
        return createObject(sessionId, userRequest, USERS_URL, User.class);
    }

    /**
     * Returns the whole ResponseEntity so callers can read the status and response headers. The
     * extra headers are added after the session header.
     */
    public ResponseEntity<User> createUser(String sessionId, UserRequest userRequest,
        Map<String, String> extraRequestHeaders) {
        String requestURI = url + USERS_URL;
        return createEntity(sessionId, userRequest, requestURI, User.class, extraRequestHeaders);
    }

    /**
     * For example, userId u1 requests url + "/Users('u1')?$expand=groups,roles".
     */
    public User getUser(String sessionId, String userId) {
        return getObject(sessionId, userId, USERS_URL, USER_EXPAND, User.class);
    }

    public User updateUser(String sessionId, String userId, UserRequest userRequest) {
        return updateObject(sessionId, userId, userRequest, USERS_URL, User.class);
    }

    public boolean deleteUser(String sessionId, String userId) {
        return deleteObject(sessionId, userId, USERS_URL);
    }

    /**
     * No values means no $filter, so every user of the org is returned.
     */
    public Users getUsers(String sessionId, String orgId) {
        return getObjectsByOrgIdAndField(sessionId, orgId, USERS_URL, USER_EXPAND, null, null, Users.class);
    }

    /**
     * Filters on id: ids [x, y] give "$filter=id eq 'x' or id eq 'y'", joined after the expand
     * with &.
     */
    public Users getUsersById(String sessionId, String orgId, Collection<String> userIds) {
        return getObjectsByOrgIdAndField(sessionId, orgId, USERS_URL, USER_EXPAND, userIds, "id", Users.class);
    }

    public Users getUsersByName(String sessionId, String orgId, Collection<String> userNames) {
        return getObjectsByOrgIdAndField(sessionId, orgId, USERS_URL, USER_EXPAND, userNames, "name", Users.class);
    }

    /**
     * The org is null, so the query is /Users?$expand=groups,roles&$filter=name eq '...' with no
     * /Orgs('...') prefix. If several users match, the first one is returned.
     */
    public User getUserByName(String sessionId, String userName) {
        return getObjectByName(sessionId, null, userName, USERS_URL, USER_EXPAND, User.class, Users.class);
    }

    /**
     * True when a name lookup scoped to the org finds at least one user.
     */
    public boolean userExists(String sessionId, String orgId, String userName) {
        return objectExists(sessionId, orgId, userName, USERS_URL, User.class, Users.class);
    }

    /**
     * Posts to podlinkUrl rather than url and hands back the bare ResponseEntity, since there is
     * no body.
     */
    public ResponseEntity<Void> disableUser(String sessionId, ResetUserRequest resetUserRequest) {
        String requestURI = podlinkUrl + USERS_URL + "/DisableUser";
        return createEntity(sessionId, resetUserRequest, requestURI, Void.class);
    }

    /**
     * Same request shape as disableUser, ending in /ResetUser instead.
     */
    public ResponseEntity<Void> resetUser(String sessionId, ResetUserRequest resetUserRequest) {
        String requestURI = podlinkUrl + USERS_URL + "/ResetUser";
        return createEntity(sessionId, resetUserRequest, requestURI, Void.class);
    }

    // ------------------- orgs ------------------------

    public Org createOrg(String sessionId, OrgRequest orgRequest) {
        return createObject(sessionId, orgRequest, ORGS_URL, Org.class);
    }

    /**
     * Org counterpart of the header-taking createUser overload, with the same ordering of session
     * and extra headers.
     */
    public ResponseEntity<Org> createOrg(String sessionId, OrgRequest orgRequest,
        Map<String, String> extraRequestHeaders) {
        String requestURI = url + ORGS_URL;
        return createEntity(sessionId, orgRequest, requestURI, Org.class, extraRequestHeaders);
    }

    public Org getOrg(String sessionId, String orgId) {
        return getObject(sessionId, orgId, ORGS_URL, null, Org.class);
    }

    public Org updateOrg(String sessionId, String orgId, OrgRequest orgRequest) {
        return updateObject(sessionId, orgId, orgRequest, ORGS_URL, Org.class);
    }

    public boolean deleteOrg(String sessionId, String orgId) {
        return deleteObject(sessionId, orgId, ORGS_URL);
    }

    /**
     * Org names are looked up with no org scope: /Orgs?$filter=name eq '...'.
     */
    public boolean orgExists(String sessionId, String orgName) {
        return objectExists(sessionId, null, orgName, ORGS_URL, Org.class, Orgs.class);
    }

    // ------------------- groups ------------------------

    public Group createGroup(String sessionId, GroupRequest groupRequest) {
        return createObject(sessionId, groupRequest, GROUPS_URL, Group.class);
    }

    public Group getGroup(String sessionId, String groupId) {
        // Expands users and roles, so one call returns the group with its members and roles.
        return getObject(sessionId, groupId, GROUPS_URL, GROUP_EXPAND, Group.class);
    }

    public Group updateGroup(String sessionId, String groupId, GroupRequest groupRequest) {
        return updateObject(sessionId, groupId, groupRequest, GROUPS_URL, Group.class);
    }

    public boolean deleteGroup(String sessionId, String groupId) {
        return deleteObject(sessionId, groupId, GROUPS_URL);
    }

    public Groups getGroups(String sessionId, String orgId) {
        return getObjectsByOrgIdAndField(sessionId, orgId, GROUPS_URL, GROUP_EXPAND, null, null, Groups.class);
    }

    /**
     * Each name becomes one "name eq '...'" term, and the terms are joined with or.
     */
    public Groups getGroupsByName(String sessionId, String orgId, Collection<String> groupNames) {
        return getObjectsByOrgIdAndField(sessionId, orgId, GROUPS_URL, GROUP_EXPAND, groupNames, "name", Groups.class);
    }

    public boolean groupExists(String sessionId, String orgId, String groupName) {
        return objectExists(sessionId, orgId, groupName, GROUPS_URL, Group.class, Groups.class);
    }

    /**
     * When the service returns several groups with this name, getObjectByFieldValue logs a warning
     * and picks the first.
     */
    public Group getGroupByName(String sessionId, String orgId, String groupName) {
        return getObjectByName(sessionId, orgId, groupName, GROUPS_URL, GROUP_EXPAND, Group.class, Groups.class);
    }

    // ------------------- roles ------------------------

    public Role createRole(String sessionId, RoleRequest roleRequest) {
        return createObject(sessionId, roleRequest, ROLES_URL, Role.class);
    }

    public Role getRole(String sessionId, String roleId) {
        // Expands privileges, so the role comes back with its privilege list.
        return getObject(sessionId, roleId, ROLES_URL, ROLE_EXPAND, Role.class);
    }

    public Role updateRole(String sessionId, String roleId, RoleRequest roleRequest) {
        return updateObject(sessionId, roleId, roleRequest, ROLES_URL, Role.class);
    }

    public boolean deleteRole(String sessionId, String roleId) {
        return deleteObject(sessionId, roleId, ROLES_URL);
    }

    public Roles getRoles(String sessionId, String orgId) {
        return getObjectsByOrgIdAndField(sessionId, orgId, ROLES_URL, ROLE_EXPAND, null, null, Roles.class);
    }

    public Roles getRolesByName(String sessionId, String orgId, Collection<String> roleNames) {
        return getObjectsByOrgIdAndField(sessionId, orgId, ROLES_URL, ROLE_EXPAND, roleNames, "name", Roles.class);
    }

    public boolean roleExists(String sessionId, String orgId, String roleName) {
        return objectExists(sessionId, orgId, roleName, ROLES_URL, Role.class, Roles.class);
    }

    public Role getRoleByName(String sessionId, String orgId, String roleName) {
        return getObjectByName(sessionId, orgId, roleName, ROLES_URL, ROLE_EXPAND, Role.class, Roles.class);
    }

    // ------------------- privileges ------------------------

    public Privilege createPrivilege(String sessionId, PrivilegeRequest inPriv) {
        return createObject(sessionId, inPriv, PRIVS_URL, Privilege.class);
    }

    public Privilege getPrivilege(String sessionId, String privId) {
        // Privileges have no expand list, so the URL is just /Privileges('id').
        return getObject(sessionId, privId, PRIVS_URL, null, Privilege.class);
    }

    public Privilege updatePrivilege(String sessionId, String privId, PrivilegeRequest inPriv) {
        return updateObject(sessionId, privId, inPriv, PRIVS_URL, Privilege.class);
    }

    public boolean deletePrivilege(String sessionId, String privId) {
        return deleteObject(sessionId, privId, PRIVS_URL);
    }

    /**
     * Posts the org id, SAML token and client IP to podlinkUrl /LoginSAML, with no session header.
     */
    public IUserInfo loginSAML(String orgId, String samlToken, String clientIP) {
        JsonObject samlLoginCred = new JsonObject();
        samlLoginCred.addProperty("orgId", orgId);
        samlLoginCred.addProperty("samlToken", samlToken);
        samlLoginCred.addProperty("clientIP", clientIP);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<String> entity = new HttpEntity<String>(samlLoginCred.toString(), headers);

        ResponseEntity<UserInfoImpl> userInfo = null;
        try {
            userInfo = rest.postForEntity(podlinkUrl + "/LoginSAML", entity, UserInfoImpl.class);
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }

        return userInfo.getBody();
    }

    /**
     * For example, orgId o1 requests podlinkUrl + "/Orgs('o1')/SAMLConfig/SPMetadata".
     */
    public SAMLMetadata getSAMLSPMetadata(String sessionId, String orgId) {
        String relativeUrl = getSAMLConfigRelativeUrl(orgId);
        relativeUrl += SP_METADATA;
        return getEntity(sessionId, podlinkUrl + relativeUrl, SAMLMetadata.class).getBody();
    }

    /**
     * Posts the metadata to podlinkUrl /SAMLConfig/IdPConfig with no org segment and returns the
     * IdP config decoded from the response.
     */
    public SAMLIdPConfig extractSAMLIdPConfig(String sessionId, SAMLMetadata idpMetadata) {
        String relativeUrl = SAMLCONFIG_URL + IDPCONFIG;
        return createEntity(sessionId, idpMetadata, podlinkUrl + relativeUrl, SAMLIdPConfig.class).getBody();
    }

    public SAMLSSOConfig getSAMLConfig(String sessionId, String orgId) {
        String relativeUrl = getSAMLConfigRelativeUrl(orgId);
        return getEntity(sessionId, podlinkUrl + relativeUrl, SAMLSSOConfig.class).getBody();
    }

    /**
     * A PUT serves for both creation and update of the org's SAML config.
     */
    public SAMLSSOConfig createOrUpdateSAMLConfig(String sessionId, String orgId, SAMLSSOConfigRequest inConfig) {
        String relativeUrl = getSAMLConfigRelativeUrl(orgId);
        return updateEntity(sessionId, inConfig, podlinkUrl + relativeUrl, SAMLSSOConfig.class).getBody();
    }

    /**
     * The result only records that the exchange returned a ResponseEntity. An HTTP error status is
     * thrown as ICSServiceException rather than turned into false.
     */
    public boolean deleteSAMLConfig(String sessionId, String orgId) {
        String relativeUrl = getSAMLConfigRelativeUrl(orgId);
        return deleteEntity(sessionId, podlinkUrl + relativeUrl, Void.class) != null;
    }

    /**
     * For example, o1 gives "/Orgs('o1')/SAMLConfig". The orgId is put into the key as it stands.
     */
    protected String getSAMLConfigRelativeUrl(String orgId) {
        return ORGS_URL + "('" + orgId + "')" + SAMLCONFIG_URL;
    }


    /**
     * All four values travel in the JSON body under the SF_SESSION_ID, SF_SERVER_URL and
     * USER_VERIFICATION_CODE names plus clientIP. No IDS session header is sent.
     */
    public IUserInfo loginSf(String sfSessionId, String sfServerUrl, String verificationCode, String clientIP) {
        JsonObject sfLoginCred = new JsonObject();
        sfLoginCred.addProperty(SF_SESSION_ID, sfSessionId);
        sfLoginCred.addProperty(SF_SERVER_URL, sfServerUrl);
        sfLoginCred.addProperty(USER_VERIFICATION_CODE, verificationCode);
        sfLoginCred.addProperty("clientIP", clientIP);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<String> entity = new HttpEntity<String>(sfLoginCred.toString(), headers);

        ResponseEntity<UserInfoImpl> userInfo = null;
        try {
            userInfo = rest.postForEntity(podlinkUrl + "/LoginSf", entity, UserInfoImpl.class);
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }

        return userInfo.getBody();
    }


    /**
     * Defaults noOrgProvision to false, so the NO_ORG_PRIVISION header is left off.
     */
    public IUserInfo registerSf(String sfSessionId, String sfServerUrl, boolean useExistingOrg) {
        return registerSf(sfSessionId, sfServerUrl, useExistingOrg, false);
    }

    /**
     * useExistingOrg goes into the body as a JSON boolean. noOrgProvision does not touch the body;
     * it only adds the header NO_ORG_PRIVISION with value 1.
     */
    public IUserInfo registerSf(String sfSessionId, String sfServerUrl, boolean useExistingOrg,
        boolean noOrgProvision) {
        JsonObject sfRegisterCred = new JsonObject();
        sfRegisterCred.addProperty(SF_SESSION_ID, sfSessionId);
        sfRegisterCred.addProperty(SF_SERVER_URL, sfServerUrl);
        sfRegisterCred.addProperty("useExistingOrg", useExistingOrg);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (noOrgProvision) {
            headers.add("NO_ORG_PRIVISION", "1");
        }

        HttpEntity<String> entity = new HttpEntity<String>(sfRegisterCred.toString(), headers);

        ResponseEntity<UserInfoImpl> userInfo = null;
        try {
            userInfo = rest.postForEntity(podlinkUrl + "/RegisterSf", entity, UserInfoImpl.class);
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }

        return userInfo.getBody();
    }


    /**
     * Posts the JWT and client IP to podlinkUrl /oauth2/Login/Azure, with no session header.
     */
    public IUserInfo loginAzure(String jwtToken, String clientIP) {
        JsonObject azureLoginCred = new JsonObject();
        azureLoginCred.addProperty("jwtToken", jwtToken);
        azureLoginCred.addProperty("clientIP", clientIP);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<String> entity = new HttpEntity<String>(azureLoginCred.toString(), headers);

        ResponseEntity<UserInfoImpl> userInfo = null;
        try {
            userInfo = rest.postForEntity(podlinkUrl + "/oauth2/Login/Azure", entity, UserInfoImpl.class);
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }

        return userInfo.getBody();
    }


    /**
     * The Sf credentials travel as request headers named sfSessionId and sfServerUrl rather than
     * in a body, and no IDS session header is sent.
     */
    public SfUserInfo getSfUserInfo(String sfSessionId, String sfServerUrl) {
        Map<String, String> extraRequestHeaders = new HashMap<>();
        extraRequestHeaders.put(SF_SESSION_ID, sfSessionId);
        extraRequestHeaders.put(SF_SERVER_URL, sfServerUrl);

        return getEntity(null, podlinkUrl + "/Users/SfUserInfo", SfUserInfo.class, extraRequestHeaders).getBody();
    }


    /**
     * Decodes a JSON array body into an array. For example, o1 requests podlinkUrl +
     * "/Orgs('o1')/Authenticators".
     */
    public OrgAuthenticator[] getOrgAuthenticators(String sessionId, String orgId) {
        String relativeUrl = ORGS_URL + "('" + orgId + "')" + ORG_AUTHENTICATORS_URL;
        return getEntity(sessionId, podlinkUrl + relativeUrl, OrgAuthenticator[].class).getBody();
    }

    /**
     * A null authenticator name gives the collection URL, so this lists all SSO configs of the
     * org.
     */
    public SSOConfig[] getOrgSSOConfigs(String sessionId, String orgId) {
        String relativeUrl = getOrgSSOConfigRelativeUrl(orgId, null);
        return getEntity(sessionId, podlinkUrl + relativeUrl, SSOConfig[].class).getBody();
    }

    public SSOConfig getOrgSSOConfig(String sessionId, String orgId, String authenticatorName) {
        String relativeUrl = getOrgSSOConfigRelativeUrl(orgId, authenticatorName);
        return getEntity(sessionId, podlinkUrl + relativeUrl, SSOConfig.class).getBody();
    }

    /**
     * Uses PUT on the per-authenticator URL for both create and update.
     */
    public SSOConfig createOrUpdateOrgSSOConfig(String sessionId, String orgId, String authenticatorName,
        SSOConfigRequest inConfig) {
        String relativeUrl = getOrgSSOConfigRelativeUrl(orgId, authenticatorName);
        return updateEntity(sessionId, inConfig, podlinkUrl + relativeUrl, SSOConfig.class).getBody();
    }

    public boolean deleteOrgSSOConfig(String sessionId, String orgId, String authenticatorName) {
        String relativeUrl = getOrgSSOConfigRelativeUrl(orgId, authenticatorName);
        return deleteEntity(sessionId, podlinkUrl + relativeUrl, Void.class) != null;
    }

    /**
     * For example, (o1, a1) gives "/Orgs('o1')/SSOConfigs/a1", while (o1, null) stops at
     * "/SSOConfigs". The name is appended as it stands.
     */
    protected String getOrgSSOConfigRelativeUrl(String orgId, String authenticatorName) {
        String relativeUrl = ORGS_URL + "('" + orgId + "')" + ORG_SSO_CONFIG_URL;
        if (authenticatorName != null) {
            relativeUrl += "/" + authenticatorName;
        }

        return relativeUrl;
    }

    // ------------------- privileges ------------------------

    public Privileges getPrivileges(String sessionId, String orgId) {
        // Privileges have no expand list, so this is a plain org-scoped collection read.
        return getObjectsByOrgIdAndField(sessionId, orgId, PRIVS_URL, null, null, null, Privileges.class);
    }

    public Privilege getPrivilegeByName(String sessionId, String orgId, String privName) {
        return getObjectByName(sessionId, orgId, privName, PRIVS_URL, null, Privilege.class, Privileges.class);
    }

    public Privileges getPrivilegesByName(String sessionId, String orgId, Collection<String> privNames) {
        return getObjectsByOrgIdAndField(sessionId, orgId, PRIVS_URL, null, privNames, "name", Privileges.class);
    }

    /**
     * Takes no org id, so the name is searched across /Privileges without an org prefix.
     */
    public boolean privilegeExists(String sessionId, String privName) {
        return objectExists(sessionId, null, privName, PRIVS_URL, Privilege.class, Privileges.class);
    }

    // ------------------- suborgs ------------------------

    @Deprecated
    public ResponseEntity<Org> createSuborg(String sessionId, String requestURI, OrgRequest orgRequest) {
        // Delegates with no extra headers.
        return createSuborg(sessionId, requestURI, orgRequest, null);
    }

    /**
     * All suborg methods take the complete request URI from the caller. No base URL is added here.
     */
    public ResponseEntity<Org> createSuborg(String sessionId, String requestURI, OrgRequest orgRequest,
        Map<String, String> extraRequestHeaders) {
        return createEntity(sessionId, orgRequest, requestURI, Org.class,
            extraRequestHeaders);
    }

    public ResponseEntity<Org> getSuborg(String sessionId, String requestURI) {
        return getEntity(sessionId, requestURI, Org.class);
    }

    /**
     * No IDS session header is sent; the caller's map supplies every header beyond the JSON
     * content type.
     */
    public ResponseEntity<Org> getSuborg(String requestURI, Map<String, String> headers) {
        return getEntity(null, requestURI, Org.class, headers);
    }

    /**
     * Returns the raw response text and leaves the parsing to the caller.
     */
    public ResponseEntity<String> getSuborgs(String sessionId, String requestURI) {
        return getEntity(sessionId, requestURI, String.class);
    }

    public ResponseEntity<String> getSuborgs(String requestURI, Map<String, String> headers) {
        return getEntity(null, requestURI, String.class, headers);
    }

    public ResponseEntity<Org> updateSuborg(String sessionId, String requestURI, OrgRequest orgRequest) {
        return updateEntity(sessionId, orgRequest, requestURI, Org.class);
    }

    public ResponseEntity<Org> deleteSuborg(String sessionId, String requestURI) {
        return deleteEntity(sessionId, requestURI, Org.class);
    }

    /**
     * Sends the new status with PUT and returns the status object the service echoes back.
     */
    public ResponseEntity<OrgStatus> changeSuborgStatus(String sessionId, String requestURI, OrgStatus request) {
        return updateEntity(sessionId, request, requestURI, OrgStatus.class);
    }

    public ResponseEntity<OrgStatus> getSuborgStatus(String sessionId, String requestURI) {
        return getEntity(sessionId, requestURI, OrgStatus.class);
    }

    /**
     * linkSuborg and unlinkSuborg differ only in the URI the caller passes; both POST the request
     * object.
     */
    public ResponseEntity<String> linkSuborg(String sessionId, String requestURI, SuborgLinkRequest linkRequest) {
        return createEntity(sessionId, linkRequest, requestURI, String.class);
    }

    public ResponseEntity<String> unlinkSuborg(String sessionId, String requestURI, SuborgLinkRequest unlinkRequest) {
        return createEntity(sessionId, unlinkRequest, requestURI, String.class);
    }

    // ------------------- Validate Session ------------------------

    public ResponseEntity<SessionInfo[]> validateSession(SessionInfoRequest sessionInfoRequest) {
        // Unauthenticated POST to podlinkUrl /ValidateSession. The array holds whatever
        // SessionInfo elements the service returns.
        return createEntity(null, sessionInfoRequest, podlinkUrl + "/ValidateSession", SessionInfo[].class);
    }

    // ------------------- agent install token / key pair ------------------------

    public String getAgentInstallToken(String sessionId) {
        // GET on podlinkUrl /AgentInstallToken that returns the body as plain text.
        return getEntity(sessionId, podlinkUrl + "/AgentInstallToken", String.class).getBody();
    }

    /**
     * Unauthenticated POST. The token in the request stands in for a session.
     */
    public ResponseEntity<VerifyToken> verifyAgentInstallToken(VerifyTokenRequest verifyTokenRequest) {
        return createEntity(null, verifyTokenRequest, podlinkUrl + "/VerifyAgentInstallToken", VerifyToken.class);
    }

    public ResponseEntity<AgentWithInfo> createAgentWithToken(AgentWithTokenRequest createAgentRequest) {
        return createEntity(null, createAgentRequest, podlinkUrl + "/AgentWithToken", AgentWithInfo.class);
    }

    /**
     * Works in two phases. First the whole file is read into memory and the stream is closed, so a
     * missing or unreadable file fails with IDSClientException before any network call. Then the
     * bytes and password are sent as one multipart POST to url /Token/KeyPair.
     */
    public ResponseEntity<String> uploadTokenKeyPair(String sessionId, String filePath, String password)
        throws IDSClientException {
        MultiValueMap<String, Object> uploadRequest = new LinkedMultiValueMap<String, Object>();
        try (InputStream stream = new FileInputStream(new File(filePath))) {
            // ByteArrayResource reports no filename of its own. Overriding getFilename makes the
            // form converter write this part as a file part, named with the full path that was
            // given.
            ByteArrayResource fileResource = new ByteArrayResource(IOUtils.toByteArray(stream)) {
                @Override
                public String getFilename() {
                    return filePath;
                }
            };
            uploadRequest.add("pkcs_file", fileResource);
            // The password goes as a plain text form field next to the file part.
            uploadRequest.add("pkcs_password", password);
        } catch (IOException e) {
            logger.warn("Could not read the pkcs file.");
            throw new IDSClientException("Could not read the pkcs file in IDS client", e);
        }

        try {
            HttpHeaders headers = this.createHeaders(sessionId);
            // Replaces the JSON content type that createHeaders set. The form converter adds the
            // multipart boundary when it writes the body.
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
            // Accepts either a JSON or a plain text reply, read into a String.
            headers
                .setAccept(Arrays.asList(MediaType.APPLICATION_JSON_UTF8, MediaType.TEXT_PLAIN));

            HttpEntity<MultiValueMap<String, Object>> uploadEntity =
                new HttpEntity<MultiValueMap<String, Object>>(uploadRequest, headers);
            return rest.postForEntity(url + "/Token/KeyPair", uploadEntity, String.class);
        } catch (HttpStatusCodeException e) {
            ErrorInfo errorInfo = convert(e);
            throw new ICSServiceException(errorInfo, e.getStatusCode());
        }
    }

    // ------------------- priv categories ------------------------

    public PrivCategory createPrivCategory(String sessionId, PrivCategoryRequest privCategoryRequest) {
        // Posts to url + /PrivCategories with the user session header.
        return createObject(sessionId, privCategoryRequest, PRIV_CATEGORIES_URL, PrivCategory.class);
    }

    // ------------------- clients ------------------------
    public Client createClient(String sessionId, ClientRequest clientResourceRequest) {
        return createObject(sessionId, clientResourceRequest, CLIENTS_URL, Client.class);
    }

    /**
     * The key is taken from the request's client id. If that is null, updateObject leaves out the
     * ('...') part and PUTs to /Clients itself.
     */
    public Client updateClient(String sessionId, ClientRequest clientResourceRequest) {
        return updateObject(sessionId, clientResourceRequest.getClientId(), clientResourceRequest, CLIENTS_URL, Client.class);
    }

    public boolean deleteClient(String sessionId, String clientId) {
        return deleteObject(sessionId, clientId, CLIENTS_URL);
    }

    public OAuthServerConfig createServerConfig(String sessionId, OAuthServerConfig serverConfig){
        return createObject(sessionId, serverConfig, SERVER_CONFIG_URL, OAuthServerConfig.class);
    }

    /**
     * The provider is the key, so the URL is /OAuthServerConfig('provider'). A null provider falls
     * back to the collection URL, as in updateClient.
     */
    public OAuthServerConfig updateServerConfig(String sessionId, OAuthServerConfig serverConfig){
        return updateObject(sessionId, serverConfig.getProvider(), serverConfig, SERVER_CONFIG_URL, OAuthServerConfig.class);
    }

    public boolean deleteServerConfig(String sessionId, String provider) {
        return deleteObject(sessionId, provider, SERVER_CONFIG_URL);
    }

    public OAuthClientConfig createClientConfig(String sessionId, OAuthClientConfig clientConfig){
        return createObject(sessionId, clientConfig, CLIENT_CONFIG_URL, OAuthClientConfig.class);
    }

    /**
     * Client config counterpart of updateServerConfig, keyed by provider under /OAuthClientConfig.
     */
    public OAuthClientConfig updateClientConfig(String sessionId, OAuthClientConfig clientConfig){
        return updateObject(sessionId, clientConfig.getProvider(), clientConfig, CLIENT_CONFIG_URL, OAuthClientConfig.class);
    }

    public boolean deleteClientConfig(String sessionId, String provider) {
        return deleteObject(sessionId, provider, CLIENT_CONFIG_URL);
    }

    public PrivCategory getPrivCategory(String sessionId, String privCategoryId) {
        return getObject(sessionId, privCategoryId, PRIV_CATEGORIES_URL, null, PrivCategory.class);
    }

    public PrivCategory updatePrivCategory(String sessionId, String privCategoryId, PrivCategoryRequest privCategoryRequest) {
        return updateObject(sessionId, privCategoryId, privCategoryRequest, PRIV_CATEGORIES_URL, PrivCategory.class);
    }
    public boolean deletePrivCategory(String sessionId, String privCategoryId) {
        return deleteObject(sessionId, privCategoryId, PRIV_CATEGORIES_URL);
    }

    public PrivCategories getAllPrivCategories(String sessionId) {
        // Scopes the collection read to the fixed org id literal instead of a caller's org. The
        // name and value lookups below use the same literal.
        return getObjectsByOrgIdAndField(sessionId, "52ZSTB0IDK6dXxaEQLUaQu", PRIV_CATEGORIES_URL, null, null, null, PrivCategories.class);
    }

    public PrivCategories getPrivCategories(String sessionId, String orgId) {
        // Unlike getAllPrivCategories, the org scope comes from the caller.
        return getObjectsByOrgIdAndField(sessionId, orgId, PRIV_CATEGORIES_URL, null, null, null, PrivCategories.class);
    }

    public PrivCategory getPrivCategoryByName(String sessionId, String privCategoryName) {
        return getObjectByName(sessionId, "52ZSTB0IDK6dXxaEQLUaQu", privCategoryName, PRIV_CATEGORIES_URL, null, PrivCategory.class, PrivCategories.class);
    }

    /**
     * Uses the int overload of objectExists, which builds an unquoted filter: value 5 gives
     * "$filter=value eq 5".
     */
    public boolean privCategoryExists(String sessionId, int value) {
        return objectExists(sessionId, "52ZSTB0IDK6dXxaEQLUaQu", "value", value, PRIV_CATEGORIES_URL, PrivCategory.class, PrivCategories.class);
    }

    public PrivCategory getPrivCategoryByValue(String sessionId, int value) {
        // An Integer value is not a String, so no URI variable is used and the number is written
        // straight into the filter.
        return getObjectByFieldValue(sessionId, "52ZSTB0IDK6dXxaEQLUaQu", "value", value, PRIV_CATEGORIES_URL, null, PrivCategory.class, PrivCategories.class);
    }

    public Client getClientByClientId(String sessionId, String clientId) {
        // The client id is the key: /Clients('clientId').
        return getObject(sessionId, clientId, CLIENTS_URL, null, Client.class);
    }

    public OAuthServerConfig getServerConfigByProvider(String sessionId, String provider) {
        return getObject(sessionId, provider, SERVER_CONFIG_URL, null, OAuthServerConfig.class);
    }

    public OAuthClientConfig getClientConfigByProvider(String sessionId, String provider) {
        return getObject(sessionId, provider, CLIENT_CONFIG_URL, null, OAuthClientConfig.class);
    }

    // upload the db messages from a classpath resource
    public void uploadDBMessages(String sessionId, String fileName) {
        // The classpath resource is not opened here. The template reads it while writing the
        // multipart body, so a missing file shows up from the postForEntity call, not as an
        // IDSClientException.
        MultiValueMap<String, Object> uploadRequest = new LinkedMultiValueMap<>();
        try {
            ClassPathResource fileResource = new ClassPathResource(fileName);
            uploadRequest.add("resource_file", fileResource);
            HttpHeaders headers = this.createHeaders(sessionId);
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);

            HttpEntity<MultiValueMap<String, Object>> uploadEntity =
                new HttpEntity<>(uploadRequest, headers);
            rest.postForEntity(url + DB_MESSAGE_UPLOAD_URL, uploadEntity, Void.class);

            // Reached only if the POST returned without throwing.
            logger.info("Finish upload file: {}", fileName);
        } catch (HttpStatusCodeException e) {
            ErrorInfo errorInfo = convert(e);
            throw new ICSServiceException(errorInfo, e.getStatusCode());
        }
    }

    public void validateAccessCode(String value) {
        // No session is sent, and the code travels as a header named value on a POST with no body.
        // Success is silent, and an HTTP error throws.
        HttpHeaders headers = this.createHeaders(null);
        headers.add("value", value);

        HttpEntity<Void> httpEntity = new HttpEntity<>(headers);
        try {
            rest.postForEntity(podlinkUrl + ACCESS_CODE_VALIDATE_URL, httpEntity, Void.class);
        } catch (HttpStatusCodeException e) {
            ErrorInfo errorInfo = convert(e);
            throw new ICSServiceException(errorInfo, e.getStatusCode());
        }
    }

    public SystemInfo getSystemInfo(String sessionId) {
        // A null objectId leaves the path as /SystemInfo with no key, so the resource is read as a
        // single object.
        return getObject(sessionId, null, SYSTEM_INFO_URL, null, SystemInfo.class);
    }

    public SystemInfo updateSystemInfo(String sessionId, SystemInfoRequest systemInfoRequest) {
        // Same keyless path as getSystemInfo, sent with PUT.
        return updateObject(sessionId, null, systemInfoRequest, SYSTEM_INFO_URL, SystemInfo.class);
    }

    // ------------------- Generic REST APIs ------------------------

    protected <RequestObject, ResponseObject> ResponseObject createObject(String sessionId,
        RequestObject reqObj, String apiUrl, Class<ResponseObject> responseClass) {
        // Joins the main base URL and apiUrl, then keeps only the body of the POST response.
        String urlStr = url + apiUrl;
        return createEntity(sessionId, reqObj, urlStr, responseClass).getBody();
    }

    protected <RequestObject, ResponseObject> ResponseEntity<ResponseObject> createEntity(String sessionId,
        RequestObject reqObj, String requestURI, Class<ResponseObject> responseClass,
        Map<String, String> extraRequestHeaders) {
        // The session header goes in first and the extra headers are appended after it.
        // HttpHeaders.add keeps earlier values, so an extra header with a name already present
        // gets a second value instead of replacing the first.
        HttpHeaders headers = createHeaders(sessionId);

        if (extraRequestHeaders != null) {
            extraRequestHeaders.forEach((k, v) -> headers.add(k, v));
        }

        // The request object is serialised by the template's converters according to the JSON
        // content type set in createHeaders.
        HttpEntity<RequestObject> httpEntity = new HttpEntity<RequestObject>(reqObj, headers);
        try {
            return rest.postForEntity(requestURI, httpEntity, responseClass);
        } catch (HttpStatusCodeException e) {
            ErrorInfo errorInfo = convert(e);
            throw new ICSServiceException(errorInfo, e.getStatusCode());
        }
    }

    protected <RequestObject, ResponseObject> ResponseEntity<ResponseObject> createEntity(String sessionId,
        RequestObject reqObj, String requestURI, Class<ResponseObject> responseClass) {
        // Delegates with no extra headers.
        return createEntity(sessionId, reqObj, requestURI, responseClass, null);
    }

    protected <T> T getObject(String sessionId, String objectId, String apiUrl, String expandFields,
        Class<T> classObject) {
        // For example, ("r1", "/Roles", "privileges") gives url +
        // "/Roles('r1')?$expand=privileges". A null id, or a null or empty expand, drops its part.
        // No URI variables are passed, unlike the collection query.
        String apiRelativeUrl = apiUrl;
        if (objectId != null) {
            apiRelativeUrl += "('" + objectId + "')";
        }

        if (expandFields != null && expandFields.length() > 0) {
            apiRelativeUrl += "?$expand=" + expandFields;
        }
        return getEntity(sessionId, url + apiRelativeUrl, classObject).getBody();
    }

    /**
     * Builds a collection query, with or without an org prefix, adding optional $expand and an
     * OR-joined $filter. Example: orgId "o1", USERS_URL, USER_EXPAND and names [a, b] give
     * "/Orgs('o1')/Users?$expand=groups,roles&$filter=name eq 'a' or name eq 'b'". A null or empty
     * values collection adds no filter, so every object in scope comes back. The orgId goes into
     * the path unescaped. Each String value goes to the RestTemplate as a URI variable, so it is
     * encoded as a value: "&", "#" and braces in a name stay part of the name.
     */
    protected <T> T getObjectsByOrgIdAndField(String sessionId, String orgId, String apiUrl,
        String expandFields, Collection values, String fieldName, Class<T> classObject) {
        // The URL is built as a template. String values go in as placeholders and are filled only
        // when getEntity expands it.
        StringBuffer apiRelativeUrl = new StringBuffer();
        // Holds one entry per String element, in the same order as the {fieldName} placeholders
        // appended below. The template fills placeholders by position, so a repeated {name} still
        // takes successive values.
        ArrayList<Object> uriVariables = new ArrayList<>();
        if (orgId != null) {
            apiRelativeUrl.append("/Orgs('" + orgId + "')");
        }
        apiRelativeUrl.append(apiUrl);

        // Records whether a query string has already started, which decides whether the filter is
        // joined with ? or &.
        boolean hasExpand = false;
        if (expandFields != null && expandFields.length() > 0) {
            apiRelativeUrl.append("?");
            apiRelativeUrl.append("$expand=");
            apiRelativeUrl.append(expandFields);
            hasExpand = true;
        }

        if (values != null && !values.isEmpty()) {
            if (!hasExpand) {
                apiRelativeUrl.append("?");
            } else {
                apiRelativeUrl.append("&");
            }

            apiRelativeUrl.append("$filter=");
            // The first term is written without a leading " or ".
            boolean bFirst = true;
            for (Object value : values) {
                if (!bFirst) {
                    apiRelativeUrl.append(" or ");
                }

                apiRelativeUrl.append(fieldName);
                apiRelativeUrl.append(" eq ");

                // String values are quoted around a placeholder. Any other type, such as Integer,
                // is written into the URL directly and unquoted.
                if (value instanceof String) {
                    apiRelativeUrl.append("'");
                    apiRelativeUrl.append("{" + fieldName + "}");
                    uriVariables.add(olingoSkipSpecialChars((String) value));
                    apiRelativeUrl.append("'");
                } else {
                    apiRelativeUrl.append(String.valueOf(value));
                }
                bFirst = false;
            }
        }

        // Passes no extra headers, followed by the collected values as positional URI variables.
        return getEntity(sessionId, url + apiRelativeUrl.toString(), classObject, null, uriVariables.toArray()).getBody();
    }

    /**
     * Shorthand for a lookup on the name field.
     */
    protected <S, T extends Objects<S>> S getObjectByName(String sessionId, String orgId, String fieldValue, String apiUrl,
        String expandFields, Class<S> singleClass, Class<T> collectionClass) {
        return getObjectByFieldValue(sessionId, orgId, "name", fieldValue, apiUrl, expandFields, singleClass,
            collectionClass);
    }

    /**
     * Wraps the single value in a one-element list and reuses the collection query. A null or
     * empty result gives null. More than one match is logged as a warning and the first match is
     * returned, so duplicates do not throw.
     */
    protected <S, T extends Objects<S>> S getObjectByFieldValue(String sessionId, String orgId, String fieldName, Object fieldValue, String apiUrl,
        String expandFields, Class<S> singleClass, Class<T> collectionClass) {
        ArrayList<Object> fieldValues = new ArrayList<>();
        fieldValues.add(fieldValue);
        T objects =
            getObjectsByOrgIdAndField(sessionId, orgId, apiUrl, expandFields, fieldValues, fieldName,
                collectionClass);
        if (objects == null || objects.getValues().length == 0) {
            return null;
        } else if (objects.getValues().length == 1) {
            return objects.getValues()[0];
        } else {
            logger.warn("More than 1 objects returned:" + objects.getValues().length);
            return objects.getValues()[0];
        }
    }

    /**
     * True exactly when the name lookup finds an object. The lookup asks for no $expand.
     */
    protected <S, T extends Objects<S>> boolean objectExists(String sessionId, String orgId,
        String objectName, String apiUrl, Class<S> singleClass, Class<T> collectionClass) {
        S object = getObjectByName(sessionId, orgId, objectName, apiUrl, null, singleClass, collectionClass);
        if (object != null) {
            return true;
        }

        return false;
    }

    /**
     * int counterpart that filters on any field with an unquoted number, for example "value eq 5".
     */
    protected <S, T extends Objects<S>> boolean objectExists(String sessionId, String orgId,
        String fieldName, int value, String apiUrl, Class<S> singleClass, Class<T> collectionClass) {
        S object = getObjectByFieldValue(sessionId, orgId, fieldName, value, apiUrl, null, singleClass, collectionClass);
        if (object != null) {
            return true;
        }

        return false;
    }

    protected <T> ResponseEntity<T> getEntity(String sessionId, String relativeURI,
        Class<T> classObject) {
        // Delegates with no extra headers and no URI variables.
        return getEntity(sessionId, relativeURI, classObject, null);
    }

    /**
     * Same header merge rule as createEntity. relativeURI is in fact a full URL here, because
     * callers prefix url or podlinkUrl themselves. The uriVariables fill its {...} placeholders in order.
     */
    protected <T> ResponseEntity<T> getEntity(String sessionId, String relativeURI, Class<T> classObject, Map<String, String> extraRequestHeaders, Object... uriVariables) {
        // Builds the user session header when a session id is given. Callers of the header-map
        // overloads pass null here and supply their own headers.
        HttpHeaders headers = createHeaders(sessionId);
        if (extraRequestHeaders != null) {
            extraRequestHeaders.forEach((k, v) -> headers.add(k, v));
        }

        HttpEntity<String> entity = new HttpEntity<>(null, headers);
        try {
            // The GET carries a null body, and the uriVariables fill any placeholders in the URL.
            return rest.exchange(relativeURI, HttpMethod.GET, entity, classObject, uriVariables);
        } catch (HttpStatusCodeException exc) {
            ErrorInfo errorInfo = convert(exc);
            throw new ICSServiceException(errorInfo, exc.getStatusCode());
        }
    }

    protected <RequestObject, ResponseObject> ResponseObject updateObject(String sessionId,
        String objId, RequestObject reqObj, String apiUrl, Class<ResponseObject> responseClass) {
        // For example, ("g1", group request, "/Groups") PUTs to url + "/Groups('g1')". A null
        // objId drops the key, which SystemInfo relies on.
        String requestURI = url + apiUrl;
        if (objId != null) {
            requestURI += "('" + objId + "')";
        }

        return updateEntity(sessionId, reqObj, requestURI, responseClass).getBody();
    }

    protected <RequestObject, ResponseObject> ResponseEntity<ResponseObject> updateEntity(String sessionId,
        RequestObject reqObj, String requestURI, Class<ResponseObject> responseClass) {
        // Sends only the headers from createHeaders; there is no variant of PUT that takes extra
        // headers.
        HttpHeaders headers = createHeaders(sessionId);
        HttpEntity<RequestObject> httpEntity =
            new HttpEntity<RequestObject>(reqObj, headers);
        try {
            return rest.exchange(requestURI, HttpMethod.PUT, httpEntity, responseClass);
        } catch (HttpStatusCodeException e) {
            ErrorInfo errorInfo = convert(e);
            throw new ICSServiceException(errorInfo, e.getStatusCode());
        }
    }

    protected boolean deleteObject(String sessionId, String objectId, String apiUrl) {
        // For example, ("g1", "/Groups") sends DELETE to url + "/Groups('g1')".
        String requestURI = url + apiUrl + "('" + objectId + "')";
        // The body is read as a String and discarded. The boolean only records that a
        // ResponseEntity came back.
        return deleteEntity(sessionId, requestURI, String.class) != null;
    }

    protected <ResponseObject> ResponseEntity<ResponseObject> deleteEntity(String sessionId,
        String requestURI, Class<ResponseObject> responseClass) {
        // A DELETE with a null body and only the session and content type headers.
        HttpHeaders headers = createHeaders(sessionId);
        HttpEntity<String> entity = new HttpEntity<String>(null, headers);
        try {
            return rest.exchange(requestURI, HttpMethod.DELETE, entity, responseClass);
        } catch (HttpStatusCodeException e) {
            ErrorInfo errorInfo = convert(e);
            throw new ICSServiceException(errorInfo, e.getStatusCode());
        }
    }

    protected ErrorInfo convert(HttpStatusCodeException ex) {
        // Stays null unless Gson parses the body.
        ErrorInfo errorInfo = null;
        try {
            // Gson gives null for an empty body, and a body that does not parse is logged and also
            // leaves null. In both cases ICSServiceException is built with a null ErrorInfo next
            // to the status.
            errorInfo = gson.fromJson(ex.getResponseBodyAsString(), ErrorInfo.class);
        } catch (Exception e) {
            logger.error("IDS not returning proper error json. Returned response - {}",
                ex.getResponseBodyAsString());
        }
        return errorInfo;
    }

    protected HttpHeaders createHeaders(String sessionId) {
        // User session header by default. Only getCurrentAgentInfo asks for the agent header.
        return createHeaders(sessionId, false);
    }

    protected HttpHeaders createHeaders(String sessionId, boolean isAgentSessionId) {
        HttpHeaders headers = new HttpHeaders();
        // A null session id adds no session header, which is how the unauthenticated calls avoid
        // sending one.
        if (sessionId != null) {
            if (isAgentSessionId) {
                headers.add(AGENT_SESSION_ID_HEADER, sessionId);
            } else {
                headers.add(SESSION_ID_HEADER, sessionId);
            }
        }

        // Always set to JSON UTF-8, even for requests without a body. The multipart uploads
        // overwrite it.
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        return headers;
    }

    /**
     * Escapes a string literal for an OData $filter by doubling its quotes: O'Brien becomes
     * O''Brien. The URL encoding is left to the RestTemplate, which encodes the result once as a URI
     * variable.
     */
    protected String olingoSkipSpecialChars(String input) {
        return input.replace("'", "''");
    }

}
