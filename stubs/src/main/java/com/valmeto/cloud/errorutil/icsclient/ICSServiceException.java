package com.valmeto.cloud.errorutil.icsclient;

import com.valmeto.cloud.errorutil.error.model.ErrorInfo;

import org.springframework.http.HttpStatus;

/**
 * Stand-in for the maker's error library: an IDS error status with the error body IDS sent.
 * The error info is null when IDS sent no JSON error body.
 */
public class ICSServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final ErrorInfo errorInfo;
    private final HttpStatus status;

    public ICSServiceException(ErrorInfo errorInfo, HttpStatus status) {
        super(status + ": " + (errorInfo == null || errorInfo.getError() == null ? null : errorInfo.getError().getMessage()));
        this.errorInfo = errorInfo;
        this.status = status;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public HttpStatus getStatus() {
        return status;
    }
}
