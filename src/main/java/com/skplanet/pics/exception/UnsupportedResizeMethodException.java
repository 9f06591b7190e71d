/*
 * Checked exception thrown by URLFactory when the resize method is not one PicsContext accepts.
 */
package com.skplanet.pics.exception;

public class UnsupportedResizeMethodException extends PicsException {
    private static final long serialVersionUID = 22135236L;

    /**
     * Default constructor.
     * @param message Exception message.
     */
    public UnsupportedResizeMethodException(String message) {
        super(message);
    }
}
