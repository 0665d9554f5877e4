package com.valmeto.identity.openid.client;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.valmeto.cloud.commons.context.interceptor.base.RequestInterceptorFactory;
import com.valmeto.cloud.errorutil.error.model.ErrorInfo;
import com.valmeto.cloud.errorutil.icsclient.ICSServiceException;
import com.valmeto.cloud.service.security.user.IUserInfo;
import com.valmeto.cloud.service.security.user.impl.UserInfoImpl;
import com.valmeto.cloud.service.security.util.HashUtils;
import com.valmeto.cloud.service.security.util.HelperUtil;
import com.valmeto.identity.jose.keystore.JWKSetKeyStore;
import com.valmeto.identity.jwt.signer.service.JWTSigningAndValidationService;
import com.valmeto.identity.jwt.signer.service.impl.DefaultJWTSigningAndValidationService;
import com.valmeto.identity.openid.client.service.AuthRequestUrlBuilder;
import com.valmeto.identity.openid.client.service.impl.PlainAuthRequestUrlBuilder;
import com.valmeto.identity.util.CookieUtils;
import com.nimbusds.jose.Algorithm;
import com.nimbusds.jose.util.Base64;
import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.JWTParser;
import com.nimbusds.jwt.PlainJWT;
import com.nimbusds.jwt.SignedJWT;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriUtils;

/**
 * This class contains helper methods for handling Single SignOn with IDS using OpenID authorization code flow 
 */
public class IDSClientHelper {
		
    private static final Logger logger = LoggerFactory.getLogger(IDSClientHelper.class);
    private static final String LOGOUT_TOKEN_NAME = "logout_token";
    
    public static final String IDS_CSRF_VALUE = "IDS-CSRF-VALUE";
    
    // the URL path of the api for getting the user info
    private static final String CURRENT_USERINFO_RELATIVE_URL = "/api/v1/CurrentUserInfo";
    /**
     * the state (CSRF token) put as a cookie or in the session
     * to confirm it never changes
     */
    private String stateCookieName = "random1";

    /**
     * the nonce (relay attack token) put as a cookie or in the session
     * to confirm it never changes
     */
    private String nonceCookieName = "random2";
    
    /**
     * the seconds allow clock skew when check token expiration and issue time
     */
    private int timeSkewAllowance = 300;
    
    /**
     * the socket timeout in millisecond used for HTTP client to call IDS REST API
     */
    protected int httpSocketTimeout = 180 * 1000;
    
    // the configuration of the server we're connecting to
    private ServerConfiguration serverConfig ;
    
    // the configuration of this client
    private ClientConfiguration clientConfig;
    
    // services to validate and create JWTs
    private JWTSigningAndValidationService jwtValidator;
    
    private String cookiePrefix;
    
    // the URL builder for creating autnentication request
    private AuthRequestUrlBuilder authRequestBuilder;
        
    // the Spring REST template class used for REST API call
    private RestTemplate restTemplate;
    
    private Gson gson = new Gson();
    
