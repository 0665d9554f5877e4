package com.valmeto.identity.openid.client;

/**
 * Generic IDSClientException class.
 */
public class IDSClientException extends Exception {

    private static final long serialVersionUID = 3161189581416661997L;

    private String message;

    /**
     * Create an IDSClientException with given message.
     * 
     * @param message
     *            String
     */
    public IDSClientException(String message) {
        // Only this field holds the text; the superclass message stays null because getMessage
        // below reads this field instead.
        this.message = message;
    }

    /**
     * Create an IDSClientException with given Throwable.
     * 
     * @param thr
     *            Original exception
     */
    public IDSClientException(Throwable thr) {
        // The message field stays null here, so getMessage returns null rather than the cause's
        // text.
        super(thr);
    }

    /**
     * Create an IDSClientException with given message and Throwable.
     * 
     * @param message
     *            String
     * @param thr
     *            Original exception
     */
    public IDSClientException(String message, Throwable thr) {
        super(message, thr);
        this.message = message;
    }

    /**
     * Returns the stored field, never the message inherited from Throwable.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
