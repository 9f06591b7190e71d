/*
 * Stand-in for the Google Analytics v1 tracker (the jar is not on Maven Central): a plain tracker
 * that writes each session, event, custom variable and page view to the Android log. It sends
 * nothing over the network.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private String mAccountId = null;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		mAccountId = accountId;
		Log.i(TAG, "session " + accountId + " (dispatch every " + dispatchPeriod + "s)");
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, mAccountId + " event " + category + "/" + action + "/" + label + "=" + value);
	}

	public boolean setCustomVar(int index, String name, String value) {
		Log.i(TAG, mAccountId + " var " + index + " " + name + "=" + value);
		return mAccountId != null;
	}

	public void trackPageView(String page) {
		Log.i(TAG, mAccountId + " page " + page);
	}

	public void stopSession() {
		Log.i(TAG, "session " + mAccountId + " stopped");
		mAccountId = null;
	}
}
