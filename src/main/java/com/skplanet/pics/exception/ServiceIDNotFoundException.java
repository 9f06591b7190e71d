/*
 * Checked exception thrown by getURLPrefix when no service ID has been set.
 */
package com.skplanet.pics.exception;

public class ServiceIDNotFoundException extends PicsException {
    private static final long serialVersionUID = 10010101010L;

    /**
     * Default constructor.
     */
    public ServiceIDNotFoundException() {
        super("service id is null");
    }
}
