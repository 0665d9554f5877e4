package com.valmeto.cloud.errorutil.error.model;

/**
 * Stand-in for the maker's error library: the JSON error body IDS sends,
 * {"error": {"message": "..."}}, as read with Gson.
 */
public class ErrorInfo {
    private ErrorDetail error;

    public ErrorDetail getError() {
        return error;
    }

    public void setError(ErrorDetail error) {
        this.error = error;
    }

    public static class ErrorDetail {
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
