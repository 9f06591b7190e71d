package com.skplanet.pics.exception;

/**
 * Checked base exception, so catching it covers every exception in this package.
 */
public class PicsException extends Exception {
    private static final long serialVersionUID = 100101234L;

    /**
     * Default constructor.
     * @param message Exception message.
     */
    public PicsException(String message) {
        super(message);
    }
}
