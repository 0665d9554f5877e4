/*
 * Drives the start of an authorization-code sign-on through IDSClientHelper, and checks its
 * construction. The first test loads signon-test.properties with the cookie prefix "app_" and lets
 * the helper redirect. It then reads the redirect's endpoint, response type, client id, scope,
 * redirect URI and an extra parameter, and checks that the state and nonce it sent equal the
 * cookies the helper set. The second test expects IDSClientException for a missing file, a missing
 * clientSecret or keystore, or an empty prefix.
 */
package com.valmeto.identity.openid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

class IDSClientHelperStartTest {

    @Test
    void authorizationRequestRedirectsWithTheStateAndNonceOfItsCookies() throws Exception {
        IDSClientHelper helper = new IDSClientHelper("app_", "signon-test.properties");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Extra properties arrive as additional query parameters; the space in "login now" is sent
        // encoded, so the test decodes it before comparing.
        Properties extra = new Properties();
        extra.setProperty("prompt", "login now");
        helper.handleAuthorizationRequest(new MockHttpServletRequest(), response, extra);

        UriComponents redirect = UriComponentsBuilder.fromUriString(response.getRedirectedUrl()).build();
        MultiValueMap<String, String> query = redirect.getQueryParams();
        assertEquals("http://localhost:1/ids/oauth2/authorize",
            redirect.getScheme() + "://" + redirect.getHost() + ":" + redirect.getPort() + redirect.getPath());
        assertEquals("code", query.getFirst("response_type"));
        assertEquals("test-app", query.getFirst("client_id"));
        String scope = URLDecoder.decode(query.getFirst("scope"), StandardCharsets.UTF_8);
        // The order of the scope values is not fixed, so both orders are accepted.
        assertTrue(scope.equals("openid profile") || scope.equals("profile openid"), scope);
        assertEquals("http://localhost:2/callback", URLDecoder.decode(query.getFirst("redirect_uri"), StandardCharsets.UTF_8));
        assertEquals("login now", URLDecoder.decode(query.getFirst("prompt"), StandardCharsets.UTF_8));
        // The cookie names are the prefix followed by random1 for the state and random2 for the
        // nonce.
        assertEquals(response.getCookie("app_random1").getValue(), query.getFirst("state"));
        assertEquals(response.getCookie("app_random2").getValue(), query.getFirst("nonce"));
    }

    @Test
    void missingFilePropertyOrKeystoreFailsConstruction() {
        assertThrows(IDSClientException.class, () -> new IDSClientHelper("app_", "no-such.properties"));
        IDSClientException noSecret = assertThrows(IDSClientException.class,
            () -> new IDSClientHelper("app_", "signon-no-secret.properties"));
        assertEquals("configuration property is missing: clientSecret", noSecret.getMessage());
        assertThrows(IDSClientException.class, () -> new IDSClientHelper("app_", "signon-no-keystore.properties"));
        // An empty cookie prefix is refused as well.
        assertThrows(IDSClientException.class, () -> new IDSClientHelper("", "signon-test.properties"));
    }
}
