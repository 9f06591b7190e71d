/*
 * Checked exception for an extension or format name that is not among PicsContext's supported
 * formats.
 */
package com.skplanet.pics.exception;

public class UnsupportedFileFormatException extends PicsException {
    private static final long serialVersionUID = 1123124125L;

    /**
     * Default constructor.
     * @param message Exception message.
     */
    public UnsupportedFileFormatException(String message) {
        super(message);
    }
}
