/*
 * Writes cookies through CookieUtils into a mock response, then copies them into a new mock
 * request, as a browser would, and reads them back. This checks the attributes each add method
 * sets, the URL-encoded round trip, and that deleting sends an empty cookie with max age 0. A
 * missing cookie, or a request with no cookies at all, reads as null.
 */
package com.valmeto.identity.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class CookieUtilsTest {

    /** Sends back to the server the cookies that a response set, as a browser would. */
    private static MockHttpServletRequest nextRequest(MockHttpServletResponse response) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(response.getCookies());
        return request;
    }

    @Test
    void addedCookiesAreReadBackPlainAndHashLogged() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The context path becomes the cookie path, as the "/app" check below shows.
        request.setContextPath("/app");
        MockHttpServletResponse response = new MockHttpServletResponse();

        // addCookie returns the value it stored.
        assertEquals("v1", CookieUtils.addCookie(request, response, "plain", "v1"));
        CookieUtils.addCookieLogHashValue(request, response, "secret", "s3");
        // The trailing false is what makes this cookie readable by scripts: it is the only one of
        // the three that is not HttpOnly.
        CookieUtils.addCookie(request, response, "script", "v2", false);

        Cookie plain = response.getCookie("plain");
        assertTrue(plain.isHttpOnly());
        assertEquals("/app", plain.getPath());
        // A max age of -1 makes it a session cookie in the Servlet API, kept only until the
        // browser closes.
        assertEquals(-1, plain.getMaxAge());
        assertEquals(false, response.getCookie("script").isHttpOnly());

        MockHttpServletRequest next = nextRequest(response);
        assertEquals("v1", CookieUtils.getCookie(next, "plain"));
        // The cookie added through the hash-logging method reads back as its original value, s3.
        assertEquals("s3", CookieUtils.getCookieLogHashValue(next, "secret"));
        assertNull(CookieUtils.getCookie(next, "missing"));
        assertNull(CookieUtils.getCookie(new MockHttpServletRequest(), "plain"));
    }

    @Test
    void urlEncodedCookieRoundTrip() {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // A space, a semicolon, an equals sign, a comma, a non-ASCII letter, a slash and quotes
        // are characters that cannot stand raw in a cookie value.
        String value = "a b;c=d,é/\"x\"";
        String sent = CookieUtils.addURLEncodedCookie(new MockHttpServletRequest(), response, "enc", value);

        // The returned string is the encoded form that was actually stored, not the original
        // value.
        assertEquals(sent, response.getCookie("enc").getValue());
        assertEquals(value, CookieUtils.getURLEncodedCookie(nextRequest(response), "enc"));
        assertNull(CookieUtils.getURLEncodedCookie(new MockHttpServletRequest(), "enc"));
    }

    @Test
    void deleteSetsMaxAgeZero() {
        MockHttpServletResponse response = new MockHttpServletResponse();
        CookieUtils.deleteCookie(new MockHttpServletRequest(), response, "gone", "example.com", "/p", true);

        Cookie cookie = response.getCookie("gone");
        // Max age 0 tells the browser to drop the cookie, so no value is sent. The domain and path
        // must match the ones the cookie was set with.
        assertEquals(0, cookie.getMaxAge());
        assertNull(cookie.getValue());
        assertEquals("example.com", cookie.getDomain());
        assertEquals("/p", cookie.getPath());
    }
}
