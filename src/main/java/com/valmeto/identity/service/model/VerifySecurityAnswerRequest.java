/*
 * Request body pairing a token with a security answer to verify; null fields are omitted when
 * serialized.
 */
package com.valmeto.identity.service.model;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class VerifySecurityAnswerRequest {
    private String token;
    /**
     * Stored as given, with no trimming or case folding applied here.
     */
    private String securityAnswer;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecurityAnswer() {
        return securityAnswer;
    }

    public void setSecurityAnswer(String securityAnswer) {
        this.securityAnswer = securityAnswer;
    }

}
