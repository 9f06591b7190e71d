package com.cysanix.adf.photopunch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Splash that MainActivity lays over itself at start. It only finishes after a short delay;
 * MainActivity, underneath, loads its tabs in the onResume that follows.
 */
public class IntroActivity extends Activity {

	private static final long SPLASH_DURATION = 1500L;

	private final Handler mHandler = new Handler();

	private final Runnable mFinishRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_activity);
		mHandler.postDelayed(mFinishRunnable, SPLASH_DURATION);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mFinishRunnable);
		super.onDestroy();
	}
}
