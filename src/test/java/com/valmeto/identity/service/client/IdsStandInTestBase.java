/*
 * Gives each test a new IdsStub, started with port 0 and reached through its reported base URL,
 * plus an IDSClient over Apache HttpComponents and an admin session id. Subclasses pass that
 * session id to client calls. stopIds ends the server after each test, so no orgs, users or
 * sessions carry over from one test to the next.
 */
package com.valmeto.identity.service.client;

import com.valmeto.identity.service.model.User;
import com.valmeto.identity.service.model.UserRequest;

import idsstub.IdsStub;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Starts a fresh IDS stand-in for each test and signs in as its admin through IDSClient.
 */
abstract class IdsStandInTestBase {
    static final String ADMIN = "admin";
    static final String ADMIN_PASSWORD = "Admin@123";

    IdsStub ids;
    IDSClient client;
    String admin;

    @BeforeEach
    void startIds() throws Exception {
        // accessCodes is called here, on the test instance, before the server starts, which lets a
        // subclass seed codes by overriding it.
        ids = new IdsStub(ADMIN, ADMIN_PASSWORD, accessCodes()).start(0);
        client = new IDSClient(ids.getBaseUrl(), new RestTemplate(new HttpComponentsClientHttpRequestFactory()));
        admin = client.login(ADMIN, ADMIN_PASSWORD).getSessionId();
    }

    Map<String, com.valmeto.identity.common.AccessCodeState> accessCodes() {
        return Map.of();
    }

    @AfterEach
    void stopIds() {
        ids.stop();
    }

    /**
     * Creates the user through the admin session in the given org; callers sign in later with the
     * same name.
     */
    User newUser(String name, String password, String orgId) {
        UserRequest request = new UserRequest();
        request.setName(name);
        request.setPassword(password);
        request.setOrgId(orgId);
        return client.createUser(admin, request);
    }
}
