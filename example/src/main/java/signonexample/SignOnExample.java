/*
 * Runs a small Jetty web app that signs users on through IDSClientHelper and keeps track of who is
 * signed in. start logs in to IDS as an admin and registers this app as an OAuth client, updating
 * the registration if it already exists. It then serves the pages on the port of the configured
 * redirect URI and ends the admin session. The Pages servlet shares the signedIn map with the
 * outer object: the callback page adds a user under its IDS session id, the back-channel logout
 * post removes it, and the root page lists the names. stop works only after start, because start
 * creates the server.
 */
package signonexample;

import com.valmeto.cloud.errorutil.icsclient.ICSServiceException;
import com.valmeto.cloud.service.security.user.IUserInfo;
import com.valmeto.identity.openid.client.ClientConfiguration;
import com.valmeto.identity.openid.client.IDSClientException;
import com.valmeto.identity.openid.client.IDSClientHelper;
import com.valmeto.identity.service.client.IDSClient;
import com.valmeto.identity.service.model.ClientRequest;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * A small web app that signs its users on with IDS through IDSClientHelper. Its settings come from
 * a properties file on the classpath (ids-signon.properties by default); it listens on the port of
 * their redirectUri. On start it registers itself with IDS as an OAuth client.
 *
 * Start: SignOnExample [adminName] [adminPassword] [propertiesFile]
 */
public class SignOnExample {
    /**
     * Built once from the properties file, with the "example_" argument as given; supplies both
     * the client and server configuration and handles each sign-on step.
     */
    private final IDSClientHelper helper;
    /** The signed-in users by IDS session id. */
    private final Map<String, IUserInfo> signedIn = new ConcurrentHashMap<>();
    /**
     * Null until start runs.
     */
    private Server server;

    public SignOnExample(String propertiesFile) throws IDSClientException {
        helper = new IDSClientHelper("example_", propertiesFile);
    }

    public static void main(String[] args) throws Exception {
        // Arguments are positional, so a properties file can only be given after an admin name and
        // password.
        SignOnExample app = new SignOnExample(args.length > 2 ? args[2] : "ids-signon.properties");
        app.start(args.length > 0 ? args[0] : "admin", args.length > 1 ? args[1] : "Admin@123");
        System.out.println("Sign-on example: open " + app.getBaseUrl() + "/login");
    }

    public String getBaseUrl() {
        URI redirect = URI.create(helper.getClientConfiguration().getRedirectUri());
        return redirect.getScheme() + "://" + redirect.getHost() + ":" + redirect.getPort();
    }

    /**
     * Returns the live map, not a copy, so callers see later sign-ins and logouts.
     */
    public Map<String, IUserInfo> getSignedIn() {
        return signedIn;
    }

    /** Registers this app with IDS as the given admin, then serves it. */
    public SignOnExample start(String adminName, String adminPassword) throws Exception {
        // A separate REST client rooted at the issuer, used only for the admin calls below.
        IDSClient ids = new IDSClient(helper.getServerConfiguration().getIssuer(),
            new RestTemplate(new HttpComponentsClientHttpRequestFactory()));
        // This admin session id authorizes the createClient and updateClient calls and is ended
        // once the server is up.
        String session = ids.login(adminName, adminPassword).getSessionId();
        ClientConfiguration config = helper.getClientConfiguration();
        ClientRequest client = new ClientRequest();
        client.setClientId(config.getClientId());
        client.setClientSecret(config.getClientSecret());
        client.setRedirectUri(config.getRedirectUri());
        // IDS posts back-channel logout tokens here, so the path must match the one the doPost
        // handler accepts.
        client.setLogoutUri(getBaseUrl() + "/logout");
        // A CONFLICT response is taken to mean the client is already registered, so its
        // registration is updated instead and start can be run again; any other status propagates.
        try {
            ids.createClient(session, client);
        } catch (ICSServiceException e) {
            if (e.getStatus() != HttpStatus.CONFLICT) {
                throw e;
            }
            ids.updateClient(session, client);
        }
        // The port comes from the redirect URI, so the browser redirect from IDS lands on this
        // server.
        server = new Server(URI.create(getBaseUrl()).getPort());
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new Pages()), "/*");
        server.setHandler(context);
        server.start();
        // Ends the admin session only after registration and server start have succeeded; the
        // pages never use it.
        ids.logoutUser(session, null);
        return this;
    }

    /**
     * Requires a prior start, since server is only assigned there.
     */
    public void stop() throws Exception {
        server.stop();
    }

    /**
     * An inner, non-static class so it can reach the outer helper and signedIn map.
     */
    private class Pages extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Set before dispatch, so every page written below is UTF-8 plain text.
            response.setContentType("text/plain;charset=UTF-8");
            // Only exact paths match; the query string is not part of the path info, so
            // /callback?code=... still reaches the callback case.
            switch (request.getPathInfo()) {
                case "/login":
                    // The helper writes the whole response, so nothing more is added here.
                    helper.handleAuthorizationRequest(request, response);
                    return;
                case "/callback":
                    try {
                        // Turns the callback request into the signed-in user; either exception
                        // type becomes a 400 carrying its message.
                        IUserInfo user = helper.handleAuthorizationCodeResponse(request, response);
                        // Keyed by session id because the logout token yields the same id, which
                        // lets doPost find and remove this entry.
                        signedIn.put(user.getSessionId(), user);
                        // Prints whatever request attribute is stored under IDS_CSRF_VALUE, or
                        // null if none was set.
                        response.getWriter().println("Signed in as " + user.getName() + "; IDS CSRF value: "
                            + request.getAttribute(IDSClientHelper.IDS_CSRF_VALUE));
                    } catch (IDSClientException | ICSServiceException e) {
                        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                        response.getWriter().println("Sign-on failed: " + e.getMessage());
                    }
                    return;
                case "/":
                    // Lists names only, one per session, so a user signed in twice appears twice.
                    response.getWriter().println("Signed in: " + signedIn.values().stream().map(IUserInfo::getName).toList());
                    return;
                default:
                    // Any other GET path, including /logout, is a 404.
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }

        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Only /logout accepts POST; it is the logout URI registered in start.
            if (!"/logout".equals(request.getPathInfo())) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            try {
                // A null result means the post carried no logout token.
                IUserInfo user = helper.getSessionOrgIdFromLogoutToken(request);
                if (user == null) {
                    response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No logout token");
                    return;
                }
                // Removing an unknown session id does nothing, so a repeated logout still ends
                // with the default 200.
                signedIn.remove(user.getSessionId());
            } catch (IDSClientException e) {
                // An unreadable token gives a 400 and leaves signedIn unchanged.
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            }
        }
    }
}
