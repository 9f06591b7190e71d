/*
 * Shows one board fetched by id and lets the user act on it. Every server call except comment
 * deletion goes through AsyncProtocolTask, whose successful result onResult dispatches by op code;
 * deletion starts from a broadcast and runs in deleteComment with a callback. mBoardId is the
 * shared state: each task captures it at creation and goBoard changes it, so results for a board
 * left meanwhile are dropped. Like and comment go through runLoggedIn, which parks the op in
 * mPendingOp across a login; the login broadcast reloads the detail, and onDetail then reruns the
 * op. Open shot taps travel as broadcasts back to this activity's receiver, which downloads the
 * image and then opens composition.
 */
package com.cysanix.adf.photopunch;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.adf.photopunch.adapter.CommentListAdapter;
import com.cysanix.adf.photopunch.adapter.PunchShotCompositionData;
import com.cysanix.adf.photopunch.protocol.CommentResponse;
import com.cysanix.adf.photopunch.protocol.DeleteCommentResponse;
import com.cysanix.adf.photopunch.protocol.GetCommentsResponse;
import com.cysanix.adf.photopunch.protocol.GetDetailViewResponse;
import com.cysanix.adf.photopunch.protocol.LikeResponse;
import com.cysanix.adf.photopunch.protocol.PublicTypeChangeResponse;
import com.cysanix.adf.photopunch.protocol.item.Openshots;
import com.cysanix.adf.photopunch.utils.AsyncImageDownloadTask;
import com.cysanix.adf.photopunch.utils.FacebookUtils;
import com.cysanix.adf.photopunch.utils.HRTimeUtils;
import com.cysanix.adf.photopunch.utils.ImageSize;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchAppUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.photopunch.utils.RecycleUtils;
import com.cysanix.adf.photopunch.utils.sns.BaseRequestListener;
import com.cysanix.adf.photopunch.view.PhotoPunchPopup;
import com.cysanix.adf.utils.AlertManager;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.DeviceUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.http.HttpCallbackAdapter;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.utils.http.ProtocolResponse;
import com.cysanix.adf.widget.ADFProgressInterface;
import com.skplanet.pics.android.PicsImageView;
import com.skplanet.pics.exception.PicsException;

import java.io.File;
import java.util.ArrayList;

/**
 * One board: image, owner, text, likes, comments and its open shots (the backgrounds and stickers
 * used on it; a tap opens one in composition). The owner may also delete the board or change
 * its public type. A change that the list behind this screen shows is reported through the
 * modified result.
 */
public class DetailActivity extends Activity implements ADFProgressInterface {
	private static final String TAG = DetailActivity.class.getSimpleName();

	/**
	 * Op codes pick the request in AsyncProtocolTask.doInBackground and the handler in onResult;
	 * any code other than the first five is sent as a public type change.
	 */
	private static final int OP_DETAIL = 0;
	private static final int OP_LIKE = 1;
	private static final int OP_COMMENT = 2;
	private static final int OP_MORE_COMMENTS = 3;
	private static final int OP_DELETE_BOARD = 4;
	private static final int OP_PUBLIC_TYPE = 5;

	/**
	 * Board shown now; each AsyncProtocolTask copies it when created and drops its result once
	 * this has changed.
	 */
	private String mBoardId;
	private String mImage;
	private String mUserName;
	/**
	 * Empty rather than null, so the shared text built from it never reads "null".
	 */
	private String mText = "";
	/**
	 * Comma-separated board ids of the list the user came from, or null; getNeighbourId searches
	 * it before using the server's prev/next ids.
	 */
	private String mIdList;
	/**
	 * Neighbours named by the last detail response; goBoard clears them until the next response
	 * arrives.
	 */
	private String mPrevId;
	private String mNextId;
	/**
	 * Board image size in pixels, used only for its aspect ratio in showImage.
	 */
	private int mImageWidth;
	private int mImageHeight;
	/**
	 * Public until the detail response says otherwise; the visibility button asks for the opposite
	 * of this.
	 */
	private int mPublicType = PhotoPunchConstants.PUBLIC_TYPE_PUBLIC;
	// like or comment waiting for a login; -1 when none
	private int mPendingOp = -1;
	/**
	 * Id of the open shot being downloaded, kept from the select broadcast until the
	 * download-finished branch passes it to composition.
	 */
	private String mSelectedPunchShotID;

