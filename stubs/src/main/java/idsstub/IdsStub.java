package idsstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valmeto.identity.common.AccessCodeState;
import com.valmeto.identity.common.IDSVersion;
import com.valmeto.identity.common.IdentityState;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.springframework.web.util.UriUtils;

/**
 * STAND-IN FOR IDS, the platform's identity service, which can't be had here. It is not IDS: a
 * plain in-memory server that answers IDSClient's and IDSClientHelper's calls, each answer made
 * from the requests it got before. Nothing is kept on disk and no password is hashed.
 *
 * Start: IdsStub [port] [adminName] [adminPassword] [accessCode:State ...]
 */
public class IdsStub {
    /** The system org; IDSClient queries its literal id for system-wide privilege categories. */
    public static final String SYSTEM_ORG_ID = "52ZSTB0IDK6dXxaEQLUaQu";
    static final long SESSION_SECONDS = 3600;

    private static final Pattern COLLECTION = Pattern.compile(
        "(?:/Orgs\\('([^']*)'\\))?/(Users|Orgs|Groups|Roles|Privileges|PrivCategories|Agents|Clients|OAuthServerConfig|OAuthClientConfig)(?:\\('([^']*)'\\))?");
    private static final Pattern REFERENCE = Pattern.compile("(\\w+)\\('([^']*)'\\)");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An error answer: IDS's status and its JSON error body. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A signed-in user or agent. */
    static class Session {
        String id = newId();
        String userId;
        String name;
        String orgId;
        boolean agent;
        String csrf = newId();
        long expiry = Instant.now().getEpochSecond() + SESSION_SECONDS;
    }

    /** An answer with its own status, content type or headers. */
    static class Reply {
        final int status;
        final String contentType;
        final String body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One request as the handlers read it. */
    static class Req {
        HttpExchange exchange;
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        byte[] raw;

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        JsonObject json() {
            try {
                JsonElement element = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "Request body is not JSON");
            }
        }

        String field(String name) {
            return str(json(), name);
        }
    }

    final Map<String, Map<String, JsonObject>> store = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, String> installTokens = new ConcurrentHashMap<>();
    final Map<String, AccessCodeState> accessCodes;
    final JsonObject systemInfo = new JsonObject();
    final Gson gson = new Gson();
    final IdsSso sso = new IdsSso(this);
    final IdsOAuth oauth = new IdsOAuth(this);
    private HttpServer server;
    String baseUrl;

    public IdsStub(String adminName, String adminPassword, Map<String, AccessCodeState> accessCodes) {
        this.accessCodes = new ConcurrentHashMap<>(accessCodes);
        JsonObject org = new JsonObject();
        org.addProperty("id", SYSTEM_ORG_ID);
        org.addProperty("name", "System");
        collection("Orgs").put(SYSTEM_ORG_ID, org);
        JsonObject admin = new JsonObject();
        admin.addProperty("name", adminName);
        admin.addProperty("password", adminPassword);
        admin.addProperty("orgId", SYSTEM_ORG_ID);
        create("Users", admin, null);
        systemInfo.addProperty("featureVersion", IDSVersion.CURRENT_VERSION);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Map<String, AccessCodeState> codes = new HashMap<>();
        for (int i = 3; i < args.length; i++) {
            String[] code = args[i].split(":", 2);
            codes.put(code[0], AccessCodeState.valueOf(code[1]));
        }
        IdsStub ids = new IdsStub(args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "Admin@123", codes);
        ids.start(port);
        System.out.println("IDS stand-in listening at " + ids.getBaseUrl());
    }

    /** Starts on localhost; port 0 takes a free port. */
    public IdsStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        // a back-channel logout posts to clients, which may call back in
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        baseUrl = "http://localhost:" + server.getAddress().getPort();
        return this;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** A message of the last resource bundle uploaded. */
    public String dbMessage(String key) {
        return sso.dbMessages.get(key);
    }

