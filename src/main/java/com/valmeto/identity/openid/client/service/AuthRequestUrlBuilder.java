package com.valmeto.identity.openid.client.service;

import com.valmeto.identity.openid.client.ClientConfiguration;
import com.valmeto.identity.openid.client.ServerConfiguration;

import java.util.Properties;

/**
 * Builds the URL to start the OIDC flow.
 *
 */
public interface AuthRequestUrlBuilder {

    /**
     * Builds the URL to start the OIDC flow.
     * 
     * @param serverConfig
     *            the authorization server's configuration.
     * @param clientConfig
     *            the client's configuration.
     * @param redirectUri
     *            the URL to be redirected to after user sign-in.
     * @param nonce
     *            a random value the id token must carry back, to protect from replay.
     * @param state
     *            a random value to protect from CSRF.
     * @param params
     *            additional parameters.
     * 
     * @return the URL to start OIDC flow.
     */
    String buildAuthRequestUrl(ServerConfiguration serverConfig, ClientConfiguration clientConfig, String redirectUri,
            String nonce, String state, Properties params);

}
