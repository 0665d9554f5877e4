package com.valmeto.identity.util;

import com.google.common.base.Strings;
import com.valmeto.cloud.service.security.util.HashUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper for Cookie Admin
 *
 */
public class CookieUtils {

	private static final Logger logger = LoggerFactory.getLogger(CookieUtils.class); 
	
	/**
	 * Add cookie to resposne, this operation help to log cookie
	 * @param request request servlet request
	 * @param response servlet response
	 * @param cookieName cookie name
	 * @return cookie value
	 */
	public static String addCookie(HttpServletRequest request, HttpServletResponse response, 
								 String cookieName, String value, String domain, String path, boolean bHttpOnly, boolean bLogHashValue) {
		
		// With debug on, a null value and hashing on passes null to HashUtils.getHash.
		if (logger.isDebugEnabled()) {
			String logValue = value;
			if (bLogHashValue) {
				logValue = HashUtils.getHash(value);
			}
			logger.debug("Try to add cookie: " + cookieName + ", value:" + logValue);
		}
	
		// Secure, path and max age are set in createCookie; this only logs and adds the cookie.
		Cookie cookie = createCookie(request, cookieName, value, domain, path, bHttpOnly);
		response.addCookie(cookie);
		return value;
	}

	/**
	 * Add cookie to response
	 * @param request request servlet request
	 * @param response servlet response
	 * @param cookieName cookie name
	 * @return cookie value
	 */
	public static String addCookie(HttpServletRequest request, HttpServletResponse response,
								   String cookieName, String value, String domain, String path, boolean bHttpOnly) {
		return addCookie(request, response, cookieName, value, domain, path, bHttpOnly, false/*bLogHashValue*/);
	}
		
	/**
	 * Add cookie to response
	 * @param request request servlet request
	 * @param response servlet response
	 * @param cookieName cookie name
	 * @return cookie value
	 */
	public static String addCookie(HttpServletRequest request, HttpServletResponse response, 
								   String cookieName, String value) {
		// Defaults: no domain, the context path, HttpOnly, value logged as is.
		return addCookie(request, response, cookieName, value, null/*domain*/, null/*path*/, true/*bHttpOnly*/, false/*bLogHashValue*/);
	}
		
	/**
	 * Add cookie with hash of value to response
	 * @param request request servlet request
	 * @param response servlet response
	 * @param cookieName cookie name
	 * @return cookie value
	 */
	public static String addCookieLogHashValue(HttpServletRequest request, HttpServletResponse response, 
								   String cookieName, String value) {
		// Logs only a hash of the value, for values that must not show up in logs.
		return addCookie(request, response, cookieName, value, null/*domain*/, null/*path*/, true/*bHttpOnly*/, true/*bLogHashValue*/);
	}
		
	/**
	 * Add cookie to response
	 * @param request request servlet request
	 * @param response servlet response
	 * @param cookieName cookie name
	 * @param value value
	 * @param bHttpOnly true then non-HTTP request wil not see it, might be JS page
	 * @return cookie value
	 */
	public static String addCookie(HttpServletRequest request, HttpServletResponse response, 
			String cookieName, String value, boolean bHttpOnly) {
		return addCookie(request, response, cookieName, value, null/*domain*/, null/*path*/, bHttpOnly, false/*bLogHashValue*/);
	}
	
	/**
	 * Returns the encoded value that was set, or null if encoding fails, and then adds no cookie.
	 */
	public static String addURLEncodedCookie(HttpServletRequest request, HttpServletResponse response,
										String cookieName, String value) {
		String encodedVal = value;
		try {
			encodedVal = URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException ex) {
			logger.error("Failed to encode cookie, error:" + ex);
			return null;
		}
		return addCookie(request, response, cookieName, encodedVal);
	}
	
	/**
	 * Get cookie
	 * @param request - HttpServletRequest
	 * @param cookieName - cookie name
	 * @return cookie value, null if not found
	 */
	public static String getCookie(HttpServletRequest request, String cookieName) {
		return getCookieHelper(request, cookieName, false/*bLogHashValue*/);
	}
	
	/**
	 * Get cookie and hash of string value will be logged
	 * @param request - HttpServletRequest
	 * @param cookieName - cookie name
	 * @return cookie value, null if not found
	 */
	public static String getCookieLogHashValue(HttpServletRequest request, String cookieName) {
		return getCookieHelper(request, cookieName, true/*bLogHashValue*/);
	}
	
