/*
 * Assembles an authorization code request URL from the server's authorization endpoint and the
 * client settings, adding each parameter as a form-encoded name=value pair.
 */
package com.valmeto.identity.openid.client.service.impl;

import com.valmeto.identity.openid.client.ClientConfiguration;
import com.valmeto.identity.openid.client.ServerConfiguration;
import com.valmeto.identity.openid.client.service.AuthRequestUrlBuilder;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Builds a plain authorization code request: the parameters go, query-encoded, in the query of
 * the authorization endpoint URI.
 */
public class PlainAuthRequestUrlBuilder implements AuthRequestUrlBuilder {

    @Override
    public String buildAuthRequestUrl(ServerConfiguration serverConfig, ClientConfiguration clientConfig,
            String redirectUri, String nonce, String state, Properties params) {
        String endpoint = serverConfig.getAuthorizationEndpointUri();
        // Uses & when the endpoint already has a query, so existing parameters stay: an endpoint
        // ending in ?x=1 continues with &response_type=code.
        StringBuilder url = new StringBuilder(endpoint).append(endpoint.contains("?") ? "&" : "?");
        append(url, "response_type", "code");
        append(url, "client_id", clientConfig.getClientId());
        // Scopes are space-joined before encoding, so openid and profile become
        // scope=openid+profile in set iteration order; a null scope set throws
        // NullPointerException.
        append(url, "scope", String.join(" ", clientConfig.getScope()));
        append(url, "redirect_uri", redirectUri);
        append(url, "nonce", nonce);
        append(url, "state", state);
        // Extra params follow the standard ones; a name such as state is added a second time, not
        // replaced.
        if (params != null) {
            for (String name : params.stringPropertyNames()) {
                append(url, name, params.getProperty(name));
            }
        }
        // Every append ends with &, and at least six appends always run, so this drops one
        // trailing &.
        return url.substring(0, url.length() - 1);
    }

    /**
     * Form encoding turns spaces into +, and a null name or value throws NullPointerException.
     */
    private static void append(StringBuilder url, String name, String value) {
        url.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
            .append(URLEncoder.encode(value, StandardCharsets.UTF_8)).append('&');
    }
}
