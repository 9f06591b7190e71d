/*
 * Hosts a PhotoPunchWebView that opens either by loading a URL extra or by POSTing a URL and
 * parameter string, then drives its spinner and login flow from app broadcasts. onCreate starts
 * the first load, then registers one receiver for six actions. Page start, finish and error
 * broadcasts show or hide the progress bar. A login-needed broadcast starts login with
 * FACEBOOK_ACTIVITY_CODE, and that request's result comes back through onActivityResult to
 * FacebookUtils. A login-success broadcast re-requests the current page, re-posting it with the
 * new user id when POST parameters are stored.
 */
package com.cysanix.adf.photopunch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;

import com.cysanix.adf.photopunch.utils.FacebookUtils;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.RecycleUtils;
import com.cysanix.adf.photopunch.view.PhotoPunchWebView;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.LogU;

public class PhotoPunchWebViewActivity extends Activity {
	private static final String TAG = PhotoPunchWebViewActivity.class.getSimpleName();

	/**
	 * Looked up in onCreate before the receiver is registered, so the receiver can show or hide it
	 * without a null check.
	 */
	View mProgressBar = null;
	private PhotoPunchWebView mWebview = null;

	/**
	 * Handles every action registered in onCreate; it stays registered until onDestroy, so it can
	 * fire while the activity is already finishing.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.cysanix.adf.photopunch.webview.finish".equals(action)) {
				finish();
			} else if ("com.cysanix.adf.photopunch.webview.pagefinished".equals(action)) {
				// Skips view updates once finish() has been requested, since broadcasts keep
				// arriving until onDestroy unregisters the receiver.
				if (!isFinishing())
					mProgressBar.setVisibility(View.GONE);
			} else if ("com.cysanix.adf.photopunch.webview.pagestarted".equals(action)) {
				if (!isFinishing())
					mProgressBar.setVisibility(View.VISIBLE);
			} else if ("com.cysanix.adf.photopunch.webview.pageerror".equals(action)) {
				if (!isFinishing())
					mProgressBar.setVisibility(View.GONE);
				// The error code defaults to 0 when the extra is absent; code and description are
				// only logged, and the page stays as the WebView left it.
				int errorcode = intent.getIntExtra("com.cysanix.adf.photopunch.network.errorcode", 0);
				String desc = intent.getStringExtra("com.cysanix.adf.photopunch.network.errordescription");
				LogU.d(TAG, "ACTION_WEBVIEW_PAGE_ERROR : code=" + errorcode + ", desc=" + desc);
			} else if ("com.cysanix.photopunch.login.needed".equals(action)) {
				// The login result arrives in onActivityResult under the same request code.
				LoginManager.getInstance().login(PhotoPunchWebViewActivity.this, PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE);
			} else if ("com.cysanix.adf.photopunch.login.success".equals(action)) {
				String url = mWebview.getCurrentUrl();
				String param = mWebview.getCurrentParam();
				// With no stored parameters the page is simply reloaded instead of re-posted.
				if (param != null && !param.equals("")) {
					// Replace the userid value in the post parameters with the logged-in user's id
					final int userid_index = param.indexOf("userid=");
					if (userid_index >= 0) {
						// Searching from just past the key finds the end of the userid value, e.g.
						// "a=1&userid=7&b=2" gives userid_index 4, value start 11 and nextindex
						// 12, producing "a=1&userid=" + new id + "&b=2".
						final int nextindex = param.indexOf("&", userid_index + 1);
						if (nextindex >= 0) {
							param = param.substring(0, userid_index + 7) + LoginManager.getInstance().userid + param.substring(nextindex);
						} else {
							// userid is the last parameter here, so everything after "userid=" is
							// replaced by the new id.
							param = param.substring(0, userid_index + 7) + LoginManager.getInstance().userid;
						}
					}
					mWebview.clearHistory();
					mWebview.postUrl(url, param);
				} else {
					mWebview.clearHistory();
					mWebview.reload();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photopunchwebview_activity);
		mProgressBar = findViewById(R.id.progressBar);
		findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoPunchWebViewActivity.this.finish();
			}
		});
		mWebview = (PhotoPunchWebView) findViewById(R.id.webview);
		Intent intent = getIntent();
		String url = intent.getStringExtra("com.cysanix.adf.photopunch.webview.url");
		// Without a GET url, url is reassigned to the POST address, so the analytics check below
		// sees whichever address was used.
		if (url != null && !url.equals("")) {
			mWebview.loadUrl(url);
		} else {
			url = intent.getStringExtra("com.cysanix.adf.photopunch.webview.post.url");
			String param = intent.getStringExtra("com.cysanix.adf.photopunch.webview.post.param");
			mWebview.postUrl(url, param);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cysanix.adf.photopunch.webview.finish");
		filter.addAction("com.cysanix.adf.photopunch.webview.pagefinished");
		filter.addAction("com.cysanix.adf.photopunch.webview.pagestarted");
		filter.addAction("com.cysanix.adf.photopunch.webview.pageerror");

		filter.addAction("com.cysanix.photopunch.login.needed");
		filter.addAction("com.cysanix.adf.photopunch.login.success");
		// Registered through AppUtils but removed with unregisterReceiver in onDestroy.
		AppUtils.registerAppReceiver(this, mReceiver, filter);
		// Tracks the page view for both GET and POST starts, but only when the chosen address is
		// non-empty.
		if (url != null && !url.equals(""))
			AnalyticsUtils.getInstance().trackPage("webview");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cookie syncing runs only while the activity is in the foreground; onPause stops it
		// again.
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onDestroy() {
		LogU.d(TAG, "onDestroy");
		// Unregistering before recycling the view tree keeps late broadcasts from touching
		// recycled views.
		unregisterReceiver(mReceiver);
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request code is forwarded to FacebookUtils; any other result is left to
		// the base class.
		if (requestCode == PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE) {
			FacebookUtils.getInstance().authorizeCallback(requestCode, resultCode, data);
		}
	}
}