    /**
     * Create an instance of the IDSClientHelper with cookie name prefix and configuration file
     * @param cookiePrefix
     * @param configurationFileName
     * @throws IDSClientException
     */
    public IDSClientHelper(String cookiePrefix, String configurationFileName) throws IDSClientException{
    	// Both arguments are required because the prefix names the state and nonce cookies and the
    	// file supplies every endpoint and credential.
    	if(Strings.isNullOrEmpty(cookiePrefix) || Strings.isNullOrEmpty(configurationFileName)) {
            String errorMsg = "cookie prefix and configuration file name must be specified";
            logger.error(errorMsg);
    		throw new IDSClientException(errorMsg);
    	}
        // The prefix is applied once, here, so each helper gets its own cookie names; prefix
        // "app_" gives the cookies "app_random1" (state) and "app_random2" (nonce). Reusing a
        // prefix across helpers makes them share these cookies.
        stateCookieName = cookiePrefix + stateCookieName;
        nonceCookieName = cookiePrefix + nonceCookieName;
        this.cookiePrefix = cookiePrefix;
    	
    	// read configuration from the properties file
    	ClassLoader classLoader = getClass().getClassLoader();
    	// The configuration is looked up on the classpath of this class's loader, not on the file
    	// system.
    	InputStream resourceFile = classLoader.getResourceAsStream(configurationFileName);
    	if(resourceFile == null) {
            String errorMsg = "Configuration file not found: " + configurationFileName;
            logger.error(errorMsg);
    		throw new IDSClientException(errorMsg);
    	}
    	
    	Properties props = new Properties();
    	try (resourceFile) {
			props.load(resourceFile);
		} catch (IOException ex) {
            String errorMsg = "Failed to read configuration file:" + configurationFileName;
            logger.error(errorMsg);
    		throw new IDSClientException(errorMsg);
		}
        serverConfig = new ServerConfiguration();
        serverConfig.setIssuer(getValidStringProperty(props, "issuer"));
        serverConfig.setAuthorizationEndpointUri(getValidStringProperty(props, "authorizationEndpointUri"));
        serverConfig.setTokenEndpointUri(getValidStringProperty(props, "tokenEndpointUri"));
        
        clientConfig = new ClientConfiguration();
        clientConfig.setClientId(getValidStringProperty(props, "clientId"));
        clientConfig.setClientSecret(getValidStringProperty(props, "clientSecret"));
        clientConfig.setRedirectUri(getValidStringProperty(props, "redirectUri"));
        String scopeStr = getValidStringProperty(props, "scope");
        // Scopes are split on commas without trimming, so "openid, profile" yields the entries
        // "openid" and " profile". Duplicates collapse in the set.
        Set<String> scope = new HashSet<String>(Arrays.asList(scopeStr.split(",")));
        clientConfig.setScope(scope);

        // jwt validator for jwt token and signature
        JWKSetKeyStore jwkKeyStore = new JWKSetKeyStore();
        try {
        	// An IllegalArgumentException from setting the keystore location is rethrown as
        	// IDSClientException, so the constructor reports all configuration errors with one
        	// exception type.
        	String keystore = getValidStringProperty(props, "keystoreClasspath");
        	jwkKeyStore.setLocation(keystore);
        } catch(IllegalArgumentException ex) {
            logger.error(ex.getLocalizedMessage());
    		throw new IDSClientException(ex.getLocalizedMessage());
        }
        try {
			// Building the validator can fail on bad key material or an unavailable algorithm.
			// Both failures become IDSClientException.
			jwtValidator = new DefaultJWTSigningAndValidationService(jwkKeyStore);
		} catch (InvalidKeySpecException ex) {
            String errorMsg = "Invalid key spec, details:" + ex.getLocalizedMessage();
            logger.error(errorMsg);
    		throw new IDSClientException(errorMsg);
		} catch (NoSuchAlgorithmException ex) {
            String errorMsg = "no appropriate algorithm to tie the keys, details:" + ex.getLocalizedMessage();
            logger.error(errorMsg);
            throw new IDSClientException(errorMsg);
		}
        
        // auth request builder for create the authentication request URL
        authRequestBuilder = new PlainAuthRequestUrlBuilder();
        
        // create the REST template, adding the optional tracing and metrics interceptors when available
        HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties();
        // Each interceptor is created by class name and is null when its class cannot be created.
        // The same object is registered as both the request and the response interceptor, and both
        // are appended after any existing ones.
        Object tracingInterceptor = HelperUtil.createInstanceNonBlocking(
                "com.valmeto.cloud.service.opentracing.OpenTracingHttpRequestInterceptor");

        if (tracingInterceptor != null) {
            builder.addInterceptorLast((HttpRequestInterceptor) tracingInterceptor);
            builder.addInterceptorLast((HttpResponseInterceptor) tracingInterceptor);
        }

        Object metricsInterceptor = HelperUtil.createInstanceNonBlocking(
                "com.valmeto.cloud.service.metrics.MetricsHttpRequestInterceptor");

        if (metricsInterceptor != null) {
            builder.addInterceptorLast((HttpRequestInterceptor) metricsInterceptor);
            builder.addInterceptorLast((HttpResponseInterceptor) metricsInterceptor);
        }

        CloseableHttpClient httpClient = builder.build();
        HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory(httpClient);
        // The read timeout is fixed here from httpSocketTimeout, 180 * 1000 = 180000 ms. Changing
        // the field after construction has no effect on the REST template.
        factory.setReadTimeout(httpSocketTimeout);
        restTemplate = new RestTemplate(factory);
        // This replaces the REST template's interceptor list with the shared request interceptors.
        restTemplate.setInterceptors(RequestInterceptorFactory.getRequestInterceptors());
    }
    