	public static String getURLEncodedCookie(HttpServletRequest request, String cookieName) {
		String cookieVal = getCookieHelper(request, cookieName, false);
		// A missing and an empty cookie both give null.
		if (Strings.isNullOrEmpty(cookieVal)) {
			return null;
		}
		String decodedVal = cookieVal;
		try {
			// A failed decode returns the raw value.
			decodedVal = URLDecoder.decode(cookieVal, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException ex) {
			logger.error("Failed to decode cookie, error:" + ex);
		}
		return decodedVal;
	}
	
	/**
	 * Get cookie
	 * @param request - HttpServletRequest
	 * @param cookieName - cookie name
	 * @param bLogHashValue - log the hash of the value instead of the value
	 * @return return cookie value
	 */
	private static String getCookieHelper(HttpServletRequest request, String cookieName, boolean bLogHashValue) {
		
		String value = null;
		Cookie [] cookies = request.getCookies();
		if (cookies == null) {
			return null;
		}
		
		// With several cookies of the same name, only the first one sent by the client is used.
		for(Cookie cookie : cookies) {
			if(cookieName.equals(cookie.getName())) {
				value = cookie.getValue();
				
				if (logger.isDebugEnabled()) {
					String logValue = value;
					if (bLogHashValue) {
						logValue = HashUtils.getHash(value);
					}
					logger.debug("Find cookie: " + cookieName + ", value:" + logValue);
				}
				break;
			}
		}
		return value;
	}
	
	/**
	 * Delete cookie
	 * @param request request servlet request
	 * @param response servlet reponse
	 * @param cookieName cookie name
	 * @param domain cookie domain
	 * @param path cookie path
	 * @param bHttpOnly true then non-HTTP request will not see it, might be JS page
	 */
	public static void deleteCookie(HttpServletRequest request, HttpServletResponse response,
									String cookieName, String domain, String path, boolean bHttpOnly) {
		// Deletion only takes effect when name, domain and path match the original cookie, so pass
		// the same ones used in addCookie.
		Cookie cookie = createCookie(request, cookieName, null, domain, path, bHttpOnly);
		// Max age 0 tells the browser to drop the cookie; it has to come after createCookie, which
		// sets -1.
		cookie.setMaxAge(0);
		response.addCookie(cookie);
		
		if (logger.isDebugEnabled()) {
			logger.debug("Delete cookie: " + cookieName);
		}
	}

	/**
	 * Delete cookie
	 * @param request request servlet request
	 * @param response servlet reponse
	 * @param cookieName cookie name
	 */
	public static void deleteCookie(HttpServletRequest request, HttpServletResponse response, String cookieName) {
		deleteCookie(request, response, cookieName, null/*domain*/, null/*path*/, true/*bHttpOnly*/);
	}
	
	/**
	 * Delete cookie
	 * @param request request servlet request
	 * @param response servlet reponse
	 * @param cookieName cookie name
	 * @param bHttpOnly true then non-HTTP request will not see it, might be JS page
	 */
	public static void deleteCookie(HttpServletRequest request, HttpServletResponse response, String cookieName, boolean bHttpOnly) {
		deleteCookie(request, response, cookieName, null/*domain*/, null/*path*/, bHttpOnly);
	}

	private static Cookie createCookie(HttpServletRequest request, String cookieName, String value, String domain, String path, boolean bHttpOnly) {
		Cookie cookie = new Cookie(cookieName, value);
		cookie.setHttpOnly(bHttpOnly);
		// Marked Secure only when the request came over HTTPS, so over plain HTTP the cookie
		// travels unsecured.
		cookie.setSecure(request.isSecure());
		if (!Strings.isNullOrEmpty(domain)) {
			cookie.setDomain(domain);
		}
		
		if (!Strings.isNullOrEmpty(path)) {
			cookie.setPath(path);
		} else {
			// With no path given, the cookie is scoped to the application's context path. An empty
			// context path falls back to the container default.
			cookie.setPath(request.getContextPath());
		}
		// -1 makes it a session cookie that the browser drops on close.
		cookie.setMaxAge(-1);
		return cookie;
	}
}