	private View mBackButton;
	private View mShareButton;
	private View mProgress;
	private ListView mListView;
	private PicsImageView mImageView;
	private PicsImageView mProfileImage;
	private TextView mUserNameView;
	private TextView mTimeView;
	private TextView mDescription;
	private View mLikeButton;
	private TextView mLikeCount;
	private TextView mCommentCount;
	private View mOwnerLayout;
	private TextView mVisibilityButton;
	private View mDeleteButton;
	private View mPrevButton;
	private View mNextButton;
	private View mMoreButton;
	private View mOpenshotLayout;
	private TextView mOpenshotCount;
	private LinearLayout mOpenshotList;
	private EditText mEditText;
	private View mPostButton;
	private CommentListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_activity);

		Intent intent = getIntent();
		mBoardId = intent.getStringExtra(PhotoPunchConstants.DETAIL_ACTIVITY_BOARDID_KEY);
		mImage = intent.getStringExtra(PhotoPunchConstants.DETAIL_ACTIVITY_IMAGE_KEY);
		mUserName = intent.getStringExtra(PhotoPunchConstants.DETAIL_ACTIVITY_USERNAME_KEY);
		// Absent size extras default to 640 x 480, a 4:3 ratio for showImage.
		mImageWidth = intent.getIntExtra(PhotoPunchConstants.DETAIL_ACTIVITY_IMAGE_WIDTH_KEY, 640);
		mImageHeight = intent.getIntExtra(PhotoPunchConstants.DETAIL_ACTIVITY_IMAGE_HEIGHT_KEY, 480);
		mIdList = intent.getStringExtra(PhotoPunchConstants.DETAIL_ACTIVITY_ID_LIST_KEY);

		// opened from a push: its notification is done
		if (intent.getBooleanExtra(PhotoPunchConstants.DETAIL_FROM_NOTIFICATION_KEY, false)) {
			NotificationManager notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notiMgr.cancel(GCMIntentService.NOTIFICATION_ID);
		}

		mBackButton = findViewById(R.id.backbutton);
		mShareButton = findViewById(R.id.share_button);
		mProgress = findViewById(R.id.progressBar);
		mListView = (ListView) findViewById(R.id.listview);
		mImageView = (PicsImageView) findViewById(R.id.imageView);
		mProfileImage = (PicsImageView) findViewById(R.id.profileImage);
		mUserNameView = (TextView) findViewById(R.id.username);
		mTimeView = (TextView) findViewById(R.id.time);
		mDescription = (TextView) findViewById(R.id.description);
		mLikeButton = findViewById(R.id.like_button);
		mLikeCount = (TextView) findViewById(R.id.likecount);
		mCommentCount = (TextView) findViewById(R.id.commentcount);
		mOwnerLayout = findViewById(R.id.owner_layout);
		mVisibilityButton = (TextView) findViewById(R.id.board_visibility);
		mDeleteButton = findViewById(R.id.delete_button);
		mPrevButton = findViewById(R.id.prev_button);
		mNextButton = findViewById(R.id.next_button);
		mMoreButton = findViewById(R.id.more_button);
		mOpenshotLayout = findViewById(R.id.openshot_layout);
		mOpenshotCount = (TextView) findViewById(R.id.openshotcount);
		mOpenshotList = (LinearLayout) findViewById(R.id.openshot_list);
		mEditText = (EditText) findViewById(R.id.editText);
		mPostButton = findViewById(R.id.postbutton);

		// Every view here must exist in detail_activity, or this loop fails on a null; all of them
		// share mClickListener, which tells them apart by identity.
		View[] buttons = { mBackButton, mShareButton, mLikeButton, mVisibilityButton, mDeleteButton, mPrevButton,
				mNextButton, mMoreButton, mPostButton };
		for (View v : buttons) {
			v.setOnClickListener(mClickListener);
		}

		// the board part scrolls above the comments, and "more" below them
		moveIntoList(findViewById(R.id.headerView), true);
		moveIntoList(mMoreButton, false);
		// The header and footer are added before setAdapter, which older platform versions require
		// of ListView.
		mAdapter = new CommentListAdapter(this);
		// Starts empty; onDetail fills it once the detail response arrives.
		mAdapter.setData(new ArrayList());
		mListView.setAdapter(mAdapter);

		mUserNameView.setText(mUserName);
		// -1 when the extra is absent; the time then stays blank until onDetail sets it from the
		// server.
		int timediff = intent.getIntExtra(PhotoPunchConstants.DETAIL_ACTIVITY_TIMEDIFF_KEY, -1);
		if (timediff >= 0) {
			mTimeView.setText(HRTimeUtils.getInstance().makeHRTime(timediff)[0]);
		}
		// Drawn from the intent extras at once, so the image appears before the detail request
		// returns; onDetail replaces it only if the server's URL differs.
		showImage();
		updateNavigation();

		IntentFilter filter = new IntentFilter();
		filter.addAction(PhotoPunchConstants.ACTION_COMMENT_DELETE);
		filter.addAction("com.cysanix.adf.photopunch.login.success");
		filter.addAction("com.cysanix.adf.photopunch.login.failed");
		filter.addAction(PhotoPunchConstants.ACTION_PUNCHSHOT_SELECT);
		filter.addAction(PhotoPunchConstants.ACTION_PHOTOPUNCH_IMAGE_DOWNLOAD_FINISHED);
		// Comment deletion, login results, open shot selection and the finished download all
		// arrive through mReceiver.
		AppUtils.registerAppReceiver(this, mReceiver, filter);

		new AsyncProtocolTask(OP_DETAIL).execute();

		AnalyticsUtils.getInstance().trackPage("detail");
	}

	@Override
	protected void onDestroy() {
		LogU.d(TAG, "onDestroy");
		// Unregistered before the views are recycled, so no later broadcast can touch them.
		unregisterReceiver(mReceiver);

		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		mAdapter.recycle();
		super.onDestroy();
	}

	private void moveIntoList(View v, boolean header) {
		((ViewGroup) v.getParent()).removeView(v);
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		if (header) {
			// Passed as not selectable, so the list does not select or highlight it as an item;
			// its own buttons still get their clicks.
			mListView.addHeaderView(v, null, false);
		} else {
			mListView.addFooterView(v, null, false);
		}
	}

	/**
	 * The image keeps the board's aspect ratio across the screen width, before it has loaded, and is
	 * asked for at that size (its drawable is drawn unscaled).
	 */
	private void showImage() {
		// Nothing to show without a URL, and a zero size would divide by zero below.
		if (mImage == null || mImageWidth <= 0 || mImageHeight <= 0)
			return;

		ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
		int width = DeviceUtils.getInstance().getDisplayWidth();
		// Height keeps the board's ratio at full screen width, e.g. a 640 x 480 board on a
		// 1080-pixel-wide display gets 1080 * 480 / 640 = 810 (integer division).
		lp.height = width * mImageHeight / mImageWidth;
		mImageView.setLayoutParams(lp);
		try {
			mImageView.sendImageRequest(true, mImage, null, width, lp.height, "fit");
		} catch (PicsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Neighbour in the list the user came from, or else the one the server names. Null at the ends.
	 */
	private String getNeighbourId(int step) {
		if (mIdList != null) {
			// Example: list "a,b,c" showing "b" gives "a" for step -1 and "c" for step 1; showing
			// "c", step 1 reaches index 3, out of range, so null.
			String[] ids = mIdList.split(",");
			for (int i = 0; i < ids.length; i++) {
				// Once the board is found in the list its ends are final; the server's ids are not
				// consulted.
				if (ids[i].equals(mBoardId)) {
					int n = i + step;
					return (n >= 0 && n < ids.length) ? ids[n] : null;
				}
			}
		}
		// Reached only when there is no list or the board is not in it; an empty id counts as
		// none.
		String id = (step < 0) ? mPrevId : mNextId;
		return (id == null || id.length() == 0) ? null : id;
	}

	private void updateNavigation() {
		// Invisible rather than gone, so the buttons keep their place in the layout.
		mPrevButton.setVisibility(getNeighbourId(-1) != null ? View.VISIBLE : View.INVISIBLE);
		mNextButton.setVisibility(getNeighbourId(1) != null ? View.VISIBLE : View.INVISIBLE);
	}

	private void goBoard(String boardid) {
		// Old neighbour ids and any op waiting for a login are cleared so neither applies to the
		// new board; owner controls, open shots and "more" stay hidden until the new detail
		// response shows them again.
		mBoardId = boardid;
		mPrevId = null;
		mNextId = null;
		mPendingOp = -1;
		mOwnerLayout.setVisibility(View.GONE);
		mOpenshotLayout.setVisibility(View.GONE);
		mMoreButton.setVisibility(View.GONE);
		mAdapter.setData(new ArrayList());
		mAdapter.notifyDataSetChanged();
		// Until the new detail arrives this uses only the id list, since the server ids were just
		// cleared.
		updateNavigation();
		new AsyncProtocolTask(OP_DETAIL).execute();
	}

	private void setPublicType(int publicType) {
		// Stored so the next tap on the button asks for the opposite type; a selected button means
		// public.
		mPublicType = publicType;
		boolean isPublic = (publicType == PhotoPunchConstants.PUBLIC_TYPE_PUBLIC);
		mVisibilityButton.setSelected(isPublic);
		mVisibilityButton.setText(isPublic ? R.string.detail_public : R.string.detail_private);
	}

	private void setModified() {
		// Tells the caller its list may be stale; each call sets the same result, so several
		// changes report as one.
		Intent data = new Intent();
		data.putExtra(PhotoPunchConstants.DETAIL_ACTIVITY_MODIFIED_KEY, true);
		setResult(Activity.RESULT_OK, data);
	}

	/**
	 * Like and comment need a login first; the action runs once the board is reloaded for the user.
	 */
	private void runLoggedIn(int op) {
		if (LoginManager.getInstance().isLoginValid()) {
			if (op == OP_LIKE) {
				// A selected like button means the user already likes the board, so 0 is sent to
				// undo it and 1 otherwise.
				new AsyncProtocolTask(OP_LIKE).execute(mLikeButton.isSelected() ? 0 : 1);
			} else {
				// Text is read at run time, so a comment that waited for a login posts what the
				// field holds after the reload; blank text sends nothing.
				String message = mEditText.getText().toString().trim();
				if (message.length() > 0) {
					new AsyncProtocolTask(OP_COMMENT).execute(message);
				}
			}
		} else {
			// Only one op waits; a second tap before the login ends replaces it.
			mPendingOp = op;
			AlertManager.getInstance().showToast(R.string.loginneed, Toast.LENGTH_SHORT);
			LoginManager.getInstance().login(this, PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE);
		}
	}

	private void shareLikeOnFacebook() {
		// The server's reply is only logged, so a failed share shows nothing to the user.
		FacebookUtils.getInstance().shareBoard(new BaseRequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				LogU.d(TAG, "like shared: " + response);
			}
		}, "Photo Punch", PhotoPunchConstants.FACEBOOK_LINK_URL + mBoardId, "www.app.example",
				mText + " by " + mUserName, "", PhotoPunchAppUtils.generateSSizeImageURL(mImage, "fit"), null);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the fixed buttons, compared by identity, and the open shot
			// thumbnails, recognised by their Openshots tag.
			if (v == mBackButton) {
				finish();
			} else if (v == mLikeButton) {
				runLoggedIn(OP_LIKE);
			} else if (v == mPostButton) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				runLoggedIn(OP_COMMENT);
			} else if (v == mMoreButton) {
				// Passes the number of comments already held by the adapter as the request's
				// count.
				new AsyncProtocolTask(OP_MORE_COMMENTS).execute(mAdapter.getDataCount());
			} else if (v == mShareButton) {
				PhotoPunchActivityManager.getInstance().goExportActivity(DetailActivity.this,
						PhotoPunchConstants.FACEBOOK_LINK_URL + mBoardId, PhotoPunchConstants.EXPORT_FROM_DETAIL_ACTIVITY,
						mUserName, mText, mImage, mImageWidth, mImageHeight);
			} else if (v == mVisibilityButton) {
				// Asks for the opposite of the type last shown; the button changes only when the
				// server confirms, in onResult.
				new AsyncProtocolTask(OP_PUBLIC_TYPE).execute(mPublicType == PhotoPunchConstants.PUBLIC_TYPE_PUBLIC
						? PhotoPunchConstants.PUBLIC_TYPE_PRIVATE_STRING : PhotoPunchConstants.PUBLIC_TYPE_PUBLIC_STRING);
			} else if (v == mDeleteButton) {
				// Deleting waits for the user to confirm in a yes/no popup; ok() then starts the
				// request.
				PhotoPunchPopup.createYesNoPopup(R.string.notice_title, R.array.board_delete_msg_array,
						new PhotoPunchPopup.PopupCallback() {
							@Override
							public void ok() {
								super.ok();
								new AsyncProtocolTask(OP_DELETE_BOARD).execute();
							}
						}).show(DetailActivity.this);
			} else if (v.getTag() instanceof Openshots) {
				// sent as PunchShotListAdapter does; the receiver downloads it for composition
				Openshots shot = (Openshots) v.getTag();
				Intent select = new Intent(PhotoPunchConstants.ACTION_PUNCHSHOT_SELECT);
				select.putExtra("com.cysanix.photopunch.punchshot.id", shot.id);
				select.putExtra("com.cysanix.photopunch.punchshot.data", shot.image);
				// Sent app-wide, so this activity's own receiver gets it back and starts the
				// download.
				AppUtils.getApplicationContext().sendBroadcast(select);
			} else if (v == mPrevButton || v == mNextButton) {
				// A tap when there is no neighbour does nothing.
				String id = getNeighbourId(v == mPrevButton ? -1 : 1);
				if (id != null) {
					goBoard(id);
				}
			}
		}
	};

	private void onDetail(GetDetailViewResponse res) {
		// The image is reloaded only when the server names a different URL, so the copy already
		// requested from the intent extras is kept.
		if (res.imageUrl != null && !res.imageUrl.equals(mImage)) {
			mImage = res.imageUrl;
			mImageWidth = res.width;
			mImageHeight = res.height;
			showImage();
		}
		mUserName = res.username;
		// Null text becomes empty, like the field's default.
		mText = (res.text == null) ? "" : res.text;
		mPrevId = res.previd;
		mNextId = res.nextid;

		mProfileImage.sendImageRequest(true, res.profileImg, ImageSize.getImageUser1Default(), ImageUtils.SCALETYPE_FITXY,
				ImageSize.getUserProfileWidth(), ImageSize.getUserProfileHeight());
		mUserNameView.setText(mUserName);
		mTimeView.setText(HRTimeUtils.getInstance().makeHRTime(res.diffTime)[0]);
		mDescription.setText(mText);
		// The server marks the user's like as 1; any other value leaves the button unselected.
		mLikeButton.setSelected(res.userlike == 1);
		mLikeCount.setText("" + res.likeCount);
		mCommentCount.setText("" + res.commentCount);
		// Replaces the whole list, so a reload after a login or goBoard drops comments loaded
		// through "more".
		mAdapter.setData(res.comments != null ? res.comments : new ArrayList());
		mAdapter.notifyDataSetChanged();
		mMoreButton.setVisibility(res.hasMoreComments == 1 ? View.VISIBLE : View.GONE);
		// Delete and visibility controls appear only for the owner.
		mOwnerLayout.setVisibility(res.isOwner == 1 ? View.VISIBLE : View.GONE);
		showOpenshots(res);
		setPublicType(res.publicType);
		updateNavigation();

		// Runs the op that waited for a login; it is cleared first so it runs only once.
		if (mPendingOp != -1 && LoginManager.getInstance().isLoginValid()) {
			int op = mPendingOp;
			mPendingOp = -1;
			runLoggedIn(op);
		}
	}

	private void showOpenshots(GetDetailViewResponse res) {
		// Thumbnails from an earlier board or reload are dropped before the new ones are added.
		mOpenshotList.removeAllViews();
		mOpenshotCount.setText("" + res.openshotCount);
		// Hidden when the list is null or empty, whatever openshotCount says.
		mOpenshotLayout.setVisibility(res.openshots != null && res.openshots.size() > 0 ? View.VISIBLE : View.GONE);
		if (res.openshots == null)
			return;

		// 72 dp in pixels, e.g. 216 at density 3; with 4 raw pixels of padding per side the image
		// is asked for at 216 - 4 - 4 = 208.
		int size = DeviceUtils.getInstance().convertDIPtoPixel(72f);
		for (Openshots shot : res.openshots) {
			PicsImageView v = new PicsImageView(this);
			v.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			v.setPadding(4, 4, 4, 4);
			// The tag lets mClickListener tell a thumbnail from the buttons and carries the shot's
			// id and image.
			v.setTag(shot);
			v.setOnClickListener(mClickListener);
			mOpenshotList.addView(v);
			try {
				// asked for at the size inside its padding, as its drawable is drawn unscaled
				int inner = size - v.getPaddingLeft() - v.getPaddingRight();
				v.sendImageRequest(true, shot.image, null, inner, inner, "fit");
			} catch (PicsException e) {
				e.printStackTrace();
			}
		}
	}

	private void onResult(int op, ProtocolResponse result) {
		// Called only for a result of 1 for the board still shown; each case casts to the response
		// type its op requested.
		switch (op) {
		case OP_DETAIL:
			onDetail((GetDetailViewResponse) result);
			break;
		case OP_LIKE:
			LikeResponse like = (LikeResponse) result;
			// Like state and count come from the server's answer, not from the tap.
			mLikeButton.setSelected(like.userlike == 1);
			mLikeCount.setText("" + like.likeCount);
			setModified();
			// Shares only when the like was turned on and sharing of likes is enabled.
			if (like.userlike == 1 && PhotoPunchConstants.getLikeFacebooksharing()) {
				shareLikeOnFacebook();
			}
			break;
		case OP_COMMENT:
			CommentResponse comment = (CommentResponse) result;
			// comments come oldest first: the new one is last, and shows here once the earlier ones are
			if (comment.comments != null && mMoreButton.getVisibility() != View.VISIBLE) {
				mAdapter.addDataAtIndex(comment.comments, mAdapter.getDataCount());
				mAdapter.notifyDataSetChanged();
			}
			mCommentCount.setText("" + comment.commentCount);
			mEditText.setText("");
			setModified();
			break;
		case OP_MORE_COMMENTS:
			GetCommentsResponse more = (GetCommentsResponse) result;
			if (more.comments != null) {
				// Appended after those already shown; "more" stays visible only while the server
				// reports hasMore as 1.
				mAdapter.appendData(more.comments);
				mAdapter.notifyDataSetChanged();
			}
			mMoreButton.setVisibility(more.hasMore == 1 ? View.VISIBLE : View.GONE);
			break;
		case OP_DELETE_BOARD:
			// The result is set before finish so the caller receives it.
			setModified();
			finish();
			break;
		case OP_PUBLIC_TYPE:
			// Shows the type the server returns, not the one that was asked for.
			setPublicType(((PublicTypeChangeResponse) result).publicType);
			setModified();
			break;
		}
	}

	/**
	 * Runs one board request off the UI thread; a ProtocolException comes back as the result.
	 */
	class AsyncProtocolTask extends AsyncTask<Object, Void, Object> {
		private final int mOp;
		/**
		 * Read from the activity when the task is created, so a later goBoard does not change
		 * which board this request is for.
		 */
		private final String mTaskBoardId = mBoardId;

		AsyncProtocolTask(int op) {
			mOp = op;
		}

		@Override
		protected void onPreExecute() {
			// Overlapping tasks share one progress bar, and the first to finish hides it.
			showProgress(true);
		}

		@Override
		protected Object doInBackground(Object... params) {
			PhotoPunchProtocolUtils ppu = PhotoPunchProtocolUtils.getInstance();
			try {
				// params[0] is an Integer for like and more comments and a String for comment and
				// public type, as the callers in this class pass them.
				switch (mOp) {
				case OP_DETAIL:
					return ppu.getDetailView(mTaskBoardId, null);
				case OP_LIKE:
					return ppu.like(mTaskBoardId, LoginManager.getInstance().userid, (Integer) params[0], null);
				case OP_COMMENT:
					return ppu.comment(mTaskBoardId, LoginManager.getInstance().userid, (String) params[0], null);
				case OP_MORE_COMMENTS:
					return ppu.getComments(mTaskBoardId, (Integer) params[0], null);
				case OP_DELETE_BOARD:
					return ppu.deleteBoard(mTaskBoardId, null);
				default:
					return ppu.publicTypeChange(mTaskBoardId, (String) params[0], null);
				}
			} catch (ProtocolException pe) {
				// Returned rather than thrown, so onPostExecute can show the error on the UI
				// thread.
				return pe;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// A finishing activity shows nothing, not even the progress change.
			if (isFinishing())
				return;
			showProgress(false);

			// only result 1 is a success; a board moved away from meanwhile is not shown
			if (result instanceof ProtocolResponse && ((ProtocolResponse) result).result == 1) {
				// A success for a board left meanwhile is dropped silently, while a failure for it
				// still shows the popup.
				if (mTaskBoardId.equals(mBoardId)) {
					onResult(mOp, (ProtocolResponse) result);
				}
			} else {
				if (result instanceof ProtocolException) {
					LogU.e(TAG, "ProtocolException occured!! (message: " + ((ProtocolException) result).getMessage() + ")");
				}
				// A response with any other result code, an exception, or anything else all show
				// the same popup.
				showNetworkError();
			}
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts are ignored once the activity is finishing.
			if (isFinishing())
				return;

			if (PhotoPunchConstants.ACTION_COMMENT_DELETE.equals(action)) {
				// deleteComment changes the list only after the server confirms the deletion.
				deleteComment(intent.getStringExtra(PhotoPunchConstants.COMMENT_ID_KEY));
			} else if ("com.cysanix.adf.photopunch.login.success".equals(action)) {
				// like and owner state belong to the user: reload, then run what waited for the login
				if (mPendingOp != -1) {
					// Reloads only when an op is waiting, and onDetail then runs it; a login
					// started elsewhere reloads nothing.
					new AsyncProtocolTask(OP_DETAIL).execute();
				}
			} else if ("com.cysanix.adf.photopunch.login.failed".equals(action)) {
				if (mPendingOp != -1) {
					// Drops the waiting op so a later reload does not run it.
					mPendingOp = -1;
					AlertManager.getInstance().showToast(R.string.loginfailed, Toast.LENGTH_LONG);
				}
			} else if (PhotoPunchConstants.ACTION_PUNCHSHOT_SELECT.equals(action) && hasWindowFocus()) {
				// an open shot was tapped: download it, then open it in composition
				String networkUrl = PhotoPunchAppUtils.generateLSizeImageServerURL(
						intent.getStringExtra("com.cysanix.photopunch.punchshot.data"), "fit");
				// The file is named after the URL's last path segment and placed in the media
				// image folder; String.valueOf turns a missing segment into the text "null"
				// instead of passing null to File.
				String filename = new File(String.valueOf(Uri.parse(networkUrl).getLastPathSegment())).getName();
				String path = MediaScannerUtils.getInstance().getImagePath() + File.separator + filename;

				mSelectedPunchShotID = intent.getStringExtra("com.cysanix.photopunch.punchshot.id");
				// The request code marks this download as an open shot, which the finish branch
				// checks; both branches also need window focus, so only the screen in front acts
				// on these app-wide broadcasts.
				new AsyncImageDownloadTask(DetailActivity.this, PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_OPENSHOT,
						false).execute(networkUrl, path);
			} else if (PhotoPunchConstants.ACTION_PHOTOPUNCH_IMAGE_DOWNLOAD_FINISHED.equals(action) && hasWindowFocus()
					&& intent.getIntExtra(PhotoPunchConstants.PHOTOPUNCH_SCANNER_REQUEST_CODE_KEY, 0)
					== PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_OPENSHOT) {
				// Path of the finished file, opened in composition as a file URI with the shot's
				// id.
				String path = intent.getStringExtra(PhotoPunchConstants.PHOTOPUNCH_SCANNER_PATH_KEY);
				PhotoPunchActivityManager.getInstance().goCompositionActivity(DetailActivity.this,
						PunchShotCompositionData.OPEN_PUNCHSHOT, mSelectedPunchShotID, Uri.parse("file://" + path),
						PhotoPunchConstants.PHOTOPUNCH_COMPOSITION_PUNCHSHOT);
			}
		}
	};

	private void deleteComment(final String commentId) {
		// Uses the protocol callback API rather than AsyncProtocolTask; both callbacks post to the
		// UI thread because they touch views.
		showProgress(true);
		PhotoPunchProtocolUtils.getInstance().deleteComment(commentId, new HttpCallbackAdapter() {
			@Override
			public void httpResponse(final ProtocolResponse res) {
				runOnUiThread(new Runnable() {
					public void run() {
						showProgress(false);
						// Success needs a DeleteCommentResponse with result 1; the list then drops
						// the comment by id and shows the server's new count.
						if (res instanceof DeleteCommentResponse && res.result == 1 && !isFinishing()) {
							mAdapter.deleteItemById(commentId);
							mAdapter.notifyDataSetChanged();
							mCommentCount.setText("" + ((DeleteCommentResponse) res).commentCount);
							setModified();
						} else if (!isFinishing()) {
							showNetworkError();
						}
					}
				});
			}

			@Override
			public void httpException(ProtocolException ex) {
				LogU.e(TAG, "ProtocolException occured!! (message: " + ex.getMessage() + ")");
				runOnUiThread(new Runnable() {
					public void run() {
						// Progress hides even when finishing; only the popup is skipped then.
						showProgress(false);
						if (!isFinishing()) {
							showNetworkError();
						}
					}
				});
			}
		});
	}

	private void showNetworkError() {
		PhotoPunchPopup.createOKPopup(R.string.notice_title, R.array.networkerror_message_array, null).show(this);
	}

	public void showProgress(boolean bshow) {
		mProgress.setVisibility(bshow ? View.VISIBLE : View.GONE);
	}

	public void showProgressMore(boolean bshow) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE) {
			// Only the login request code is forwarded, so FacebookUtils can complete its
			// authorisation.
			FacebookUtils.getInstance().authorizeCallback(requestCode, resultCode, data);
		}
	}
}
