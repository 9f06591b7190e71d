package com.skplanet.pics.exception;

/**
 * Thrown only when width and height are both negative; one negative side is accepted.
 */
public class NegativeSizeException extends PicsException {
    private static final long serialVersionUID = 33245680215L;

    /**
     * Default constructor.
     * @param w width
     * @param h height
     */
    public NegativeSizeException(int w, int h) {
        super("width and height are both negative numbers. (width: " + w + ", height : " + h + ")");
    }
}
