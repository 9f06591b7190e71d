/*
 * Lets the user post the image file named in the launching intent, with a description, a public or
 * private board setting and an optional Facebook share. The post button uploads at once if the
 * login is valid. Otherwise it starts a login and waits for a login broadcast, which then calls
 * upload(). upload() copies the toggles and text into fields that AsyncUploadTask reads on its
 * worker thread. When the upload succeeds with Facebook selected, sendFacebook() shares the
 * result, and its listener shows the toast, hides the progress bar and finishes the activity.
 */
package com.cysanix.adf.photopunch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.cysanix.adf.photopunch.protocol.UploadBoardResponse;
import com.cysanix.adf.photopunch.protocol.item.Openshots;
import com.cysanix.adf.photopunch.utils.BitlyAndroid;
import com.cysanix.adf.photopunch.utils.FacebookUtils;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.PhotoPunchAppUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.photopunch.utils.RecycleUtils;
import com.cysanix.adf.photopunch.utils.sns.facebook.PostSuccess;
import com.cysanix.adf.photopunch.view.PhotoPunchPopup;
import com.cysanix.adf.utils.AlertManager;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.utils.jsonparser.JSONParser;
import com.cysanix.adf.widget.ADFProgressInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONObject;

public class AddMoreActivity extends Activity implements ADFProgressInterface {

	private final static String TAG = AddMoreActivity.class.getSimpleName();

	private String mImagePath;
	
	/**
	 * bVisibility, bFacebook and mText are set in upload() on the UI thread and read by
	 * doInBackground; bLoginPending marks that a post is waiting for a login result from the
	 * receiver.
	 */
	private boolean bVisibility = false;
	private boolean bFacebook = false;
	private boolean bLoginPending = false;
	/**
	 * Written by doInBackground before onPostExecute calls sendFacebook, so it holds the share
	 * link by the time shareBoard reads it.
	 */
	private String mUrl;
	private String mText = "";