    static String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 22; i++) {
            id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return id.toString();
    }

    static Fail notFound(String what) {
        return new Fail(404, what + " not found");
    }

    // ------------------- HTTP ------------------------

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req();
            req.exchange = exchange;
            req.method = exchange.getRequestMethod();
            req.path = exchange.getRequestURI().getRawPath();
            req.raw = exchange.getRequestBody().readAllBytes();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    req.query.put(UriUtils.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? UriUtils.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            reply = toReply(route(req));
        } catch (Fail f) {
            JsonObject error = new JsonObject();
            error.addProperty("message", f.getMessage());
            JsonObject body = new JsonObject();
            body.add("error", error);
            reply = new Reply(f.status, "application/json", body.toString());
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", reply.contentType + ";charset=UTF-8");
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply toReply(Object result) {
        if (result instanceof Reply) {
            return (Reply) result;
        }
        if (result instanceof JsonElement) {
            return new Reply(200, "application/json", result.toString());
        }
        if (result instanceof String) {
            return new Reply(200, "text/plain", (String) result);
        }
        return new Reply(200, null, null);
    }

    private Object route(Req req) {
        String path = req.path;
        for (String prefix : new String[] { "/podlink/agent/api/v1", "/agent/api/v1", "/podlink/api/v1", "/api/v1" }) {
            if (path.startsWith(prefix + "/")) {
                String rest = path.substring(prefix.length());
                Object result = prefix.contains("agent") ? agentCall(req, rest)
                    : prefix.startsWith("/podlink") ? podlinkCall(req, rest) : apiCall(req, rest);
                if (result != null) {
                    return result;
                }
                throw new Fail(404, "No such IDS call: " + req.method + " " + path);
            }
        }
        Object result = oauth.route(req);
        if (result == null) {
            throw new Fail(404, "No such IDS call: " + req.method + " " + path);
        }
        return result;
    }

    private Object apiCall(Req req, String path) {
        String call = req.method + " " + path;
        switch (call) {
            case "POST /Login":
                return userInfo(login(req.field("username"), req.field("password")));
            case "POST /LoginAs":
                return loginAs(req);
            case "GET /CurrentUserInfo": {
                Session session = session(req);
                Reply reply = new Reply(200, "application/json", userInfo(session).toString());
                reply.headers.put("IDS-CSRF-VALUE", session.csrf);
                return reply;
            }
            case "POST /Logout":
                endSession(session(req), true);
                return "";
            case "POST /LogoutAll": {
                Session session = session(req);
                new ArrayList<>(sessions.values()).stream().filter(s -> !s.agent && s.userId.equals(session.userId))
                    .forEach(s -> endSession(s, true));
                return "";
            }
            case "POST /RegisterUser":
                return registerUser(req.json());
            case "POST /Users/SetCredentials": {
                Session session = session(req);
                get("Users", session.userId).addProperty("password", req.field("password"));
                return "";
            }
            case "GET /SystemInfo":
                session(req);
                return systemInfo;
            case "PUT /SystemInfo":
                session(req);
                req.json().entrySet().forEach(e -> systemInfo.add(e.getKey(), e.getValue()));
                return systemInfo;
            default:
        }
        Object result = sso.apiCall(req, path);
        return result != null ? result : collectionCall(req, path);
    }

    private Object podlinkCall(Req req, String path) {
        String call = req.method + " " + path;
        switch (call) {
            case "POST /Login":
                return userInfo(login(req.field("username"), req.field("password")));
            case "PUT /LogoutOrg": {
                String orgId = req.field("orgId");
                new ArrayList<>(sessions.values()).stream().filter(s -> orgId.equals(s.orgId))
                    .forEach(s -> endSession(s, true));
                return "";
            }
            case "POST /ValidateSession": {
                JsonArray infos = new JsonArray();
                for (JsonElement id : req.json().getAsJsonArray("sessionIds")) {
                    Session session = liveSession(id.getAsString());
                    JsonObject info = new JsonObject();
                    info.addProperty("sessionId", id.getAsString());
                    info.addProperty("valid", session != null);
                    if (session != null) {
                        info.addProperty("expiryTime", Instant.ofEpochSecond(session.expiry).toString());
                    }
                    infos.add(info);
                }
                return infos;
            }
            case "POST /Users/DisableUser":
            case "POST /Users/ResetUser": {
                session(req);
                IdentityState state = path.endsWith("DisableUser") ? IdentityState.Disabled : IdentityState.Enabled;
                get("Users", req.field("userId")).addProperty("state", state.name());
                return "";
            }
            case "GET /AgentInstallToken": {
                String token = newId();
                installTokens.put(token, session(req).orgId);
                return token;
            }
            case "POST /VerifyAgentInstallToken": {
                String orgId = installTokens.get(String.valueOf(req.field("token")));
                JsonObject verified = new JsonObject();
                verified.addProperty("valid", orgId != null);
                verified.addProperty("orgId", orgId);
                return verified;
            }
            case "POST /AgentWithToken": {
                JsonObject agent = req.json();
                String orgId = installTokens.remove(String.valueOf(req.field("token")));
                if (orgId == null) {
                    throw new Fail(400, "Agent install token is not valid");
                }
                agent.remove("token");
                agent.addProperty("orgId", orgId);
                return visible(create("Agents", agent, null));
            }
            default:
                return sso.podlinkCall(req, path);
        }
    }

    private Object agentCall(Req req, String path) {
        switch (req.method + " " + path) {
            case "POST /Login":
                return userInfo(agentLogin(req, true));
            case "POST /VerifyIdentity":
                return userInfo(agentLogin(req, false));
            case "GET /Ping":
                return userInfo(agentSession(req));
            case "POST /Logout":
                sessions.remove(agentSession(req).id);
                return "";
            default:
                return null;
        }
    }

    // ------------------- sessions ------------------------

    /** Checks the password of an enabled user and opens a session for it. */
    Session login(String name, String password) {
        JsonObject user = findUser(name);
        if (user == null || password == null || !password.equals(user.get("password").getAsString())) {
            throw new Fail(401, "Invalid username or password");
        }
        return openSession(user);
    }

    Session openSession(JsonObject user) {
        if (!IdentityState.Enabled.name().equals(user.get("state").getAsString())) {
            throw new Fail(401, "User " + user.get("name").getAsString() + " is " + user.get("state").getAsString());
        }
        Session session = new Session();
        session.userId = user.get("id").getAsString();
        session.name = user.get("name").getAsString();
        session.orgId = user.get("orgId").getAsString();
        sessions.put(session.id, session);
        return session;
    }

    JsonObject findUser(String name) {
        return collection("Users").values().stream()
            .filter(u -> u.get("name").getAsString().equals(name)).findFirst().orElse(null);
    }

    private Object loginAs(Req req) {
        session(req);
        JsonObject body = req.json();
        JsonObject user = body.has("impersonateUserId")
            ? collection("Users").get(body.get("impersonateUserId").getAsString())
            : findUser(body.get("impersonateUsername").getAsString());
        if (user == null) {
            throw notFound("User");
        }
        return userInfo(openSession(user));
    }

    Session liveSession(String id) {
        Session session = id == null ? null : sessions.get(id);
        if (session != null && session.expiry < Instant.now().getEpochSecond()) {
            sessions.remove(id);
            return null;
        }
        return session;
    }

    /** The live user session named by the session header. */
    Session session(Req req) {
        Session session = liveSession(req.header("IDS-SESSION-ID"));
        if (session == null || session.agent) {
            throw new Fail(401, "No valid IDS session");
        }
        return session;
    }

    private Session agentSession(Req req) {
        Session session = liveSession(req.header("IDS-AGENT-SESSION-ID"));
        if (session == null || !session.agent) {
            throw new Fail(401, "No valid agent session");
        }
        return session;
    }

    /** Ends a session; a back-channel logout tells the registered clients of it. */
    void endSession(Session session, boolean backChannel) {
        if (sessions.remove(session.id) != null && backChannel) {
            oauth.backChannelLogout(session);
        }
    }

    private Session agentLogin(Req req, boolean open) {
        JsonObject agent = collection("Agents").get(String.valueOf(req.field("agentid")));
        String password = req.field("password");
        if (agent == null || password == null || !agent.has("password")
            || !password.equals(agent.get("password").getAsString())) {
            throw new Fail(401, "Invalid agent id or password");
        }
        Session session = new Session();
        session.agent = true;
        session.userId = agent.get("id").getAsString();
        session.name = agent.has("name") ? agent.get("name").getAsString() : null;
        session.orgId = agent.get("orgId").getAsString();
        if (open) {
            sessions.put(session.id, session);
        } else {
            session.id = null;
        }
        return session;
    }

    JsonObject userInfo(Session session) {
        JsonObject info = new JsonObject();
        info.addProperty("id", session.userId);
        info.addProperty("name", session.name);
        info.addProperty("orgId", session.orgId);
        info.addProperty("sessionId", session.id);
        return info;
    }

    JsonObject registerUser(JsonObject request) {
        JsonObject org = new JsonObject();
        org.add("name", request.get("orgName"));
        String orgId = create("Orgs", org, null).get("id").getAsString();
        JsonObject user = new JsonObject();
        user.add("name", request.get("name"));
        user.add("password", request.get("password"));
        user.addProperty("orgId", orgId);
        JsonObject registered = new JsonObject();
        registered.add("userId", create("Users", user, null).get("id"));
        registered.addProperty("orgId", orgId);
        return registered;
    }

    // ------------------- the collection store ------------------------

    Map<String, JsonObject> collection(String name) {
        return store.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    private static String keyField(String collection) {
        return collection.equals("Clients") ? "clientId" : collection.startsWith("OAuth") ? "provider" : "id";
    }

    JsonObject get(String collection, String key) {
        JsonObject object = key == null ? null : collection(collection).get(key);
        if (object == null) {
            throw notFound(collection + "('" + key + "')");
        }
        return object;
    }

    /** Adds an object; it gets an id, and the session's org when it names none. */
    synchronized JsonObject create(String collection, JsonObject object, Session session) {
        String keyField = keyField(collection);
        if (keyField.equals("id")) {
            object.addProperty("id", newId());
        }
        JsonElement key = object.get(keyField);
        if (key == null || key.isJsonNull()) {
            throw new Fail(400, keyField + " is required");
        }
        if (collection(collection).containsKey(key.getAsString())) {
            throw new Fail(409, collection + "('" + key.getAsString() + "') already exists");
        }
        if (collection.equals("Users")) {
            String name = object.has("name") ? object.get("name").getAsString() : null;
            if (name == null || findUser(name) != null) {
                throw new Fail(409, "User name " + name + " is missing or taken");
            }
            if (!object.has("state")) {
                object.addProperty("state", IdentityState.Enabled.name());
            }
        }
        if (session != null && !collection.equals("Orgs") && !object.has("orgId")) {
            object.addProperty("orgId", session.orgId);
        }
        collection(collection).put(key.getAsString(), object);
        return object;
    }

    private Object collectionCall(Req req, String path) {
        Matcher m = COLLECTION.matcher(path);
        if (!m.matches()) {
            return null;
        }
        Session session = session(req);
        String orgId = m.group(1);
        String name = m.group(2);
        String key = m.group(3);
        Map<String, JsonObject> objects = collection(name);
        if (key == null && orgId == null && req.method.equals("POST")) {
            return visible(create(name, req.json(), session));
        }
        if (key == null && req.method.equals("GET")) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject object : objects.values()) {
                if ((orgId == null || orgId.equals(str(object, "orgId"))) && matches(object, req.query.get("$filter"))) {
                    found.add(expand(object, req.query.get("$expand")));
                }
            }
            JsonObject list = new JsonObject();
            list.addProperty("@odata.count", found.size());
            list.add("value", gson.toJsonTree(found));
            return list;
        }
        if (key == null || orgId != null) {
            return null;
        }
        JsonObject object = get(name, key);
        switch (req.method) {
            case "GET":
                return expand(object, req.query.get("$expand"));
            case "PUT":
                req.json().entrySet().forEach(e -> object.add(e.getKey(), e.getValue()));
                return visible(object);
            case "DELETE":
                objects.remove(key);
                return "";
            default:
                return null;
        }
    }

    static String str(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * An OData filter of the form "f eq v or f eq v2": strings quoted, numbers bare. A string
     * literal has its quotes doubled.
     */
    private static boolean matches(JsonObject object, String filter) {
        if (filter == null) {
            return true;
        }
        for (String term : filter.split(" or ")) {
            String[] parts = term.trim().split(" eq ", 2);
            String literal = parts[1].trim();
            JsonElement value = object.get(parts[0].trim());
            if (value == null || value.isJsonNull()) {
                continue;
            }
            if (literal.startsWith("'") && literal.endsWith("'") && literal.length() > 1) {
                String text = literal.substring(1, literal.length() - 1).replace("''", "'");
                if (value.getAsString().equals(text)) {
                    return true;
                }
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                && value.getAsBigDecimal().compareTo(new java.math.BigDecimal(literal)) == 0) {
                return true;
            }
        }
        return false;
    }

    /** A copy without secrets or stored bindings, with the named bindings made into arrays. */
    private JsonObject expand(JsonObject object, String expand) {
        JsonObject copy = visible(object);
        if (expand == null) {
            return copy;
        }
        for (String nav : expand.split(",")) {
            JsonArray items = new JsonArray();
            JsonElement refs = object.get(nav + "@odata.bind");
            if (refs != null && refs.isJsonArray()) {
                for (JsonElement ref : refs.getAsJsonArray()) {
                    Matcher m = REFERENCE.matcher(ref.getAsString());
                    JsonObject target = m.matches() ? collection(m.group(1)).get(m.group(2)) : null;
                    if (target != null) {
                        items.add(visible(target));
                    }
                }
            }
            copy.add(nav, items);
        }
        return copy;
    }

    static JsonObject visible(JsonObject object) {
        JsonObject copy = new JsonObject();
        object.entrySet().stream().filter(e -> !e.getKey().equals("password") && !e.getKey().contains("@odata.bind"))
            .forEach(e -> copy.add(e.getKey(), e.getValue()));
        return copy;
    }
}
