/*
 * Serves the OpenID Connect authorization code flow and back-channel logout for IdsStub. GET
 * /oauth2/authorize shows a sign-in form that posts the query parameters back as hidden fields.
 * POST /oauth2/authorize accepts a client only if its redirect_uri equals the one registered,
 * signs the user in through IdsStub.login, and stores a grant under a new one-use code in the
 * shared codes map. It then redirects with the code, or with access_denied, plus any state. POST
 * /oauth2/token checks percent-encoded Basic client credentials and accepts only the
 * authorization_code grant, taking the code out of the map. It answers with the live session id as
 * access token and an RS256 ID token carrying the nonce and the session, valid for 300 seconds.
 * The signing key comes from a classpath resource when the object is built. backChannelLogout
 * posts a signed logout token to each client with a logoutUri, and a failure is only printed.
 */
package idsstub;

import com.google.gson.JsonObject;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import idsstub.IdsStub.Fail;
import idsstub.IdsStub.Reply;
import idsstub.IdsStub.Req;
import idsstub.IdsStub.Session;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.util.UriUtils;

/**
 * Part of the IDS stand-in (see IdsStub): OpenID Connect sign-on with the authorization code flow,
 * and back-channel logout. It signs its tokens with its own RSA key, kept in
 * ids-stub-signing.jwks beside it; the example app holds the public half.
 */
class IdsOAuth {
    private static final long TOKEN_SECONDS = 300;

    /** What a one-use authorization code stands for. */
    private static class Grant {
        Session session;
        String clientId;
        String redirectUri;
        String nonce;
    }

    private final IdsStub ids;
    private final RSAKey signingKey;
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    IdsOAuth(IdsStub ids) {
        this.ids = ids;
        try (InputStream in = IdsOAuth.class.getClassLoader().getResourceAsStream("ids-stub-signing.jwks")) {
            signingKey = JWKSet.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getKeys().get(0).toRSAKey();
        } catch (IOException | java.text.ParseException | NullPointerException e) {
            throw new IllegalStateException("The stand-in's signing key ids-stub-signing.jwks can't be read", e);
        }
    }

    Object route(Req req) {
        switch (req.method + " " + req.path) {
            case "GET /oauth2/authorize":
                return signInForm(form(req.exchange.getRequestURI().getRawQuery()), null);
            case "POST /oauth2/authorize":
                return authorize(form(new String(req.raw, StandardCharsets.UTF_8)));
            case "POST /oauth2/token":
                return token(req);
            default:
                return null;
        }
    }

