/*
 * Runs a full browser sign-on between the SignOnExample app and an IdsStub server. Setup starts
 * IdsStub on a free port and writes a properties file that points the app at it. It then starts
 * the app and creates user lee through IDSClient. A java.net.http client with a cookie manager and
 * redirect following plays the browser: it opens /login, follows the redirects to the login form
 * and posts the credentials. The tests check the callback page, back-channel logout, a wrong
 * password, and logout requests that lack a valid token.
 */
package com.valmeto.identity.openid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.cloud.service.security.user.IUserInfo;
import com.valmeto.identity.service.client.IDSClient;
import com.valmeto.identity.service.model.UserRequest;

import idsstub.IdsStub;
import signonexample.SignOnExample;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/** Jobs 25 to 27 end to end: the example app signs a user on through the IDS stand-in. */
class SignOnTest {
    private IdsStub ids;
    private SignOnExample app;
    private IDSClient client;
    /**
     * The cookie manager keeps the app's sign-on cookies between the two requests made by signIn.
     * Following redirects lets one send reach the form and, after the post, the app's callback.
     */
    private final HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager())
        .followRedirects(HttpClient.Redirect.NORMAL).build();

    @BeforeEach
    void start() throws Exception {
        ids = new IdsStub("admin", "Admin@123", java.util.Map.of()).start(0);
        int appPort;
        // Binding port 0 and then closing the socket yields a port number that the app's redirect
        // URI can use.
        try (ServerSocket free = new ServerSocket(0)) {
            appPort = free.getLocalPort();
        }
        // the example's settings, pointed at this stand-in and a free port
        Path classes = Path.of(getClass().getResource("/signon-test.properties").toURI()).getParent();
        // The file is written into the directory that holds signon-test.properties, so the app can
        // load it by name from the classpath.
        Files.writeString(classes.resolve("signon-e2e.properties"), String.join("\n",
            "issuer=" + ids.getBaseUrl(), "authorizationEndpointUri=" + ids.getBaseUrl() + "/oauth2/authorize",
            "tokenEndpointUri=" + ids.getBaseUrl() + "/oauth2/token", "clientId=signon-example",
            "clientSecret=s3cret/+", "redirectUri=http://localhost:" + appPort + "/callback", "scope=openid",
            "keystoreClasspath=ids-public.jwks"));
        app = new SignOnExample("signon-e2e.properties").start("admin", "Admin@123");
        client = new IDSClient(ids.getBaseUrl(), new RestTemplate(new HttpComponentsClientHttpRequestFactory()));
        UserRequest user = new UserRequest();
        user.setName("lee");
        user.setPassword("lee-pw");
        client.createUser(client.login("admin", "Admin@123").getSessionId(), user);
    }

    @AfterEach
    void stop() throws Exception {
        app.stop();
        ids.stop();
    }

    /** Opens /login, lands on the stand-in's form and posts it with the credentials. */
    private HttpResponse<String> signIn(String password) throws Exception {
        HttpResponse<String> form = browser.send(HttpRequest.newBuilder(URI.create(app.getBaseUrl() + "/login")).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(200, form.statusCode());
        assertTrue(form.body().contains("name=\"password\""));
        // The form's URL query carries the authorization parameters, so they are posted back
        // together with the username and password.
        String fields = form.uri().getRawQuery() + "&username=lee&password=" + password;
        return browser.send(HttpRequest.newBuilder(URI.create(ids.getBaseUrl() + "/oauth2/authorize"))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(fields)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void signOnThenBackChannelLogout() throws Exception {
        HttpResponse<String> callback = signIn("lee-pw");
        assertEquals(200, callback.statusCode(), callback.body());
        // The page names the signed-in user and shows a CSRF value of word characters; (?s) lets
        // the match span line ends.
        assertTrue(callback.body().matches("(?s)Signed in as lee; IDS CSRF value: \\w+\\s*"), callback.body());
        // Only lee has signed in, so the first entry in the app's map is lee.
        IUserInfo lee = app.getSignedIn().values().iterator().next();
        assertEquals("lee", client.getCurrentUserInfo(lee.getSessionId()).getName());

        // The map must already be empty when logoutUser returns, so the logout that names this
        // app's client id has to reach the app within that call.
        client.logoutUser(lee.getSessionId(), "signon-example");
        assertTrue(app.getSignedIn().isEmpty());
    }

    @Test
    void wrongPasswordComesBackAsAnError() throws Exception {
        HttpResponse<String> callback = signIn("wrong");
        // A wrong password ends at the app's callback with an access_denied error and status 400,
        // and nobody is signed in.
        assertEquals(400, callback.statusCode());
        assertTrue(callback.body().contains("error:access_denied"), callback.body());
        assertTrue(app.getSignedIn().isEmpty());
    }

    @Test
    void logoutWithoutAValidTokenIsRefused() throws Exception {
        // Both an empty body and a malformed logout_token must get status 400.
        for (String body : new String[] { "", "logout_token=not.a.token" }) {
            HttpResponse<String> refused = browser.send(HttpRequest.newBuilder(URI.create(app.getBaseUrl() + "/logout"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(400, refused.statusCode());
        }
    }
}
