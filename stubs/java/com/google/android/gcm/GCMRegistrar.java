/*
 * Stand-in for the GCM client library's GCMRegistrar (no client jar on Maven Central). Device and
 * manifest checks work as in the library. There is no GCM server here: register() makes a
 * registration id locally and hands it to the app's GCMIntentService as a REGISTRATION intent,
 * which stores it and calls onRegistered.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";
	static final String GSF_PACKAGE = "com.google.android.gsf";

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException when the device has no services framework. */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/**
	 * Throws IllegalStateException unless the manifest declares the C2D_MESSAGE permission and a
	 * receiver guarded by the GCM send permission that handles both GCM intents.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		PackageInfo info;
		try {
			info = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Could not get receivers for package " + packageName);
		}
		Set<String> allowed = new HashSet<String>();
		if (info.receivers != null) {
			for (ActivityInfo receiver : info.receivers) {
				if (PERMISSION_GCM_INTENTS.equals(receiver.permission)) {
					allowed.add(receiver.name);
				}
			}
		}
		if (allowed.isEmpty()) {
			throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_GCM_INTENTS);
		}
		checkReceiver(pm, packageName, allowed, GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		checkReceiver(pm, packageName, allowed, GCMConstants.INTENT_FROM_GCM_MESSAGE);
	}

	private static void checkReceiver(PackageManager pm, String packageName, Set<String> allowed, String action) {
		Intent intent = new Intent(action).setPackage(packageName);
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
		if (receivers == null || receivers.isEmpty()) {
			throw new IllegalStateException("No receivers for action " + action);
		}
		for (ResolveInfo receiver : receivers) {
			if (!allowed.contains(receiver.activityInfo.name)) {
				throw new IllegalStateException("Receiver " + receiver.activityInfo.name
						+ " is not guarded by " + PERMISSION_GCM_INTENTS);
			}
		}
	}

	/** The stored registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		Intent intent = new Intent(GCMConstants.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.putExtra(GCMConstants.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", ""));
		GCMBaseIntentService.runIntentInService(context, intent,
				GCMBroadcastReceiver.getDefaultIntentServiceClassName(context));
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
