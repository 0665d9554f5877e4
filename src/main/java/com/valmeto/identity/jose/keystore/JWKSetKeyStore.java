package com.valmeto.identity.jose.keystore;

import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.List;

/**
 * A JWK set loaded from the classpath, holding the keys that IDS signs its tokens with.
 */
public class JWKSetKeyStore {
    private String location;
    private JWKSet jwkSet;

    /**
     * Loads the JWK set from the named classpath resource.
     * @throws IllegalArgumentException when the resource is missing or is not a JWK set
     */
    public void setLocation(String location) {
        // The name is resolved against the classpath of this class's loader, not the file system.
        try (InputStream in = JWKSetKeyStore.class.getClassLoader().getResourceAsStream(location)) {
            if (in == null) {
                throw new IllegalArgumentException("Key set resource not found: " + location);
            }
            jwkSet = JWKSet.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The location is recorded only after the set parses, so a failed call leaves the
            // earlier location and keys in place.
            this.location = location;
        } catch (IOException | ParseException e) {
            throw new IllegalArgumentException("Key set could not be read from " + location + ": " + e.getMessage(), e);
        }
    }

    public String getLocation() {
        return location;
    }

    public List<JWK> getKeys() {
        // Throws NullPointerException when called before setLocation.
        return jwkSet.getKeys();
    }
}
