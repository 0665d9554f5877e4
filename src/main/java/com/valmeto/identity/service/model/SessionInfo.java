/*
 * Describes a session by its ID, whether it is valid, and when it expires.
 */
package com.valmeto.identity.service.model;

public class SessionInfo {
    private String sessionId;
    /**
     * A nullable Boolean, so an unknown validity stays distinct from false.
     */
    private Boolean valid;
    /**
     * The expiry is kept as a string and never parsed here.
     */
    private String expiryTime;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }
    
}
