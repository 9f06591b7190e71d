/*
 * Compose screen for an SNS share that collects a comment. It shows the user's name and profile
 * image, the content image, and the description with its writer. Done hides the keyboard and
 * returns RESULT_OK with the typed text under the snsshare.comment extra. The back button and the
 * hardware back key both open a yes/no popup, and only its ok choice finishes with
 * RESULT_CANCELED. onDestroy recycles the whole view tree before calling super.
 */
package com.cysanix.adf.photopunch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cysanix.adf.photopunch.utils.ImageSize;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.RecycleUtils;
import com.cysanix.adf.photopunch.view.PhotoPunchPopup;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.utils.LogU;
import com.skplanet.pics.android.PicsImageView;
import com.skplanet.pics.exception.PicsException;

public class SNSCommentActivity extends Activity {
	private static final String TAG = SNSCommentActivity.class.getSimpleName();
	private View mBackButton;
	private TextView mUsername;
	private TextView mDescription;
	private PicsImageView mProfileImage;
	private PicsImageView mContentImage;
	private EditText mText;
	private View mDoneButton;
	/**
	 * Defaults to the Facebook mode when the extra is absent; here it only decides whether the
	 * page view is tracked.
	 */
	private int mMode = 0;

	@Override
	protected void onDestroy() {
		LogU.d(TAG, "onDestroy");

		RecycleUtils.recursiveRecycle(getWindow().getDecorView());

		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snscomment_activity);
		mDoneButton = findViewById(R.id.postbutton);
		mDoneButton.setOnClickListener(mClickListener);
		mBackButton = findViewById(R.id.backbutton);
		mBackButton.setOnClickListener(mClickListener);

		mUsername = (TextView) findViewById(R.id.username);
		mText = (EditText) findViewById(R.id.editText);
		mDescription = (TextView) findViewById(R.id.description);
		mProfileImage = (PicsImageView) findViewById(R.id.profileImage);
		mContentImage = (PicsImageView) findViewById(R.id.contentImageView);
		Intent intent = getIntent();
		mMode = intent.getIntExtra("com.cysanix.adf.photopunch.snsshare.mode", PhotoPunchConstants.SNS_SHARE_MODE_FACEBOOK);
		if (mMode == PhotoPunchConstants.SNS_SHARE_MODE_FACEBOOK)
			AnalyticsUtils.getInstance().trackPage("sns_comment");
		String username = intent.getStringExtra("com.cysanix.adf.photopunch.snsshare_username");
		String profileImage = intent.getStringExtra("com.cysanix.adf.photopunch.snsshare_profileimage");
		String image = intent.getStringExtra("com.cysanix.adf.photopunch.snsshare_image");
		String descString = intent.getStringExtra("com.cysanix.adf.photopunch.snsshare_description");
		String writer = intent.getStringExtra("com.cysanix.adf.photopunch.snsshare_writer");

		mUsername.setText(username);
		// A missing description or writer extra shows up as the text "null", since string
		// concatenation renders null that way.
		mDescription.setText(descString + " by " + writer);

		LogU.d(TAG, "Profile image = " + profileImage);
		mProfileImage.sendImageRequest(true, profileImage, ImageSize.getImageUser1Default(), ImageUtils.SCALETYPE_FITXY, ImageSize.getUserProfileWidth(),
				ImageSize.getUserProfileHeight());
		// Only the content image request declares PicsException; a failure is printed and the
		// screen stays open without that image.
		try {
			mContentImage.sendImageRequest(true, image, null, ImageSize.getSnsCommentImageWidth(),
					ImageSize.getSnsCommentImageHeight(), "fit");
		} catch (PicsException e) {
			e.printStackTrace();
		}
		// Puts the cursor in the comment field so typing starts there.
		mText.requestFocus();
		// Lets a long description scroll inside its own TextView.
		mDescription.setMovementMethod(new ScrollingMovementMethod());
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == mDoneButton) {

				// The keyboard is hidden before finishing so it does not stay over the previous
				// screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mText.getWindowToken(), 0);
				Intent intent = new Intent();
				intent.putExtra("com.cysanix.adf.photopunch.snsshare.comment", mText.getText().toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else if (view == mBackButton) {
				backpressed();
			}
		}
	};

	private void backpressed() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mText.getWindowToken(), 0);

		// Choosing no leaves the activity open with the keyboard already hidden; only ok finishes
		// it.
		PhotoPunchPopup popup = PhotoPunchPopup.createYesNoPopup(R.string.notice_title, R.array.cancel_msg_array,
				new PhotoPunchPopup.PopupCallback() {
					@Override
					public void ok() {
						super.ok();
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				});
		popup.show(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so the system does not close the activity before the user
		// confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backpressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