    /** Decodes an application/x-www-form-urlencoded body or query. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        for (String pair : (encoded == null ? "" : encoded).split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    private static String html(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A plain sign-in page that posts the request's parameters back with the credentials. */
    private static Reply signInForm(Map<String, String> params, String problem) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>IDS sign-in</title></head><body>"
            + "<h1>Sign in to IDS (stand-in)</h1>");
        if (problem != null) {
            page.append("<p>").append(html(problem)).append("</p>");
        }
        page.append("<form method=\"post\" action=\"/oauth2/authorize\">");
        params.forEach((name, value) -> page.append("<input type=\"hidden\" name=\"").append(html(name))
            .append("\" value=\"").append(html(value)).append("\">"));
        page.append("<label>User <input name=\"username\"></label> <label>Password <input type=\"password\""
            + " name=\"password\"></label> <button type=\"submit\">Sign in</button></form></body></html>");
        return new Reply(problem == null ? 200 : 400, "text/html", page.toString());
    }

    private static Reply redirect(String uri, Map<String, String> params) {
        StringBuilder location = new StringBuilder(uri).append(uri.contains("?") ? '&' : '?');
        params.forEach((name, value) -> location.append(name).append('=')
            .append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8)).append('&'));
        Reply reply = new Reply(302, null, null);
        reply.headers.put("Location", location.substring(0, location.length() - 1));
        return reply;
    }

    private Reply authorize(Map<String, String> form) {
        String clientId = form.get("client_id");
        JsonObject client = clientId == null ? null : ids.collection("Clients").get(clientId);
        String redirectUri = form.get("redirect_uri");
        if (client == null || redirectUri == null || !redirectUri.equals(IdsStub.str(client, "redirectUri"))) {
            // never redirect to an address the client didn't register
            return signInForm(Map.of(), "Unknown client or redirect_uri");
        }
        Map<String, String> answer = new HashMap<>();
        try {
            Grant grant = new Grant();
            grant.session = ids.login(form.get("username"), form.get("password"));
            grant.clientId = clientId;
            grant.redirectUri = redirectUri;
            grant.nonce = form.get("nonce");
            String code = IdsStub.newId();
            codes.put(code, grant);
            answer.put("code", code);
        } catch (Fail f) {
            answer.put("error", "access_denied");
            answer.put("error_description", f.getMessage());
        }
        if (form.get("state") != null) {
            answer.put("state", form.get("state"));
        }
        return redirect(redirectUri, answer);
    }

    private static Reply oauthError(int status, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        return new Reply(status, "application/json", body.toString());
    }

    /** Client id and secret come percent-encoded in HTTP Basic, as IDSClientHelper sends them. */
    private Object token(Req req) {
        String authorization = String.valueOf(req.header("Authorization"));
        String[] credentials = new String[0];
        if (authorization.startsWith("Basic ")) {
            try {
                credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8).split(":", 2);
            } catch (IllegalArgumentException e) {
                credentials = new String[0];
            }
        }
        JsonObject client = null;
        if (credentials.length == 2) {
            client = ids.collection("Clients").get(UriUtils.decode(credentials[0], StandardCharsets.UTF_8));
        }
        if (client == null
            || !UriUtils.decode(credentials[1], StandardCharsets.UTF_8).equals(IdsStub.str(client, "clientSecret"))) {
            return oauthError(401, "invalid_client");
        }
        Map<String, String> form = form(new String(req.raw, StandardCharsets.UTF_8));
        if (!"authorization_code".equals(form.get("grant_type"))) {
            return oauthError(400, "unsupported_grant_type");
        }
        Grant grant = codes.remove(String.valueOf(form.get("code")));
        String clientId = IdsStub.str(client, "clientId");
        if (grant == null || !grant.clientId.equals(clientId) || !grant.redirectUri.equals(form.get("redirect_uri"))
            || ids.liveSession(grant.session.id) == null) {
            return oauthError(400, "invalid_grant");
        }
        Date now = new Date();
        JWTClaimsSet idToken = new JWTClaimsSet.Builder().issuer(ids.baseUrl).subject(grant.session.name)
            .audience(clientId).claim("nonce", grant.nonce).claim("session", grant.session.id)
            .issueTime(now).expirationTime(new Date(now.getTime() + TOKEN_SECONDS * 1000)).build();
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", grant.session.id);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", TOKEN_SECONDS);
        answer.addProperty("id_token", sign(idToken));
        return answer;
    }

    private String sign(JWTClaimsSet claims) {
        SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(signingKey.getKeyID()).build(), claims);
        try {
            jwt.sign(new RSASSASigner(signingKey));
        } catch (JOSEException e) {
            throw new IllegalStateException(e);
        }
        return jwt.serialize();
    }

    /** Posts a signed logout token for the ended session to each client that has a logoutUri. */
    void backChannelLogout(Session session) {
        for (JsonObject client : ids.collection("Clients").values()) {
            String logoutUri = IdsStub.str(client, "logoutUri");
            if (logoutUri == null || logoutUri.isEmpty()) {
                continue;
            }
            Date now = new Date();
            String token = sign(new JWTClaimsSet.Builder().issuer(ids.baseUrl).audience(IdsStub.str(client, "clientId"))
                .issueTime(now).expirationTime(new Date(now.getTime() + TOKEN_SECONDS * 1000))
                .claim("sid", session.id).claim("user_id", session.userId).claim("org_id", session.orgId).build());
            HttpRequest post = HttpRequest.newBuilder(URI.create(logoutUri)).timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("logout_token=" + token)).build();
            try {
                http.send(post, HttpResponse.BodyHandlers.discarding());
            } catch (IOException | IllegalArgumentException e) {
                System.err.println("Back-channel logout to " + logoutUri + " failed: " + e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
