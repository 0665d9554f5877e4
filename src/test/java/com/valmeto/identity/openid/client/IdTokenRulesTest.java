/*
 * Checks that the helper's authorization-code callback refuses any ID token that breaks one of its
 * rules. Before each test a JDK HttpServer on a free port acts as the token endpoint, and the
 * helper's server configuration is pointed at it. The endpoint answers with whatever token the
 * test last stored in idToken. A sign-on is started to get its cookies, nonce and state. Each bad
 * callback must then throw IDSClientException with status 400 and a particular message.
 */
package com.valmeto.identity.openid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.util.UriComponentsBuilder;

/** The id-token rules of the sign-on callback, with tokens from a token endpoint of the test's own. */
class IdTokenRulesTest {
    /**
     * This is the issuer the helper accepts; only the wrong-issuer case overrides it.
     */
    private static final String ISSUER = "http://localhost:1/ids";

    private HttpServer tokenEndpoint;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile; refused
     * sets it before each callback.
     */
    private volatile String idToken;
    private IDSClientHelper helper;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the token
        // endpoint URI.
        tokenEndpoint = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        tokenEndpoint.createContext("/token", exchange -> {
            byte[] body = ("{\"access_token\":\"a\",\"id_token\":\"" + idToken + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        tokenEndpoint.start();
        helper = new IDSClientHelper("t_", "signon-test.properties");
        helper.getServerConfiguration().setTokenEndpointUri(
            "http://localhost:" + tokenEndpoint.getAddress().getPort() + "/token");
    }

    @AfterEach
    void stop() {
        tokenEndpoint.stop(0);
    }

    private static RSAKey idsKey() throws Exception {
        // Tokens signed with the first key of this JWKS pass the signature check, so each case
        // fails only on the rule it breaks.
        try (InputStream in = IdTokenRulesTest.class.getClassLoader().getResourceAsStream("ids-stub-signing.jwks")) {
            return JWKSet.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getKeys().get(0).toRSAKey();
        }
    }

    private static String sign(JWTClaimsSet claims, RSAKey key) throws Exception {
        // The key id goes in the header so the verifier can pick the matching key; the otherKey
        // case reuses that id so it reaches the signature check.
        SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(key.getKeyID()).build(), claims);
        jwt.sign(new RSASSASigner(key));
        return jwt.serialize();
    }

    private static JWTClaimsSet.Builder claims(String nonce) {
        Date now = new Date();
        // Claims are valid for five minutes (300,000 ms) and carry the expected issuer and
        // audience; each case overrides one claim.
        return new JWTClaimsSet.Builder().issuer(ISSUER).audience("test-app").subject("lee").claim("nonce", nonce)
            .claim("session", "s1").issueTime(now).expirationTime(new Date(now.getTime() + 300_000));
    }

    /** Starts a sign-on: the cookies it set, and the nonce and state it sent. */
    private Object[] startSignOn() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        helper.handleAuthorizationRequest(new MockHttpServletRequest(), response);
        var query = UriComponentsBuilder.fromUriString(response.getRedirectedUrl()).build().getQueryParams();
        // Index 0 holds the Cookie array, 1 the nonce and 2 the state.
        return new Object[] { response.getCookies(), query.getFirst("nonce"), query.getFirst("state") };
    }

    /**
     * Sends a callback with the sign-on's cookies, the given state and a fixed code while the
     * endpoint serves token. It asserts that the helper throws and sets status 400, then returns
     * the exception message.
     */
    private String refused(Object[] signOn, String state, String token) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies((Cookie[]) signOn[0]);
        request.setParameter("code", "c1");
        request.setParameter("state", state);
        MockHttpServletResponse response = new MockHttpServletResponse();
        idToken = token;
        IDSClientException refused = assertThrows(IDSClientException.class,
            () -> helper.handleAuthorizationCodeResponse(request, response));
        assertEquals(400, response.getStatus());
        return refused.getMessage();
    }

    @Test
    void callbacksBreakingAnIdTokenRuleAreRefused() throws Exception {
        RSAKey key = idsKey();
        Object[] signOn = startSignOn();
        String nonce = (String) signOn[1];
        String state = (String) signOn[2];

        // A forged state is refused even when the token itself is well formed.
        assertEquals("State mismatch", refused(signOn, "forged", sign(claims(nonce).build(), key)));
        assertTrue(refused(signOn, state, sign(claims(nonce).audience("other-app").build(), key))
            .startsWith("Audience does not match"));
        assertTrue(refused(signOn, state, sign(claims(nonce).issuer("http://elsewhere").build(), key))
            .startsWith("Token from unexpected issuer"));
        // The expiry lies one hour (3,600,000 ms) in the past.
        assertTrue(refused(signOn, state, sign(claims(nonce).expirationTime(new Date(System.currentTimeMillis() - 3_600_000))
            .build(), key)).startsWith("JWT Token is expired"));
        // A fresh 2048-bit key with the same key id is selected for verification and fails there.
        RSAKey otherKey = new RSAKeyGenerator(2048).keyID(key.getKeyID()).generate();
        assertEquals("Signature validation failed", refused(signOn, state, sign(claims(nonce).build(), otherKey)));
        // A PlainJWT carries no signature.
        assertEquals("Unsigned JWT token is not supported", refused(signOn, state, new PlainJWT(claims(nonce).build()).serialize()));

        // a callback replayed into a later sign-on carries the earlier nonce
        Object[] later = startSignOn();
        // The later sign-on's own state passes, so only the stale nonce inside the token can cause
        // this refusal.
        assertTrue(refused(later, (String) later[2], sign(claims(nonce).build(), key)).startsWith("Possible replay attack"));
    }
}
