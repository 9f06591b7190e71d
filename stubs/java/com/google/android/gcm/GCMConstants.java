/*
 * Part of the stand-in for the GCM client library (no client jar on Maven Central): the intent
 * actions and extras of the GCM protocol.
 */
package com.google.android.gcm;

public final class GCMConstants {

	public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_ERROR = "error";

	private GCMConstants() {
	}
}
