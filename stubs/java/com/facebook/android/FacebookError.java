/*
 * Stand-in for the legacy Facebook Android SDK class com.facebook.android.FacebookError (the SDK is
 * not on Maven Central): the error type of the request listener. This stand-in reports failures as
 * I/O errors and never raises it.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
