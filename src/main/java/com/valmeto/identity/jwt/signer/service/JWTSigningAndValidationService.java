package com.valmeto.identity.jwt.signer.service;

import com.nimbusds.jwt.SignedJWT;

/**
 * Checks the signatures of the JWTs that IDS issues.
 */
public interface JWTSigningAndValidationService {

    /**
     * @return true when one of the known keys verifies the token's signature
     */
    boolean validateSignature(SignedJWT jwtString);
}
