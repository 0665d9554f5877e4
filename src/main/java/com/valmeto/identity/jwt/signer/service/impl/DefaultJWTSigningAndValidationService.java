/*
 * Builds one JWSVerifier per key of a JWKSetKeyStore at construction and then checks JWT
 * signatures against them. The constructor chooses an RSA, EC or HMAC verifier by key class and
 * throws on any other key type or on unusable key material. validateSignature tries the verifiers
 * in key-set order, narrowed to a single key when the token header names a key id.
 */
package com.valmeto.identity.jwt.signer.service.impl;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jwt.SignedJWT;
import com.valmeto.identity.jose.keystore.JWKSetKeyStore;
import com.valmeto.identity.jwt.signer.service.JWTSigningAndValidationService;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates signatures with a verifier for each key of a JWK set. A token whose header names a
 * key id is checked with that key only; one without is checked with every key.
 */
public class DefaultJWTSigningAndValidationService implements JWTSigningAndValidationService {
    private static final Logger logger = LoggerFactory.getLogger(DefaultJWTSigningAndValidationService.class);

    /**
     * Keeps key-set order so that tokens without a kid are tried against keys in that order; a
     * repeated id replaces the earlier verifier but keeps its position.
     */
    private final Map<String, JWSVerifier> verifiers = new LinkedHashMap<>();

    /**
     * @throws InvalidKeySpecException when a key's material can't be used
     * @throws NoSuchAlgorithmException when a key is of a type that has no verifier
     */
    public DefaultJWTSigningAndValidationService(JWKSetKeyStore keyStore)
            throws InvalidKeySpecException, NoSuchAlgorithmException {
        int index = 0;
        for (JWK key : keyStore.getKeys()) {
            // Keys without an id get one from their position, e.g. the third key becomes key-2;
            // index counts every key, named or not.
            String id = key.getKeyID() != null ? key.getKeyID() : "key-" + index;
            index++;
            try {
                if (key instanceof RSAKey) {
                    verifiers.put(id, new RSASSAVerifier((RSAKey) key));
                } else if (key instanceof ECKey) {
                    verifiers.put(id, new ECDSAVerifier((ECKey) key));
                } else if (key instanceof OctetSequenceKey) {
                    verifiers.put(id, new MACVerifier((OctetSequenceKey) key));
                } else {
                    // Any other key type aborts construction, so no service is built with some
                    // keys skipped.
                    throw new NoSuchAlgorithmException("No verifier for key type " + key.getKeyType() + " of key " + id);
                }
            } catch (JOSEException e) {
                // Verifier construction failures are rethrown with the key id in the message.
                throw new InvalidKeySpecException("Unusable key " + id + ": " + e.getMessage(), e);
            }
        }
    }

    @Override
    public boolean validateSignature(SignedJWT jwt) {
        String keyId = jwt.getHeader().getKeyID();
        for (Map.Entry<String, JWSVerifier> entry : verifiers.entrySet()) {
            // With a kid in the header only the verifier stored under exactly that id is tried; a
            // kid matching none returns false even if another key would verify.
            if (keyId != null && !keyId.equals(entry.getKey())) {
                continue;
            }
            try {
                // A false result only means this key did not match, so the loop moves on to the
                // next key.
                if (jwt.verify(entry.getValue())) {
                    return true;
                }
            } catch (JOSEException e) {
                // A key that cannot check this algorithm, e.g. an HMAC key against an RS256 token,
                // is logged and skipped rather than failing the whole check.
                logger.warn("Key " + entry.getKey() + " can't verify a " + jwt.getHeader().getAlgorithm() + " signature: " + e.getMessage());
            }
        }
        // Reached when no tried key verified, including when the key set is empty.
        return false;
    }
}