    /**
     * Handle authorization request from client to redirect to IDS sign on page it is not authenticated
     * @param request
     * @param response
     * @throws IOException
     */
    public void handleAuthorizationRequest(HttpServletRequest request, HttpServletResponse response) throws IOException{
    	handleAuthorizationRequest(request, response, null);    	
    }
    /**
     * Handle authorization request from client to redirect to IDS sign on page it is not authenticated
     * @param request
     * @param response
     * @param extraProps
     * @throws IOException
     */
    public void handleAuthorizationRequest(HttpServletRequest request, HttpServletResponse response, Properties extraProps) throws IOException{
        try {
              
            // These null checks guard a partially built helper; a fully constructed instance
            // always has all three set.
            if(serverConfig == null) {
            	logger.error("No server configuration found");
            	throw new IDSClientException("No server configuration found");
            }
            
            if(clientConfig == null) {
            	logger.error("No client configuration found for issuer: " + serverConfig.getIssuer());
            	throw new IDSClientException("No client configuration found for issuer: " + serverConfig.getIssuer());
            }
        
            if(jwtValidator == null) {
            	logger.error("No jwt validator found for issuer: " + serverConfig.getIssuer());
            	throw new IDSClientException("No jwt validator found for issuer: " + serverConfig.getIssuer());
            }
            
            // create the redirect URI for coming back from the authorization endpoint
            String redirectUri = clientConfig.getRedirectUri();
        
            // create nonce and state
            String nonce = createNonce(request, response);
            // State and nonce cookies are both set before the redirect is sent, because headers
            // can't be added once the response is committed.
            String state = createState(request, response);
        
            // build the authorization request url
            String authRequest = authRequestBuilder.buildAuthRequestUrl(serverConfig, clientConfig,
                redirectUri, nonce, state, extraProps);
        
            // redirect to the authorization request URL
            response.sendRedirect(authRequest);
       
        } catch(UnsupportedEncodingException ex) {
        	// Encoding and configuration failures are not propagated: the caller receives a 500
        	// status and no redirect.
        	response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (IDSClientException ex) {
        	response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
    
    /**
     * Handle the authentication response from IDS for authorization code flow.
     * It exchange the authorization code for access token from IDS and validate the 
     * id token from token response.
     * @param request
     * @param response
     * @return IUserInfo user info object for the signed in user
     * @throws IDSClientException is thrown on error with Bad Request
     * @throws IOException
     */
    public IUserInfo handleAuthorizationCodeResponse(HttpServletRequest request, HttpServletResponse response) throws IDSClientException, IOException {
        
        // if the request contains an error response handle it first
        if(!Strings.isNullOrEmpty(request.getParameter("error"))) {
            // handleError always throws, so an error callback ends with a 400 and an exception
            // rather than a null result.
            handleError(request, response);
            return null;
        }

    	// if the response is authorization code, exchange it for access token
    	if(!Strings.isNullOrEmpty(request.getParameter("code"))) {
    		try {
	    		String authorizationCode = request.getParameter("code");
	    		if(logger.isDebugEnabled()) {
	    			logger.debug("Get authorization code from server:" + HashUtils.getHash(authorizationCode));
	    		}

	    		// check whether the state parameter matches
                String storedState = getStoredState(request, response);
                String state = request.getParameter("state");
                // A missing or empty stored state is always rejected, even when the request also
                // has no state parameter. This means two empty values never count as a match.
                if(Strings.isNullOrEmpty(storedState) || !storedState.equals(state)) {
                    logger.error("State parameter mismatch on return. Expected: " + storedState + " got: " + state);
                    throw new IDSClientException("State mismatch");
                }

	    		// This is the authorization code grant form. The redirect URI must match the one
	    		// sent in the auth request, which comes from the same configuration.
	    		MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
	    		form.add("grant_type", "authorization_code");
	    		form.add("code", authorizationCode);

				// set the redirect URI on this request, since this is the same redirect URI that's been used so far.
				String redirectUri = clientConfig.getRedirectUri();
				if (redirectUri != null) {
				    form.add("redirect_uri", redirectUri);
				}

		    	if(logger.isDebugEnabled()) {
		    		logger.debug("Try to get tokens from server:" + serverConfig.getTokenEndpointUri());
		    	}

				HttpHeaders headers = new HttpHeaders();
				// Client id and secret are percent-encoded before they are joined with ":" and
				// Base64-encoded for HTTP Basic auth. For example, id "a" and secret "b" give
				// "Basic YTpi".
				headers.add("Authorization", String.format("Basic %s", Base64.encode(String.format("%s:%s", UriUtils.encodePathSegment(clientConfig.getClientId(),"UTF-8"), UriUtils.encodePathSegment(clientConfig.getClientSecret(),"UTF-8")))));
				HttpEntity<?> entity = new HttpEntity<Object>(form, headers);

				String jsonString = null;
				try {
					// Make HTTP request, may receive an error response (e.g. invalid_request)
					jsonString = restTemplate.postForObject(serverConfig.getTokenEndpointUri(), entity, String.class);
				}
				catch (HttpStatusCodeException e){
					logger.error("Token Endpoint error response:  " + e.getResponseBodyAsString());
					throw new IDSClientException("Unable to obtain Access Token: " + e.getResponseBodyAsString());					
				}
                JsonElement jsonRoot = gson.fromJson(jsonString, JsonElement.class);
                JsonObject tokenResponse = jsonRoot.getAsJsonObject();

                // check if the response contains error response
                if(tokenResponse.get("error") != null){
                    // A token response can carry an "error" member even when the HTTP call
                    // succeeded, so it is checked before looking for id_token.
                    String error = tokenResponse.get("error").getAsString();
                    logger.error("Token Endpoint returned: " + error);
                    throw new IDSClientException("Unable to obtain Access Token. Token Endpoint returned: " + error);
                }
                
                String idTokenValue = null;
                if(!tokenResponse.has("id_token")){
                    logger.error("Token Endpoint did not return an id_token");
                    throw new IDSClientException("Token Endpoint did not return an id_token");
                    
                } else {
                    idTokenValue = tokenResponse.get("id_token").getAsString();
                }
                try {
                    JWTClaimsSet idClaims = validateJWTToken(idTokenValue);

                    // The nonce is read from the validated claims, so a token that fails
                    // validation never reaches the nonce comparison.
                    String nonce = idClaims.getStringClaim("nonce");

                    if (Strings.isNullOrEmpty(nonce)) {
                        logger.error("ID token did not contain a nonce claim.");
                        throw new IDSClientException("ID token did not contain a nonce claim.");
                    }
                    
                    String storedNonce = getStoredNonce(request, response);
                    
                    // Comparing from the claim side means a missing stored nonce (null) always
                    // fails.
                    if (!nonce.equals(storedNonce)) {
                        logger.error("Possible replay attack detected! The comparison of the nonce in the returned " +
                            "ID Token to the session " + nonceCookieName + " failed. Expected " + storedNonce + " got " + nonce + ".");
                        throw new IDSClientException("Possible replay attack detected! The nonce in the returned are not expected");
                    }
                    
                    // The "session" claim is the IDS session id used to load user info. Logout
                    // tokens carry it in "sid" instead.
                    String sessionId = idClaims.getStringClaim("session");
                    if(Strings.isNullOrEmpty(sessionId)) {
                        logger.error("ID token did not contain a session claim.");
                        throw new IDSClientException("ID token did not contain a session claim.");
                    }
                    StringBuffer csrfToken = new StringBuffer();
                    IUserInfo userInfo = loadUserInfo(sessionId, csrfToken);
                    if(userInfo == null) {
                        throw new IDSClientException("Failed to get user info");
                    }
                    
                    // The username check is skipped when the user info has no name. It applies
                    // only when a name is present.
                    if(!Strings.isNullOrEmpty(userInfo.getName()) && !userInfo.getName().equals(idClaims.getSubject())) {
                        logger.error("session username mismatch between id_token and user_info call: " + idClaims.getSubject() + " - " + userInfo.getName());
                        throw new IDSClientException("username mismatch");
                    }
                    
                    // set the session id on the user info object
                    ((UserInfoImpl)userInfo).setSessionId(sessionId);
                    
                    if(logger.isDebugEnabled()) {
                        logger.debug("SessionId set to UserInfo for SSO: " + HashUtils.getHash(userInfo.getSessionId()));
                    }
                    
                    // If IDS sent no CSRF header, the buffer stays empty and the attribute is set
                    // to an empty string rather than null.
                    request.setAttribute(IDS_CSRF_VALUE, csrfToken.toString());
                    return userInfo;
                    
	            } catch (ParseException e) {
	                logger.error("Failed to parse idToken, error:" + e.getLocalizedMessage());
	                throw new IDSClientException("Couldn't parse idToken: " + e);
	            }
    			
    		} catch(IDSClientException ex) {
            	// Every IDSClientException raised during the code exchange leaves a 400 status on
            	// the response before it is rethrown to the caller.
            	response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            	throw ex;
    		}
    	} else { // no authorization code or error response
    		// A callback that has neither "error" nor "code" is treated as malformed and gets a
    		// 400.
    		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            String errorMsg = "Unexpected response type";
            logger.error(errorMsg);
            throw new IDSClientException(errorMsg);
    	}
    }

    /**
     * Handles an error response authorization code flow
     * @param request
     * @param response
     * @throws IDSClientException
     * @throws IOException
     */
    private void handleError(HttpServletRequest request, HttpServletResponse response) throws IDSClientException, IOException {
        String error = request.getParameter("error");
        String errorDescription = request.getParameter("error_description");

        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        String errorMsg = "error returned from server, error:" + error + ", desc:" +errorDescription;
        logger.error(errorMsg);
        throw new IDSClientException(errorMsg);
    }

    /**
     * Create and save a nonce for replay protection into a cookie or a session.
     * When a login response is returned from IDS, it should contain the same nonce value.
     * @param request
     * @param response
     * @return the nonce stored in the cookie or in the session
     */
    private String createNonce(HttpServletRequest request, HttpServletResponse response) {
        // 50 random bits, rendered in hex without leading zeros, so the value lies in [0, 2^50 -
        // 1] and is 1 to 13 hex digits long. Don't compare nonces by length.
        String nonce = new BigInteger(50, new SecureRandom()).toString(16);
        // The value returned by CookieUtils is what goes into the auth request URL. It must be the
        // same value that later comes back from getStoredNonce.
        return CookieUtils.addCookie(request, response, nonceCookieName, nonce);
    }
    
    /**
     * Get the created nonce value that's stored in cookie or session
     * @param request
     * @param response
     * @return the nonce created before the IDS login
     */
    private String getStoredNonce(HttpServletRequest request, HttpServletResponse response) {
        // Read the cookie, then delete it, so each nonce can be used for only one callback. A
        // second callback with the same response finds no cookie and fails the comparison.
        String cookieVal = CookieUtils.getCookie(request, nonceCookieName);
        CookieUtils.deleteCookie(request, response, nonceCookieName);
        
        return cookieVal;    	
    }
    
    /**
     * Create and save a state for CSRF protection into a cookie or a session. 
     * When a login response is returned from IDS, it should contain the same state value.
     * @param request
     * @param response
     * @return the state stored in the cookie or in the session
     */
    private String createState(HttpServletRequest request, HttpServletResponse response) {
        String state = new BigInteger(50, new SecureRandom()).toString(16);    	
        return CookieUtils.addCookie(request, response, stateCookieName, state);
    }
    
    /**
     * Get the created state value that's stored in cookie or session
     * @param request
     * @param response
     * @return the state created before the IDS login
     */
    private String getStoredState(HttpServletRequest request, HttpServletResponse response) {
        // Same single-use rule as the nonce: the state cookie is deleted as soon as it is read,
        // whether the check that follows passes or fails.
        String cookieVal = CookieUtils.getCookie(request, stateCookieName);
        CookieUtils.deleteCookie(request, response, stateCookieName);
        
        return cookieVal;
    }
    
    /**
     * Extract the IDS session id and organization id from the logout token from IDS.
     * @param request
     * @return the user info holding the session, user and organization ids, null if the request has no logout token
     * @throws IDSClientException
     */
	public IUserInfo getSessionOrgIdFromLogoutToken(HttpServletRequest request) throws IDSClientException {
        logger.info("Try to get logout token from the request");

		String logoutTokenValue = request.getParameter(LOGOUT_TOKEN_NAME);
		// A request without a logout token returns null instead of throwing, so callers must
		// handle null.
		if(Strings.isNullOrEmpty(logoutTokenValue)) {
            logger.warn("Request does not contain logout token");
			return null;
		}
		
	    try {
			// Logout tokens pass through the same signature, issuer, time and audience checks as
			// id tokens.
			JWTClaimsSet claims = validateJWTToken(logoutTokenValue);

			String userId = claims.getStringClaim("user_id");
			String orgId = claims.getStringClaim("org_id");
	    	logger.info("user id:" + userId + ", org id:" + orgId);

			// Only the session claim is required. User and organization ids may be null in the
			// returned object.
			String sessionId = claims.getStringClaim("sid");
			if(Strings.isNullOrEmpty(sessionId)) {
                throw new IDSClientException("ID token did not contain a session claim.");
            }
			
			// create the UserInfoImpl object
	    	UserInfoImpl userInfo = new UserInfoImpl();
	    	userInfo.setSessionId(sessionId);
	    	userInfo.setOrgId(orgId);
	    	userInfo.setId(userId);
			
			return userInfo;

	    } catch (ParseException ex) {
        	String errorMsg = "Failed to parse claims from logout token, details:" + ex.getLocalizedMessage();
        	logger.error(errorMsg);
    		throw new IDSClientException(errorMsg);
	    }		
	}

    /**
     * @return the seconds to allow for clock skew 
     */
	public int getTimeSkewAllowance() {
		return timeSkewAllowance;
	}
    /**
     * @param timeSkewAllowance - the seconds to allow for clock skew
     */
	public void setTimeSkewAllowance(int timeSkewAllowance) {
		// Takes effect on the next validation, since the skew is read each time a token is
		// checked.
		this.timeSkewAllowance = timeSkewAllowance;
	}
	/**
	 * @return the jwt validation sevrvice
	 */
	public JWTSigningAndValidationService getValidationService(){
    	return jwtValidator;
    }
	/**
	 * @return the server configuration object
	 */
    public ServerConfiguration getServerConfiguration() {
    	return serverConfig;
    }
    /**
     * @return the client configuration object
     */
    public ClientConfiguration getClientConfiguration() {
    	return clientConfig;
    }
    /**
     * @return the object that builds the request URL for authorization request
     */
    public AuthRequestUrlBuilder getAuthRequestUrlBuilder(){
    	return authRequestBuilder;
    }
    
    /**
     * @return the cookie prefix string which is used to create the nonce and state cookie
     */
    public String getCookiePrefix() {
    	return cookiePrefix;
    }
    
    /**
     * Get a validated configuration property string, throw exception if the property is not configured or empty
     * @param props
     * @param propertyName
     * @return the required property is not empty
     * @throws IDSClientException
     */
    static private String getValidStringProperty(Properties props, String propertyName) throws IDSClientException{
    	// props.get is used instead of getProperty, so defaults are ignored. A non-String value
    	// would fail the cast.
    	Object obj = props.get(propertyName);
    	if(obj == null) {
    		throw new IDSClientException("configuration property is missing: " + propertyName);
    	} else {
    		String strProp = (String)obj;
    		if (Strings.isNullOrEmpty(strProp)) {
        		throw new IDSClientException("Must specify a value for configuration property:" + propertyName);    			
    		} else {
    			return strProp;
    		}
    	}
    }

    /**
     * Load user info from IDS api endpoint with the session id after single sign on with IDS
     * @param sessionId
     * @param csrfToken the buffer to append CSRF token from IDS if available
     * @return UserInfo object if successful
     * @throws IDSClientException
     */
    private IUserInfo loadUserInfo(String sessionId, StringBuffer csrfToken) throws IDSClientException {    	
    	try {
			if(logger.isDebugEnabled()) {
	    		logger.debug("Try to get current user info for session:" + HashUtils.getHash(sessionId));
	    	}
	    	
	        HttpHeaders reqHeaders = new HttpHeaders();
	    	// The IDS session id from the id token is sent as a header; the request carries no
	    	// other credential.
	    	reqHeaders.add("IDS-SESSION-ID", sessionId);
			HttpEntity<Object> entity = new HttpEntity<Object>(reqHeaders);
	
			//get the current user info
			String issuerUrl = serverConfig.getIssuer();
			if(issuerUrl.endsWith("/")) {
				issuerUrl = issuerUrl.substring(0, issuerUrl.length() - 1);
			}				
			String currentUserInfoUrl = issuerUrl + CURRENT_USERINFO_RELATIVE_URL;
			
			String jsonString = null;
			String csrfFromIDS = null;
			try {
				ResponseEntity<String> responseEntity = restTemplate.exchange(currentUserInfoUrl, HttpMethod.GET, entity, String.class);
				jsonString = responseEntity.getBody();
				
				// get CSRF token from response header if there is a CSRF value returned header 
				HttpHeaders headers = responseEntity.getHeaders();
				// Only the first value of the CSRF header is used. It is appended to the caller's
				// buffer only after the body has parsed successfully.
				csrfFromIDS = headers.getFirst(IDS_CSRF_VALUE);
				if(logger.isDebugEnabled()) {
					logger.debug("CSRF filter value from IDS:" + csrfFromIDS);
				}
			}
			catch (HttpStatusCodeException exc){
                ErrorInfo errorInfo = convert(exc);
                logger.error("Failed to get user info due to error:  " + (errorInfo == null || errorInfo.getError() == null
                    ? exc.getStatusCode() : errorInfo.getError().getMessage()));
                // IDS error responses surface as ICSServiceException with the original HTTP
                // status, not as IDSClientException.
                throw new ICSServiceException(errorInfo, exc.getStatusCode());
			}
	    	if(logger.isDebugEnabled()) {
	    		logger.debug("Got user info for session:" + HashUtils.getHash(sessionId));
	    	}

			//create the user info object
			try {
				IUserInfo userInfo = UserInfoImpl.fromJsonString(jsonString);
		        
		        if(!Strings.isNullOrEmpty(csrfFromIDS)) {
		        	csrfToken.append(csrfFromIDS);
		        }
		        
				return userInfo;
			} catch(JsonParseException ex) {
				throw new IDSClientException("Failed to parse user info from the JSON object");
			}
		} catch (Throwable e) {
			// Exceptions this method already typed are passed through unchanged. Anything else,
			// including runtime errors, is wrapped into an IDSClientException.
			if(e instanceof IDSClientException || e instanceof ICSServiceException) {
				// rethrow the IDS client exception
				throw e;
			} else {
	        	String errorMsg = "Unexpected error when getting userinfo for session:" + HashUtils.getHash(sessionId) + ", error:" + e.getLocalizedMessage();
	        	logger.error(errorMsg);
	    		throw new IDSClientException("Unpected error happened when getting user info, error:" + e.getLocalizedMessage());				
			}
		}    

    }
    /**
     * Check the JWT token signature, content and other validation parts
     * @param tokenString
     * @throws IDSClientException
     * @throws ParseException
     * @return the JWTClaimsSet in the token 
     */
    private JWTClaimsSet validateJWTToken(String tokenString) throws ParseException, IDSClientException{
    	JWT jwtToken = JWTParser.parse(tokenString);
    	JWTClaimsSet claims = jwtToken.getJWTClaimsSet();
    	Algorithm tokenAlg = jwtToken.getHeader().getAlgorithm();
    	
    	Algorithm clientAlg = clientConfig.getIdTokenSignedResponseAlg();
    	// The algorithm is compared before the token type is examined. When an algorithm is
    	// configured, a token carrying any other header algorithm is rejected before its signature
    	// is considered.
    	if(clientAlg != null && !clientAlg.equals(tokenAlg)){
    		logger.error("Token algorithm: " + tokenAlg + " does not match expected algorithm: " + clientAlg + " for client id:" + clientConfig.getClientId());
    		throw new IDSClientException("Token algorithm does not match");
    	}
    	// Unsigned tokens pass only when the client has a configured algorithm, and the check
    	// above has already required the token's algorithm to equal it. In practice this means the
    	// configured algorithm must be "none".
    	if(jwtToken instanceof PlainJWT){
        	if(clientAlg == null){
        		logger.error("Unsigned JWT tokens can only be used if explicitly configured in client for client id:" + clientConfig.getClientId());
        		throw new IDSClientException("Unsigned JWT token is not supported");
        	}
        	if(tokenAlg != null && !tokenAlg.equals(Algorithm.NONE)){
        		logger.error("Unsigned token received, expected signature with " + tokenAlg);
        		throw new IDSClientException("Unsigned token is not supported");
        	}    		
    	} else if(jwtToken instanceof SignedJWT){
    		SignedJWT signedJWTToken = (SignedJWT) jwtToken;
    		if(!jwtValidator.validateSignature(signedJWTToken)) {
    			logger.error("Signature validation failed for client id:" + clientConfig.getClientId());
    			throw new IDSClientException("Signature validation failed");
    		}    		
    	}
    	else {
    		logger.error("Unable to handle encrypted jwt token for client id:" + clientConfig.getClientId());
    		throw new IDSClientException("Unable to handle encrypted jwt token");    		
    	}
    	
    	// check the claim validity
    	if(claims.getIssuer() == null){
    		logger.error("jwt token issuer is null");
    		throw new IDSClientException("JWT Token Issuer is null");
    	}
    	if(!claims.getIssuer().equals(serverConfig.getIssuer())){
    		logger.error("Issuers do not match, expected " + serverConfig.getIssuer() + " got " + claims.getIssuer());
    		throw new IDSClientException("Token from unexpected issuer:" + claims.getIssuer());
    	}
    	if(claims.getExpirationTime() == null){
    		logger.error("JWT token does not have required expiration claim");
    		throw new IDSClientException("JWT Token does not have required expiration claim");
    	}
    	
    	// it's OK to allow for some slop here
    	Date nowLessSkew = new Date(System.currentTimeMillis() - (timeSkewAllowance * 1000));
    	if(nowLessSkew.after(claims.getExpirationTime())) {
    		logger.error("JWT Token is expired: " + claims.getExpirationTime());
    		throw new IDSClientException("JWT Token is expired: " + claims.getExpirationTime());
    	}
    	
    	// the not-before claim is optional; allow for clock skew here too
    	if(claims.getNotBeforeTime() != null) {
    		// Not-before is checked against the current time plus the skew. A token whose nbf is
    		// up to 300 seconds in the future is accepted.
    		Date nowPlusSkew = new Date(System.currentTimeMillis() + (timeSkewAllowance * 1000));
    		if(nowPlusSkew.before(claims.getNotBeforeTime())) {
    			logger.error("JWT Token not valid until: " + claims.getNotBeforeTime());
    			throw new IDSClientException("JWT Token not valid until: " + claims.getNotBeforeTime());
    		}
    	}
    	if(claims.getIssueTime() == null) {
    		logger.error("JWT Token does not have required issued-at claim");
    		throw new IDSClientException("JWT Token does not have required issued-at claim");    	
    	} else {
    		// the issue time must not be in the future
    		Date nowPlusSkew = new Date(System.currentTimeMillis() + (timeSkewAllowance * 1000));
    		if(nowPlusSkew.before(claims.getIssueTime())) {
    			logger.error("JWT Token was issued in the future: " + claims.getIssueTime());
    			throw new IDSClientException("JWT Token was issued in the future: " + claims.getIssueTime());
    		}        			
    	}
    	
    	// the audience is required
    	if(claims.getAudience() == null){
    		logger.error("JWT Token audience is null");
    		throw new IDSClientException("JWT token audience is null");
    	}
    	// ensure that we match
    	if(!claims.getAudience().contains(clientConfig.getClientId())){
    		logger.error("Audience does not match, expected " + clientConfig.getClientId() + " got " + claims.getAudience());
    		throw new IDSClientException("Audience does not match, expected " + clientConfig.getClientId() + " got " + claims.getAudience());
    	}
    	
    	return claims;
    }

    private ErrorInfo convert(HttpStatusCodeException ex) {
    	ErrorInfo errorInfo = null;
    	
    	try {
    		// Returns null when the body cannot be parsed as ErrorInfo. The failure is logged, not
    		// thrown.
    		errorInfo = gson.fromJson(ex.getResponseBodyAsString(), ErrorInfo.class);
    	} catch (Exception e) {
    		logger.error("IDS not returning proper error json. Returned response - {}", ex.getResponseBodyAsString());
    	}
    	return errorInfo;
    }
}