	private View mBackButton;
	private View mPostButton;
	private EditText mDescription;
	private View mBoardVisibility;
	private View mFacebook;
	private View mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.addmore_activity);

		Intent it = getIntent();
		// May be null; then the preview block below is skipped, but the null path is still passed
		// to uploadContent.
		mImagePath = it.getStringExtra("com.cysanix.adf.photopunch.upload.filename");

		mBackButton = findViewById(R.id.backbutton);
		mPostButton = findViewById(R.id.postbutton);
		mPostButton.setVisibility(View.VISIBLE);
		mDescription = (EditText) findViewById(R.id.description);
		mBoardVisibility = findViewById(R.id.board_visibility);
		mFacebook = findViewById(R.id.facebook);
		// Both toggles start selected; the board visibility one is selected further down in this
		// method.
		mFacebook.setSelected(true);
		mProgress = findViewById(R.id.progressBar);

		mPostButton.setOnClickListener(mClickListener);
		mBackButton.setOnClickListener(mClickListener);
		mBoardVisibility.setOnClickListener(mClickListener);
		mFacebook.setOnClickListener(mClickListener);

		// Registered with mReceiver later in this method and unregistered in onDestroy, so the
		// receiver lives as long as the activity.
		IntentFilter intf = new IntentFilter();
		intf.addAction("com.cysanix.adf.photopunch.login.success");
		intf.addAction("com.cysanix.adf.photopunch.login.failed");

		
		// 여기서 이미지 세팅
		if (mImagePath != null) {
			ImageUtils.Dimension dim = ImageUtils.getBitmapDimension(mImagePath);
			ImageView iv;
			// Square images count as horizontal: 800x600 and 600x600 use imageView_hor, while
			// 600x800 uses imageView_ver; the unused view is set to GONE.
			if (dim.width >= dim.height) {
				iv = (ImageView) findViewById(R.id.imageView_hor);
				iv.setVisibility(View.VISIBLE);
				findViewById(R.id.imageView_ver).setVisibility(View.GONE);
			} else {
				iv = (ImageView) findViewById(R.id.imageView_ver);
				iv.setVisibility(View.VISIBLE);
				findViewById(R.id.imageView_hor).setVisibility(View.GONE);
			}
			
			Uri uri = Uri.fromFile(new File(mImagePath));
			iv.setImageURI(uri);
		}
		
		AppUtils.registerAppReceiver(this, mReceiver, intf);
		
		mBoardVisibility.setSelected(true);
		
		AnalyticsUtils.getInstance().trackPage("addmore");
	}

	@Override
	protected void onDestroy() {
		LogU.d(TAG, "onDestroy");

		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		
		unregisterReceiver(mReceiver);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void clearKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mDescription.getWindowToken(), 0);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBackButton) {

				finish();
				clearKeyboard();
			} else if (v == mBoardVisibility) {

				// Selection state is the only record of each toggle; upload() reads it when a post
				// starts.
				v.setSelected(v.isSelected() ? false : true);
			} else if (v == mFacebook) {

				v.setSelected(v.isSelected() ? false : true);
			} else if (v == mPostButton) {

				// Without a valid login the post is deferred: the flag tells mReceiver to call
				// upload() when a login success broadcast arrives.
				if (LoginManager.getInstance().isLoginValid()) {
					upload();
				} else {
					bLoginPending = true;
					LoginManager.getInstance().login(AddMoreActivity.this,
							PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE);
				}
				clearKeyboard();
			}
		}
	};

	private void upload() {

		// These values are captured before the task starts, so edits made during the upload do not
		// change what is sent.
		bVisibility = mBoardVisibility.isSelected();
		bFacebook = mFacebook.isSelected();
		mText = mDescription.getText().toString();
		new AsyncUploadTask().execute();
	}

	private void sendFacebook(String imageURL) {
		// Every callback, the four failure ones and onComplete, ends in
		// showToastMessageOnUIThread, which posts to the UI thread because the runner calls these
		// methods from its own thread.
		AsyncFacebookRunner.RequestListener listener = new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				LogU.e(TAG, e.getMessage());

				showToastMessageOnUIThread(R.string.post_facebook_failed_message);
			}

			@Override
			public void onIOException(IOException e, Object state) {
				LogU.e(TAG, e.getMessage());

				showToastMessageOnUIThread(R.string.post_facebook_failed_message);
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {
				LogU.e(TAG, e.getMessage());

				showToastMessageOnUIThread(R.string.post_facebook_failed_message);
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {
				LogU.e(TAG, e.getMessage());

				showToastMessageOnUIThread(R.string.post_facebook_failed_message);
			}

			@Override
			public void onComplete(String response, Object state) {
				LogU.d(TAG, response);
				try {
					PostSuccess item = new PostSuccess();
					JSONObject obj = new JSONObject(response);
					JSONParser.parseElement(item, obj);
					// The share counts as done only when the parsed response has a non-null id; a
					// response without one shows the failure toast.
					if (item.id != null) {
						showToastMessageOnUIThread(R.string.postcomplete_message);
						
						AnalyticsUtils.getInstance().track("facebook_upload");
					} else {
						showToastMessageOnUIThread(R.string.post_facebook_failed_message);
					}
				} catch (Exception e) {
					LogU.e(TAG, response);
				}
			}

			public void showToastMessageOnUIThread(final int resourceID) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Apart from the toast, this hides the progress bar and finishes the
						// activity, ending the Facebook path begun in onPostExecute.
						AlertManager.getInstance().showToast(resourceID,
								Toast.LENGTH_LONG);
						showProgress(false);
						finish();
					}
				});
			}
		};

		FacebookUtils.getInstance().shareBoard(listener, "Photo Punch", mUrl,
				"www.app.example", "The World's First Automatic Image-Punching App", mText,
				imageURL, null);
	}

	class AsyncUploadTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected void onCancelled() {
			showProgress(false);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			showProgress(true);

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final Object result) {

			// doInBackground returns a ProtocolException, an UploadBoardResponse or null, and each
			// of the three gets its own branch here.
			if (result != null && result instanceof ProtocolException) {
				LogU.e(TAG, "ProtocolException occured!! (message: "
						+ ((ProtocolException) result).getMessage() + ")");
				// The error popup and hiding the progress bar happen only while this window has
				// focus.
				if (hasWindowFocus()) {
					PhotoPunchPopup.createOKPopup(
							R.string.notice_title,
							R.array.networkerror_message_array, null).show(
							AddMoreActivity.this);

					showProgress(false);
				}
			} else {
				UploadBoardResponse response = (UploadBoardResponse) result;
				if (response == null) {
					if (hasWindowFocus()) {
						PhotoPunchPopup.createOKPopup(
								R.string.notice_title,
								R.array.networkerror_message_array, null).show(
								AddMoreActivity.this);

						showProgress(false);
					}
				} else {
					// A result of 1 marks success; any other value shows the postfailed toast.
					if (1 == response.result) {
						// On the Facebook path, the progress bar and finish() are left to the
						// share listener, which ends the activity once the share completes or
						// fails; the upload is done either way.
						if (bFacebook) {
							setResult(Activity.RESULT_OK);
							// The image URL for the share is built from the response's image value
							// with "fit"; mUrl, set in doInBackground, becomes the share link.
							String id = PhotoPunchAppUtils
									.generateSSizeImageURL(
											((UploadBoardResponse) result).image,
											"fit");
							sendFacebook(id);
						} else {
							AlertManager.getInstance().showToast(
									R.string.postcomplete_message,
									Toast.LENGTH_LONG);

							if (hasWindowFocus()) {
								showProgress(false);
								setResult(Activity.RESULT_OK);
								finish();
							}
						}
					} else {
						
						if (hasWindowFocus()) {
							AlertManager.getInstance().showToast(
									R.string.postfailed_message,
									Toast.LENGTH_LONG);

							showProgress(false);
						}
					}
					// Called only on the branches where a non-null response arrived.
					super.onPostExecute(result);
				}
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object result = null;
			UploadBoardResponse response;

			try {
				String publicType;
				// A selected board toggle sends "PUBLIC", an unselected one "PRIVATE".
				if (bVisibility) {
					publicType = "PUBLIC";
				} else {
					publicType = "PRIVATE";
				}

				ArrayList<Openshots> os = new ArrayList<Openshots>();
				// An empty Openshots list is sent, and mImagePath is passed for both path
				// arguments.
				response = (UploadBoardResponse) PhotoPunchProtocolUtils
						.getInstance().uploadContent(publicType, mImagePath,
								mImagePath, mText, os, null);
				result = response;
				// Analytics and the link lookup run only for a non-null response, and the link
				// lookup only when Facebook sharing is selected.
				if (result != null) {
					
					AnalyticsUtils.getInstance().track("uploadimage");
					
					if (bFacebook) {
						try {
							// Any failure of the short-link call falls back to the response's own
							// url, so mUrl is set whenever sharing is selected and a response came
							// back.
							mUrl = new BitlyAndroid().getShortUrl(response.url);
						} catch (Exception e) {
							e.printStackTrace();
							mUrl = response.url;
						}
					}
				}
			} catch (ProtocolException pe) {
				// The exception is returned rather than thrown, so onPostExecute on the UI thread
				// can report it with a popup.
				result = pe;
			}

			return result;
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts are acted on only while this window has focus; otherwise they are
			// dropped.
			if (hasWindowFocus()) {
				if ("com.cysanix.adf.photopunch.login.success".equals(action)) {
					// Both the pending flag and a valid login are needed. The flag is cleared
					// before upload(), so a repeated success broadcast does not start a second
					// upload.
					if (bLoginPending
							&& LoginManager.getInstance().isLoginValid()) {
						bLoginPending = false;
						upload();
					}
				} else if ("com.cysanix.adf.photopunch.login.failed".equals(action)) {
					bLoginPending = false;
					AlertManager.getInstance().showToast(R.string.loginfailed,
							Toast.LENGTH_LONG);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// FACEBOOK_ACTIVITY_CODE matches the request code passed to login() from the post button, and that result
		// is forwarded to the Facebook authorization.
		if (requestCode == PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE) {
			// Passes the login result on so the Facebook session can complete authorization.
			FacebookUtils.getInstance().authorizeCallback(requestCode,
					resultCode, data);
		}
	}

	@Override
	public void showProgress(boolean bshow) {
		// Progress visibility is left unchanged once the activity is finishing.
		if (!isFinishing()) {
			if (bshow) {
				mProgress.setVisibility(View.VISIBLE);
			} else {
				mProgress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void showProgressMore(boolean bshow) {
	}
}
