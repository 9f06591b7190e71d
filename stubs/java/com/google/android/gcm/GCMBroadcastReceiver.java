/*
 * Stand-in for the GCM client library's receiver (no client jar on Maven Central): the manifest's
 * receiver for GCM intents, which hands each one to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		GCMBaseIntentService.runIntentInService(context, intent, getDefaultIntentServiceClassName(context));
	}

	/** The app's service: GCMIntentService in the application's package. */
	static String getDefaultIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
