/*
 * Main screen with three tabs (My, Punch and Gallery), whose content views are inflated once in
 * onCreate and swapped in and out of one container by selectTab. The Punch tab opens picker
 * screens (gallery, camera, web, Facebook, punch library). onActivityResult and a broadcast
 * receiver then route each chosen image on to the segmentation or composition screen. The Gallery
 * tab pages board lists through an AsyncDataLoader: getData and getMoreData fetch, and
 * contentChanged and contentAppended build or extend the single current adapter, which setAdapter
 * recycles on replacement. mCurrentMode and mGalleryMode decide which request, adapter and list
 * view each step uses, so they must be set before a load is started. Two AsyncTasks fill the
 * notification count and list shown by the My tab.
 */
package com.cysanix.adf.photopunch;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.PaintDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.origamilabs.library.views.StaggeredGridView;
import com.cysanix.adf.photopunch.adapter.BoardAdapter;
import com.cysanix.adf.photopunch.adapter.MainPopularAdapter;
import com.cysanix.adf.photopunch.adapter.NewNotificationAdapter;
import com.cysanix.adf.photopunch.adapter.PhotoPunchBaseAdapter;
import com.cysanix.adf.photopunch.adapter.PunchShotCompositionData;
import com.cysanix.adf.photopunch.adapter.PunchShotData;
import com.cysanix.adf.photopunch.protocol.GetCountNewNotificationsResponse;
import com.cysanix.adf.photopunch.protocol.GetMainBoardListResponse;
import com.cysanix.adf.photopunch.protocol.GetNotificationsResponse;
import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.cysanix.adf.photopunch.utils.FacebookUtils;
import com.cysanix.adf.photopunch.utils.ImageSize;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchAnimationUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.photopunch.utils.RecycleUtils;
import com.cysanix.adf.photopunch.view.CameraOverlayView;
import com.cysanix.adf.photopunch.view.PhotoPunchPopup;
import com.cysanix.adf.utils.AlertManager;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.DebugUtils;
import com.cysanix.adf.utils.DeviceUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.widget.AsyncDataInterface;
import com.cysanix.adf.widget.AsyncDataLoader;
import com.cysanix.adf.widget.LeftRightFlickingDetector;
import com.skplanet.beanstalk.support.jack.KenBurnsImageView;
import com.skplanet.imgproc.utility.ImgProcUtil;
import com.skplanet.pics.android.PicsImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity itself serves as the loader's data interface, the camera overlay's preview listener
 * and the flick detector's gesture target.
 */
public class MainActivity extends ProgressActivity implements AsyncDataInterface, CameraOverlayView.PreviewListener,
		LeftRightFlickingDetector.Gesture {

	/**
	 * Set to the class's simple name in onCreate; log lines written before that carry an empty
	 * tag.
	 */
	protected String					TAG							= "";

	/**
	 * Request codes for the picker screens; onActivityResult branches on them, so each must differ
	 * from the others and from the other codes checked there.
	 */
	private static final int			SELECT_GALLERY				= 100;
	private static final int			SELECT_CAMERA				= 101;
	private static final int			SELECT_FROMWEB				= 102;
	private static final int			SELECT_FROMFACEBOOK			= 103;
	private static final int			SELECT_PUNCHLIBRARY			= 104;
	private static final int			GO_SETTINGACTIVITY			= 105;
	/**
	 * Used for the detail screen opened from the popular grid; its result's modified flag triggers
	 * a gallery reload.
	 */
	public static final int				GO_DETAILACTIVITY			= 106;
	
	/**
	 * Last gallery sub-tab; kept across tab switches so returning to Gallery reopens it, and read
	 * by getData, getMoreData, newAdapter and setAdapter.
	 */
	protected int						mGalleryMode 				= PhotoPunchConstants.MAIN_GALLERY_POPULAR;

	/**
	 * Top tab being shown; onCreate first takes it from the intent's mode extra, while the views
	 * themselves start with Punch selected.
	 */
	protected int						mCurrentMode				= PhotoPunchConstants.MAIN_TAB_PUNCH;
	protected View						mMyHeaderView				= null;

	/**
	 * Calls getData for a fresh load and getMoreData for the next page, both on this activity.
	 */
	private AsyncDataLoader				mLoader						= null;

	/**
	 * The one adapter bound to whichever list is visible; it is replaced only through setAdapter,
	 * which recycles the previous one, and is recycled again in onDestroy.
	 */
	private PhotoPunchBaseAdapter		mCurrentAdapter				= null;
	/**
	 * Overlay shown while a picker screen opens; onResume hides it unless the activity manager's
	 * ignore-touch flag is still set.
	 */
	private View						mPageBlockView				= null;

	private LinearLayout				mContentsLayout				= null;
	private View						mTabMy						= null;
	private View						mTabPunch					= null;
	private View						mTabGallery					= null;
	private TextView					mTabMyNotiBubble			= null;
	private View						mTabPunchCircle				= null;

	private View						mSubTabPopular				= null;
	private View						mSubTabLatest				= null;

	private ScrollView					mPunchView					= null;
	private LinearLayout				mMyView						= null;
	private FrameLayout					mGalleryView				= null;
	private View						mPunchAlbum					= null;
	private View				        mPunchCamera				= null;
	private View						mPunchFacebook				= null;
	private View						mPunchWeb					= null;
	private View						mPunchLibrary				= null;
	private View						mPunchNoLibrary				= null;

	private FrameLayout					mMyLoginFrame				= null;
	private FrameLayout					mMyUserFrame				= null;
	private FrameLayout					mMyNotiFrame				= null;
	private FrameLayout					mMySettingFrame				= null;
	private ListView					mMyNotiList					= null;

	private PullToRefreshGridView		mLatestGridView				= null;
	private StaggeredGridView				mPopularListView			= null;
	
	private ImageView					mPunchGalleryDefaultImage	= null;
	private View						mPunchKenburnView			= null;
	private KenBurnsImageView			mKenburnImageView			= null;
	private View						mPunchCameraPreview			= null;
	private View						mPunchCameraDefaultImage	= null;

	private CameraOverlayView			mCameraView					= null;
	
	/**
	 * True while a gallery slide animation runs; showProgress forwards nothing while it is set.
	 */
	private boolean						mAnimationFlag				= false;
	/**
	 * Set when onCreate starts the intro or detail screen on top, so the next onResume loads
	 * nothing; that onResume also clears it.
	 */
	private boolean 					mSkipOnResume               = false;

	/**
	 * Target file of the last camera request, read back in onActivityResult to scan the new photo.
	 */
	private File						mCameraFile					= null;
	
	/**
	 * Fed every touch in dispatchTouchEvent; recognised flicks call gestureLeft or gestureRight
	 * here.
	 */
	private LeftRightFlickingDetector detector = new LeftRightFlickingDetector(this);
	
	// LISTENERS
	private View.OnClickListener		mButtonListener				= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tab and sub-tab buttons act only when not already selected, so tapping the shown tab
			// does not reload its content.
			switch (v.getId()) {
			case R.id.tab_my_button:
				if (false == mTabMy.isSelected()) {
					selectMyTab();
				}
				break;
			case R.id.tab_punch_button:
				if (mTabPunch.isSelected() == false) {
					selectPunchTab();
				}
				break;
			case R.id.tab_gallery_button:
				if (mTabGallery.isSelected() == false) {
					selectGalleryTab();
				}
				break;
			case R.id.gallery_tab_popular:
				if (mSubTabPopular.isSelected() == false) {
					selectPopularTab();
				}
				break;
			case R.id.gallery_tab_latest:
				if (mSubTabLatest.isSelected() == false) {
					selectLatestTab();
				}
				break;
			case R.id.my_login_bar:
				LoginManager.getInstance().login(MainActivity.this, PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE);
				break;
			case R.id.my_user_bar:
				PhotoPunchActivityManager instance = PhotoPunchActivityManager.getInstance();
	             instance.goMyPage(MainActivity.this, LoginManager.getInstance().userid, 
	                     LoginManager.getInstance().profileImg, LoginManager.getInstance().username, LoginManager.getInstance().email);
				break;
			case R.id.my_setting_bar:
				PhotoPunchActivityManager.getInstance().goSettingActivityForResult(MainActivity.this, GO_SETTINGACTIVITY);
				break;
			case R.id.my_noti_bar:
				// The count is zeroed before the notification screen opens, which also hides the
				// tab bubble.
				MainActivity.this.setNotiNum(0);
				PhotoPunchActivityManager psinstance = PhotoPunchActivityManager.getInstance();
				psinstance.goNotiActivity(MainActivity.this, LoginManager.getInstance().userid, LoginManager.getInstance().profileImg, 
						LoginManager.getInstance().username, LoginManager.getInstance().email);
				break;
			// Each picker case shows the block overlay and sets the ignore-touch flag;
			// onActivityResult clears the flag when the picker is cancelled so that onResume can
			// hide the overlay.
			case R.id.punch_album:
				PhotoPunchActivityManager.getInstance().goGalleryActivityForResult(MainActivity.this, SELECT_GALLERY);
				AnalyticsUtils.getInstance().track("select.gallery");
				mPageBlockView.setVisibility(View.VISIBLE);
				PhotoPunchActivityManager.getInstance().setIgnoreMainActivityTouchEvent(true);
				break;
			case R.id.punch_camera:
				// The photo is named by the current time in milliseconds with a .jpg suffix, in
				// the media image folder, and remembered for the result.
				mCameraFile = new File(MediaScannerUtils.getInstance().getImagePath() + File.separator
						+ System.currentTimeMillis() + ".jpg");
				PhotoPunchActivityManager.getInstance().goCameraActivityForResult(MainActivity.this, SELECT_CAMERA,
						mCameraFile.getPath());
				AnalyticsUtils.getInstance().track("select.cam");

				mPageBlockView.setVisibility(View.VISIBLE);
				// Preview is stopped before the capture screen takes over the camera.
				mCameraView.stopPreview();
				PhotoPunchActivityManager.getInstance().setIgnoreMainActivityTouchEvent(true);
				break;
			case R.id.punch_facebook:
				// Without a valid login this only starts login; the Facebook picker opens on a
				// later tap.
				if (false == LoginManager.getInstance().isLoginValid()) {
					LoginManager.getInstance().login(MainActivity.this, PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE);
				} else {
					PhotoPunchActivityManager.getInstance().goFromFacebookActivityForResult(MainActivity.this,
							SELECT_FROMFACEBOOK);
					AnalyticsUtils.getInstance().track("select.facebook");
					mPageBlockView.setVisibility(View.VISIBLE);
					PhotoPunchActivityManager.getInstance().setIgnoreMainActivityTouchEvent(true);
				}
				break;
			case R.id.punch_web:
				PhotoPunchActivityManager.getInstance().goFromWebActivityForResult(MainActivity.this, SELECT_FROMWEB);
				AnalyticsUtils.getInstance().track("select.web");
				mPageBlockView.setVisibility(View.VISIBLE);
				PhotoPunchActivityManager.getInstance().setIgnoreMainActivityTouchEvent(true);
				break;
			case R.id.punch_library_btn:
			// The library button and the empty-library frame both open the library screen.
			case R.id.punch_nolibrary:
				PhotoPunchActivityManager.getInstance().goPunchLibraryActivity(MainActivity.this, SELECT_PUNCHLIBRARY);
				break;
			}
		}
	};

	private View.OnClickListener		mPunchListener				= new View.OnClickListener() {
																		@Override
																		public void onClick(View view) {
																			// The tag is the PunchShotData set in
																			// loadPunchLibrary; its data string is parsed as a
																			// URI and its numeric id is passed as a string.
																			PunchShotData punchShot = (PunchShotData) view
																					.getTag();
																			if (punchShot != null) {
																				Uri uri = Uri
																						.parse(punchShot.data);
																				if (uri != null) {
																					PhotoPunchActivityManager
																							.getInstance()
																							.goCompositionActivity(
																									MainActivity.this,
																									PunchShotCompositionData.LOCAL_PUNCHSHOT,
																									punchShot.id + "",
																									uri,
																									PhotoPunchConstants.PHOTOPUNCH_COMPOSITION_PUNCHSHOT);
																				}
																			}
																		}
																	};

	Animation.AnimationListener			mGalleryAnimationListener	= new Animation.AnimationListener() {
																		@Override
																		public void onAnimationRepeat(Animation animation) {
																		}

																		@Override
																		public void onAnimationEnd(Animation animation) {
																			// Clearing the flag before the call lets
																			// showProgress(false) pass the override's guard, so
																			// progress is hidden once the slide ends.
																			mAnimationFlag = false;
																			showProgress(false);
																		}

																		@Override
																		public void onAnimationStart(Animation animation) {
																			// Since the flag is set first, the override's guard
																			// does not forward this call; progress changes are
																			// held off until the slide ends.
																			mAnimationFlag = true;
																			showProgress(true);
																		}
																	};

	StaggeredGridView.OnItemClickListener 	mPopularListItemClickListener	= new StaggeredGridView.OnItemClickListener() {
																		@Override
																		public void onItemClick(StaggeredGridView parent, View view, int position,
																				long id) {
																			// The adapter is cast to MainPopularAdapter because
																			// this listener is set only on the popular grid; the
																			// IDs string of all loaded items goes to the detail
																			// screen along with the tapped board.
																			if (mCurrentAdapter != null) {
																				Boards item = ((Boards) mCurrentAdapter
																						.getItem(position));
																				// item id list get
																				String ids = ((MainPopularAdapter) mCurrentAdapter).getIDsString();
																				PhotoPunchActivityManager.getInstance().goDetailActivityForResult(
																						MainActivity.this, item, GO_DETAILACTIVITY, ids);
																			}
																		}
																	};

	PullToRefreshBase.OnLastItemVisibleListener 	mLastItemVisibleListener	= new PullToRefreshBase.OnLastItemVisibleListener() {

																		@Override
																		public void onLastItemVisible() {
																			// DISABLED is set by setHasMore when the server
																			// reports no more pages, so paging stops; otherwise
																			// the refresh indicator shows and the next page is
																			// requested.
																			if (mLatestGridView.getMode() != PullToRefreshBase.Mode.DISABLED) {
																				mLatestGridView.setRefreshing(false);
																				mLoader.asyncMoreData();
																			}
																		}
																	};

	/**
	 * Created in onCreate by getReceiver and unregistered in onDestroy.
	 */
	BroadcastReceiver					mReceiver					= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(R.layout.main_activity, savedInstanceState);
		TAG = getClass().getSimpleName();
		Intent intent = getIntent();

		// A shared image (EXTRA_STREAM) or the intent's data URI goes straight to segmentation;
		// the rest of onCreate still runs in that case.
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri == null) {
			imageUri = intent.getData();
		}

		// main 화면의 수행없이 바로 splash로 갈 것인지 여부
		boolean bMainNoInit = intent.getBooleanExtra("com.cysanix.adf.photopunch.main.noinit", false);
		// Defaults to the Punch tab when the intent gives no mode.
		mCurrentMode = intent.getIntExtra("com.cysanix.adf.photopunch.main.mode", PhotoPunchConstants.MAIN_TAB_PUNCH);
		ActivityManager am = (ActivityManager) AppUtils.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Activity count of the top task; more than one means this instance sits on an existing
        // task, so it finishes after an optional hand-off to DetailActivity and returns before any
        // view setup.
        int numActivities = am.getRunningTasks(1).get(0).numActivities;
        
		if (imageUri != null) {
			PhotoPunchActivityManager.getInstance().goSegmentationActivity(this, imageUri);
		}
		else if (numActivities > 1) {
			// a push tapped while the app's task is in the background opens its board over that task
			if (intent.getBooleanExtra("com.cysanix.adf.photopunch.detail.notification", false)) {
				startActivity(new Intent(intent).setClass(this, DetailActivity.class));
			}
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    finish();
                }
            });
            return;
		}

		// Unless the noinit extra is set, the intro screen, or the detail screen for a
		// notification tap, is started on top of this one.
		if (false == bMainNoInit) {
			Intent showContent = new Intent(this, IntroActivity.class);
			if (intent.getBooleanExtra("com.cysanix.adf.photopunch.detail.notification", false)) {
				showContent = new Intent(this, DetailActivity.class);
				showContent.putExtra("com.cysanix.adf.photopunch.detail.boardid",
						intent.getStringExtra("com.cysanix.adf.photopunch.detail.boardid"));
				showContent.putExtra("com.cysanix.adf.photopunch.detail.image",
						intent.getStringExtra("com.cysanix.adf.photopunch.detail.image"));
				showContent.putExtra("com.cysanix.adf.photopunch.detail.username",
						intent.getStringExtra("com.cysanix.adf.photopunch.detail.username"));
				showContent.putExtra("com.cysanix.adf.photopunch.detail.userid",
						intent.getStringExtra("com.cysanix.adf.photopunch.detail.userid"));
				// Sizes of 640 by 480 are used when the notification carries none.
				showContent.putExtra("com.cysanix.adf.photopunch.detail.image_width", intent.getIntExtra(
						"com.cysanix.adf.photopunch.detail.image_width", 640));
				showContent.putExtra("com.cysanix.adf.photopunch.detail.image_height", intent.getIntExtra(
						"com.cysanix.adf.photopunch.detail.image_height", 480));
				
				NotificationManager notiMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes the status bar notification that led here.
				notiMgr.cancel(GCMIntentService.NOTIFICATION_ID);
				
			}
			mSkipOnResume = true;
			startActivity(showContent);
			
			String state = Environment.getExternalStorageState();

			// Missing external storage only brings a warning; setup goes on.
			if (state.equals(Environment.MEDIA_MOUNTED) == false) {
				// shown once the window is attached, as a popup needs its token
				getWindow().getDecorView().post(new Runnable() {
					@Override
					public void run() {
						PhotoPunchPopup.createOKPopup("error", new String[]{"No sdcard detected"}, null).show(MainActivity.this);
					}
				});
			}
		}
		mContentsLayout = (LinearLayout) findViewById(R.id.contentsLayout);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The tab views are inflated with the container as layout parent but not attached;
		// selectTab swaps them in, and Punch is shown first.
		mPunchView = (ScrollView) inflater.inflate(R.layout.main_punch, mContentsLayout, false);
		mMyView = (LinearLayout) inflater.inflate(R.layout.main_my, mContentsLayout, false);
		mGalleryView = (FrameLayout) inflater.inflate(R.layout.main_gallery, mContentsLayout, false);
		mContentsLayout.removeAllViews();
		mContentsLayout.addView(mPunchView);

		// Actions handled by getReceiver; a new action needs both an entry here and a branch
		// there.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cysanix.adf.photopunch.scanner.finished");
		filter.addAction("com.cysanix.adf.photopunch.imagedownload.finished");
		filter.addAction("com.cysanix.adf.photopunch.main.reload");
		filter.addAction("com.cysanix.adf.photopunch.force_update");
		filter.addAction("com.cysanix.adf.photopunch.login.success");
		filter.addAction("com.cysanix.adf.photopunch.login.failed");
		filter.addAction("com.cysanix.adf.photopunch.logout.finish");
		mReceiver = this.getReceiver();
		AppUtils.registerAppReceiver(this, mReceiver, filter);
		// app info is asked once the receiver for its force_update answer is registered
		if (false == bMainNoInit) {
			PhotoPunchActivityManager.getInstance().checkApplicationError(this);
		}

		mTabMy = this.findViewById(R.id.tab_my_button);
		mTabMy.setOnClickListener(mButtonListener);
		mTabPunch = this.findViewById(R.id.tab_punch_button);
		mTabPunch.setOnClickListener(mButtonListener);
		mTabGallery = this.findViewById(R.id.tab_gallery_button);
		mTabGallery.setOnClickListener(mButtonListener);
		mTabPunchCircle = this.findViewById(R.id.tab_punch_circle);
		mTabMyNotiBubble = (TextView) this.findViewById(R.id.tab_noti0);

		// Initial highlight matches the Punch view added above, whatever mode the intent asked
		// for.
		mTabMy.setSelected(false);
		mTabPunch.setSelected(true);
		mTabPunchCircle.setSelected(true);
		mTabGallery.setSelected(false);

		// Sub-tabs and the My and Punch controls are found through their own inflated views, which
		// works while those views are detached.
		mSubTabPopular = mGalleryView.findViewById(R.id.gallery_tab_popular);
		mSubTabPopular.setOnClickListener(mButtonListener);
		mSubTabLatest = mGalleryView.findViewById(R.id.gallery_tab_latest);
		mSubTabLatest.setOnClickListener(mButtonListener);

		mMyLoginFrame = (FrameLayout) mMyView.findViewById(R.id.my_login_bar);
		mMyLoginFrame.setOnClickListener(mButtonListener);
		mMyUserFrame = (FrameLayout) mMyView.findViewById(R.id.my_user_bar);
		mMyUserFrame.setOnClickListener(mButtonListener);
		mMyNotiFrame = (FrameLayout) mMyView.findViewById(R.id.my_noti_bar);
		mMyNotiFrame.setOnClickListener(mButtonListener);
		mMySettingFrame = (FrameLayout) mMyView.findViewById(R.id.my_setting_bar);
		mMySettingFrame.setOnClickListener(mButtonListener);
		mMyNotiList = (ListView) mMyView.findViewById(R.id.my_noti_list);

		mPunchAlbum = mPunchView.findViewById(R.id.punch_album);
		mPunchAlbum.setOnClickListener(mButtonListener);
		mPunchCamera = mPunchView.findViewById(R.id.punch_camera);
		mPunchCamera.setOnClickListener(mButtonListener);
		mPunchFacebook = mPunchView.findViewById(R.id.punch_facebook);
		mPunchFacebook.setOnClickListener(mButtonListener);
		mPunchWeb = mPunchView.findViewById(R.id.punch_web);
		mPunchWeb.setOnClickListener(mButtonListener);
		mPunchLibrary = mPunchView.findViewById(R.id.punch_library_btn);
		mPunchLibrary.setOnClickListener(mButtonListener);
		mPunchNoLibrary = mPunchView.findViewById(R.id.punch_nolibrary);
		mPunchNoLibrary.setOnClickListener(mButtonListener);
		
		mPageBlockView = this.findViewById(R.id.block_progress);
		mPunchGalleryDefaultImage = (ImageView) this.findViewById(R.id.galery_image);
		mPunchKenburnView = this.findViewById(R.id.kenburn_view);
		mKenburnImageView = (KenBurnsImageView) this.findViewById(R.id.kenburns_imageview);
		mPunchCameraPreview = this.findViewById(R.id.camera_preview);
		mPunchCameraDefaultImage = this.findViewById(R.id.punch_camera_default_image);
		mCameraView = (CameraOverlayView) this.findViewById(R.id.camera_surface_view);
		// The loader gets this activity both as context and as its data interface.
		mLoader = new AsyncDataLoader(this, this);

		// Runs after mCameraView is found, since loadCameraPreview uses it.
		loadCameraPreview();

		mLatestGridView = (PullToRefreshGridView) mGalleryView.findViewById(R.id.gridview);
		initializePullToRefreshView(mLatestGridView);
		// A transparent selector shows no highlight on tapped grid cells.
		mLatestGridView.getRefreshableView().setSelector(new PaintDrawable(0));

		mPopularListView = (StaggeredGridView) mGalleryView.findViewById(R.id.listview);
		mPopularListView.setOnItemClickListener(mPopularListItemClickListener);

		LoginManager.getInstance();
		mGalleryMode = PhotoPunchConstants.MAIN_GALLERY_POPULAR;

		// Renames punch shot files once, gated by a preference that convertPNG clears.
		if (needConvertPNG(this)) {
			convertPNG();
		}
		
		DebugUtils.logHeap(this.getClass()); 
	}

	/**
	 * Pulling does nothing in manual-refresh mode; further pages come only from the last-item
	 * listener, and setHasMore later switches between this mode and DISABLED.
	 */
	private void initializePullToRefreshView(PullToRefreshAdapterViewBase pullToRefreshView) {
		pullToRefreshView.setShowIndicator(false);
        pullToRefreshView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        pullToRefreshView.getRefreshableView().setFadingEdgeLength(0);
        pullToRefreshView.setShowViewWhileRefreshing(false);
        pullToRefreshView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshView.setOnLastItemVisibleListener(mLastItemVisibleListener);
    }
	@Override
	protected void onDestroy() {
		LogU.d(TAG, "onDestroy");
		// Nulled after unregistering, so a second pass cannot unregister the same receiver again.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if(mCurrentAdapter != null && !mCurrentAdapter.isRecycled()) {
            mCurrentAdapter.recycle();
        }
		
		AnalyticsUtils.destroy();
		//finalize view
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
		DebugUtils.logHeap(this.getClass());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The preview runs only in the Punch tab with the preview setting on, so both are checked
		// before stopping it here or resuming it in onPostResume.
		if (this.mCurrentMode == PhotoPunchConstants.MAIN_TAB_PUNCH
				&& true == PhotoPunchConstants.getCameraPreview()) {
			mCameraView.stopPreview();
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (this.mCurrentMode == PhotoPunchConstants.MAIN_TAB_PUNCH
				&& true == PhotoPunchConstants.getCameraPreview()) {
			mCameraView.resumePreview();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after onCreate launched the intro or detail screen does no loading.
		if (mSkipOnResume) {
		    mSkipOnResume = false;
		}
		else {
		    // The Punch tab rebuilds its library strip and Ken Burns image on every resume; the My
		    // tab is rebuilt by selectMyTab, which also fetches the notification list.
		    if (this.mCurrentMode == PhotoPunchConstants.MAIN_TAB_PUNCH) {
	            loadPunchLibrary();
	            loadKenburnView();
	            countNewNoti();
	        }else if(mCurrentMode == PhotoPunchConstants.MAIN_TAB_MY){
	            selectMyTab();
	        } else {
	            countNewNoti();
	        }
	        
	        // The overlay stays while a picker result is being routed on; a cancelled picker
	        // clears the flag in onActivityResult, which Android calls before onResume.
	        if (false == PhotoPunchActivityManager.getInstance().isIgnoreMainActivityTouchEvent()) {
	            mPageBlockView.setVisibility(View.GONE);
	        }
		}
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Flicks the detector recognises are consumed here, before any child view sees them.
        if (detector.onTouchEvent(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);

    }
	
	/**
	 * Clears every tab highlight and the container, then highlights one tab, adds its view and
	 * sets mCurrentMode; an unknown id leaves the container empty and the mode unchanged.
	 */
	private void selectTab(int resourceID) {
		mTabMy.setSelected(false);
		mTabPunch.setSelected(false);
		mTabGallery.setSelected(false);
		mTabPunchCircle.setSelected(false);
		mContentsLayout.removeAllViews();
		switch (resourceID) {
		case R.id.tab_my_button:
			this.mCurrentMode = PhotoPunchConstants.MAIN_TAB_MY;
			mTabMy.setSelected(true);
			mContentsLayout.addView(mMyView);
			break;
		case R.id.tab_punch_button:
			this.mCurrentMode = PhotoPunchConstants.MAIN_TAB_PUNCH;
			mTabPunch.setSelected(true);
			mTabPunchCircle.setSelected(true);
			mContentsLayout.addView(mPunchView);
			break;
		case R.id.tab_gallery_button:
			this.mCurrentMode = PhotoPunchConstants.MAIN_TAB_GALLERY;
			mTabGallery.setSelected(true);
			mContentsLayout.addView(mGalleryView);
			break;
		}
	}

	/**
	 * Punch content is refreshed on every switch to this tab.
	 */
	private void selectPunchTab() {
		selectTab(R.id.tab_punch_button);
		loadPunchLibrary();
		loadCameraPreview();
		loadKenburnView();
	}

	private void selectMyTab() {
		selectTab(R.id.tab_my_button);

		// Login state chooses between the login bar and the user, notification and list views; the
		// profile image and name come from LoginManager, and loadNewNoti fills the list.
		if (LoginManager.getInstance().isLoginValid()) {
			mMyLoginFrame.setVisibility(View.GONE);
			mMyUserFrame.setVisibility(View.VISIBLE);
			mMyNotiFrame.setVisibility(View.VISIBLE);
			mMyNotiList.setVisibility(View.VISIBLE);
			PicsImageView iv = (PicsImageView) findViewById(R.id.my_user_profile); 
			iv.sendImageRequest(true, LoginManager.getInstance().profileImg, ImageSize.getImageMyProfile(), ImageUtils.SCALETYPE_CENTER_CROP, 
			        ImageSize.getMyProfileWidth(), ImageSize.getMyProfileHeight());
			TextView myUserName =(TextView)mMyUserFrame.findViewById(R.id.my_user_name);
			myUserName.setText(LoginManager.getInstance().username);
			loadNewNoti();
		} else {
			mMyLoginFrame.setVisibility(View.VISIBLE);
			mMyUserFrame.setVisibility(View.GONE);
			mMyNotiFrame.setVisibility(View.GONE);
			mMyNotiList.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call starts a new task whose result goes to setNotiNum and the notification adapter.
	 */
	public void loadNewNoti() {
		AsyncLoadNewNoti task = new AsyncLoadNewNoti();
		task.execute();
	}
	
	public void countNewNoti() {
	    AsyncCountNewNoti task = new AsyncCountNewNoti();
	    task.execute();
	}

	/**
	 * Reopens whichever sub-tab was last used; the sub-tab methods start the load themselves.
	 */
	private void selectGalleryTab() {
		selectTab(R.id.tab_gallery_button);

		if (mGalleryMode == PhotoPunchConstants.MAIN_GALLERY_POPULAR) {
			selectPopularTab();
		} else {
			selectLatestTab();
		}
	}

	/**
	 * Popular slides in from the left while Latest slides out to the right; the progress listener
	 * is attached to the outgoing animation.
	 */
	private void selectPopularTab() {
		mSubTabPopular.setSelected(true);
		mSubTabLatest.setSelected(false);
		mGalleryMode = PhotoPunchConstants.MAIN_GALLERY_POPULAR;

		PhotoPunchAnimationUtils.setAnimation(this, mPopularListView, R.anim.slide_in_from_left, View.VISIBLE);
		Animation ani = PhotoPunchAnimationUtils.setAnimation(this, mLatestGridView, R.anim.slide_out_to_right, View.GONE);
		ani.setAnimationListener(mGalleryAnimationListener);

		// mGalleryMode is set before this call because getData and newAdapter read it.
		mLoader.asyncLoadData();
	}

	private void selectLatestTab() {
		mSubTabLatest.setSelected(true);
		mSubTabPopular.setSelected(false);
		mGalleryMode = PhotoPunchConstants.MAIN_GALLERY_LATEST;

		PhotoPunchAnimationUtils.setAnimation(this, mLatestGridView, R.anim.slide_in_from_right, View.VISIBLE);
		Animation ani = PhotoPunchAnimationUtils.setAnimation(this, mPopularListView, R.anim.slide_out_to_left, View.GONE);
		ani.setAnimationListener(mGalleryAnimationListener);

		mLoader.asyncLoadData();
	}

	/**
	 * Shows num on the My tab's noti bar and in a tab bubble chosen by digit count: 7 uses
	 * tab_noti0, 42 tab_noti00 and 512 tab_noti000, while 1000 or more shows an ellipsis. Zero
	 * hides the bubble and uses the plain border; 0 and 1 take the singular text.
	 */
	public void setNotiNum(int num) {
		TextView myNotiTextNumView = (TextView) mMyNotiFrame.findViewById(R.id.my_noti_num);
		TextView myNotiTextView = (TextView) mMyNotiFrame.findViewById(R.id.my_noti_text);
		if (myNotiTextNumView != null) {
			myNotiTextNumView.setText(num + "");
			myNotiTextNumView.setVisibility(View.VISIBLE);
		}
		if (myNotiTextView != null) {
			if (num < 2) {
				myNotiTextView.setText(R.string.new_notification);
			} else {
				myNotiTextView.setText(R.string.new_notifications);
			}
			myNotiTextView.setVisibility(View.VISIBLE);
		}

		// Hidden first because the field may switch to another bubble view below, which would
		// otherwise leave the old one showing.
		mTabMyNotiBubble.setVisibility(View.GONE);

		if (num > 0) {
			mMyNotiFrame.setBackgroundResource(R.drawable.my_noti_titlebox);

			if (num < 10) {
				mTabMyNotiBubble = (TextView) this.findViewById(R.id.tab_noti0);
			} else if (num < 100) {
				mTabMyNotiBubble = (TextView) this.findViewById(R.id.tab_noti00);
			} else if (num < 1000) {
				mTabMyNotiBubble = (TextView) this.findViewById(R.id.tab_noti000);
			}

			if (num < 1000) {
				mTabMyNotiBubble.setText(num + "");
			} else {
				mTabMyNotiBubble.setText("...");
			}
			mTabMyNotiBubble.setVisibility(View.VISIBLE);
		} else {
			mMyNotiFrame.setBackgroundResource(R.drawable.border_round);
		}
	}

	/**
	 * Rebuilds the punch strip from scratch, with as many slots as fit the screen width, each
	 * filled with a local punch shot in list order.
	 */
	private void loadPunchLibrary() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		LinearLayout punchLibraryLayout = (LinearLayout) this.findViewById(R.id.punch_library);
		FrameLayout punchNoLibraryLayout = (FrameLayout) this.findViewById(R.id.punch_nolibrary);
		LinearLayout punchListLayout = (LinearLayout) this.findViewById(R.id.punch_list);

		punchListLayout.removeAllViews();

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float screenWidth = metrics.widthPixels;

		int margin = DeviceUtils.getInstance().convertDIPtoPixel(15f);
		int punchWidth = DeviceUtils.getInstance().convertDIPtoPixel(58.5f);
		int punchHeight = DeviceUtils.getInstance().convertDIPtoPixel(58.5f);

		// Slots are (width minus margin) divided by item width, truncated; a 1080px screen with a
		// 45px margin and 175px items gives 1035 / 175 = 5.9, so 5 slots.
		int libraryNum = (int) ((screenWidth - margin) / punchWidth);

		// populate punch library view
		ArrayList<PunchShotData> list = MediaScannerUtils.getInstance().getPunchShotList();
		// An empty list shows the placeholder frame instead, which also opens the library when
		// tapped.
		if (list.size() == 0) {
			punchLibraryLayout.setVisibility(View.GONE);
			punchNoLibraryLayout.setVisibility(View.VISIBLE);
		} else {
			punchNoLibraryLayout.setVisibility(View.GONE);
			punchLibraryLayout.setVisibility(View.VISIBLE);
			
			// The loop runs to libraryNum but adds views only for existing shots, so with fewer
			// shots the remaining space stays empty.
			for (int i = 0; i < libraryNum; i++) {
				if (i < list.size()) {
					View view = inflater.inflate(R.layout.main_punch_item, null);
					PicsImageView punchShot = (PicsImageView) view.findViewById(R.id.punch_item);
					PunchShotData data = list.get(i);
					
					punchShot.setTag(data);
					punchShot.sendLocalImageRequest(true, data.data, ImageSize.getImageDefault(), ImageUtils.SCALETYPE_CENTER_INSIDE, punchWidth, punchHeight);
					punchShot.setOnClickListener(mPunchListener);
					punchListLayout.addView(view);
				}
			}
		}
	}

	/**
	 * Fetches the first page (offset 0) for the current gallery sub-tab and logs a page view; the
	 * My tab only logs the view, and every other case returns null, which contentChanged ignores.
	 */
	@Override
	public Object getData() throws ProtocolException {
		if (mCurrentMode == PhotoPunchConstants.MAIN_TAB_GALLERY) {
			if (mGalleryMode == PhotoPunchConstants.MAIN_GALLERY_POPULAR) {
				AnalyticsUtils.getInstance().trackPage("popular");
				return PhotoPunchProtocolUtils.getInstance().getPopularList(0);
			} else if (mGalleryMode == PhotoPunchConstants.MAIN_GALLERY_LATEST) {
				AnalyticsUtils.getInstance().trackPage("latest");
				return PhotoPunchProtocolUtils.getInstance().getLatestList(0);
			}
		} else if (mCurrentMode == PhotoPunchConstants.MAIN_TAB_MY) {
			AnalyticsUtils.getInstance().trackPage("my");
		}

		return null;
	}

	/**
	 * Adapter type follows the mode: Popular gets MainPopularAdapter, any other gallery sub-tab
	 * gets BoardAdapter, My gets NewNotificationAdapter and Punch gets null.
	 */
	private PhotoPunchBaseAdapter newAdapter() {
		if (mCurrentMode == PhotoPunchConstants.MAIN_TAB_GALLERY) {
			if (mGalleryMode == PhotoPunchConstants.MAIN_GALLERY_POPULAR) {

				return new MainPopularAdapter(this);
			} else if (mCurrentMode == PhotoPunchConstants.MAIN_TAB_GALLERY) {
				return new BoardAdapter(this);
			}
		} else if (mCurrentMode == PhotoPunchConstants.MAIN_TAB_MY) {
			return new NewNotificationAdapter(this);
		}
		return null;
	}

	/**
	 * The next page's offset is the number of items already held, so with 30 loaded items the
	 * request starts at 30; with no adapter it starts at 0.
	 */
	@Override
	public Object getMoreData() throws ProtocolException {
		int count = 0;
		if (mCurrentAdapter != null) {
			count = mCurrentAdapter.getDataCount();

		}
		if (mCurrentMode == PhotoPunchConstants.MAIN_TAB_GALLERY) {

			if (mGalleryMode == PhotoPunchConstants.MAIN_GALLERY_POPULAR) {
				return PhotoPunchProtocolUtils.getInstance().getPopularList(count);
			} else if (mGalleryMode == PhotoPunchConstants.MAIN_GALLERY_LATEST) {
				return PhotoPunchProtocolUtils.getInstance().getLatestList(count);
			}
		}
		return null;
	}

	@Override
	public void contentChanged(final Object content) {

		// Results are dropped after finish, in the Punch tab, and when null.
		if (isFinishing() || mCurrentMode == PhotoPunchConstants.MAIN_TAB_PUNCH ||  content == null)
			return;

		if (content instanceof ProtocolException) {
			LogU.e(TAG, "ProtocolException occured!! (message:" + ((ProtocolException) content).getMessage() + ")");
			if (hasWindowFocus()) {
			    PhotoPunchPopup.createOKPopup(R.string.notice_title, R.array.networkerror_message_array, null).show(this); 
			} else {
			    // wait up to three seconds for the window focus before showing the popup
	            new Thread() {
                    @Override
                    public void run() {
                        int count = 0;
                        // count++ < 3 allows at most three one-second waits; if focus never comes,
                        // no popup is shown.
                        while (hasWindowFocus() == false && count++ < 3) {
                            try {
                                LogU.d(TAG, "waiting until get a window focus....");
                                Thread.sleep(1000);
                            }
                            catch (InterruptedException ie) {
                                
                            }
                        }
                        
                        if (hasWindowFocus() == true) {
                            MainActivity.this.runOnUiThread(new Runnable() {
                               @Override 
                               public void run() {
                                   PhotoPunchPopup.createOKPopup(R.string.notice_title, R.array.networkerror_message_array, null).show(MainActivity.this); 
                               }
                            });
                        }
                    }
                }.start();
			}
			
			// A fresh empty adapter replaces the old list after an error.
			setAdapter(newAdapter());
			return;
		}

        // Each full load builds a new adapter from the boards and replaces the old one; hasMore
        // then turns paging on or off.
        if (mCurrentMode == PhotoPunchConstants.MAIN_TAB_GALLERY && content instanceof GetMainBoardListResponse) {
			PhotoPunchBaseAdapter adapter = newAdapter();
			ArrayList<Boards> list = ((GetMainBoardListResponse) content).boards;
			adapter.setData(list);
            setAdapter(adapter);
            setHasMore(((GetMainBoardListResponse) content).hasMore);
        } else if (mCurrentMode == PhotoPunchConstants.MAIN_TAB_MY) {
        }
	}

	@Override
	public void contentAppended(final Object content) {
		if (content == null || isFinishing()) {
			return;
		}
		// The Latest grid's refresh indicator, shown by onLastItemVisible, is ended before the
		// result is handled, whether error or data.
		if (mCurrentMode == PhotoPunchConstants.MAIN_TAB_GALLERY) {
			if (mGalleryMode == PhotoPunchConstants.MAIN_GALLERY_LATEST) {
				mLatestGridView.onRefreshComplete();
			}
		}
		else if (mCurrentMode == PhotoPunchConstants.MAIN_TAB_MY)  {
		}
		if (content instanceof ProtocolException) {
			LogU.e(TAG, "ProtocolException occured!! (message:" + ((ProtocolException) content).getMessage() + ")");
			PhotoPunchPopup.createOKPopup(R.string.notice_title, R.array.networkerror_message_array, null).show(this); 

		} else if (content instanceof GetMainBoardListResponse) {
			PhotoPunchBaseAdapter adapter = mCurrentAdapter;
			// A missing or recycled adapter is replaced first so the appended page has somewhere
			// to go.
			if (mCurrentAdapter == null || mCurrentAdapter.isRecycled()) {
			    adapter = newAdapter();
			    setAdapter(adapter);
			}
			
			ArrayList<Boards> list = ((GetMainBoardListResponse) content).boards;
			adapter.appendData(list);
			setHasMore(((GetMainBoardListResponse) content).hasMore);
			
			// The Latest grid is laid out again after every append.
			mLatestGridView.getRefreshableView().requestLayout();
		}
	}

	/**
	 * Actions are matched by string. The download-finished and scan-finished actions both pass
	 * their path to segmentation, but only for MEDIA_SCANNER_REQUESTCODE_MAIN, so scans made for
	 * other screens are ignored. Login changes rebuild the My tab only while it is showing.
	 */
	private BroadcastReceiver getReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.cysanix.adf.photopunch.imagedownload.finished".equals(action)) {
					int requestCode = intent.getIntExtra("com.cysanix.adf.photopunch.scanner.requestcode", 0);
					if (requestCode == PhotoPunchConstants.MEDIA_SCANNER_REQUESTCODE_MAIN) {
						String uristr = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
						if (uristr != null && uristr.equals("") == false) {
							PhotoPunchActivityManager.getInstance()
									.goSegmentationActivity(MainActivity.this, Uri.parse(uristr));
						}
					}
				}
				else if ("com.cysanix.adf.photopunch.main.reload".equals(action)) {
					if (mLoader != null) {
						mLoader.asyncLoadData();
					}
				}
				else if ("com.cysanix.adf.photopunch.scanner.finished".equals(action)) {
					int requestCode = intent.getIntExtra("com.cysanix.adf.photopunch.scanner.requestcode", 0);
					if (requestCode == PhotoPunchConstants.MEDIA_SCANNER_REQUESTCODE_MAIN) {
						String uristr = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
						if (uristr != null && uristr.equals("") == false) {
							PhotoPunchActivityManager.getInstance().goSegmentationActivity(MainActivity.this,
									Uri.parse(uristr));
						}
					}
				} else if ("com.cysanix.adf.photopunch.force_update".equals(action)) {
					// Force update hands the exit to the activity manager; the popup's OK finishes
					// this activity.
					PhotoPunchActivityManager.getInstance().systemExit(MainActivity.this, MainActivity.class, new PhotoPunchPopup.PopupCallback() {
                        @Override
                        public void ok() {
                            MainActivity.this.finish();
                        }
					});
				} else if ("com.cysanix.adf.photopunch.login.success".equals(action)) {
				    if(MainActivity.this.mCurrentMode == PhotoPunchConstants.MAIN_TAB_MY){
				        selectMyTab(); 
				    }
                } else if ("com.cysanix.adf.photopunch.logout.finish".equals(action)) {
                    if (MainActivity.this.mCurrentMode == PhotoPunchConstants.MAIN_TAB_MY) {
                        selectMyTab(); 
                    }
                } else if ("com.cysanix.adf.photopunch.login.failed".equals(action)) {
                    // 만일 MY인경우라면 
                    if (MainActivity.this.mCurrentMode == PhotoPunchConstants.MAIN_TAB_MY) {
                        selectMyTab(); 
                    }
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 passes the returned data URI straight to ImageSegmentationActivity.
		if (requestCode == 10) {
			Intent segment = new Intent(this, ImageSegmentationActivity.class);
			segment.setData(data.getData());
			startActivity(segment);
		} else if (requestCode == SELECT_GALLERY) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// A null URI only clears the ignore flag, so onResume hides the block overlay.
				if (uri == null) {
					PhotoPunchActivityManager.getInstance().setIgnoreMainActivityTouchEvent(false);
					
				} else {
					// Only content URIs and /mnt paths are accepted; other URIs get a toast and
					// the overlay is hidden here, because the ignore flag is still set and
					// onResume would not hide it.
					if (uri.toString().startsWith("content") == true || uri.toString().startsWith("/mnt") == true)
					 {
						PhotoPunchActivityManager.getInstance().goSegmentationActivity(this, uri);
					} else {
						// authority is bad..
						AlertManager.getInstance().showToast(R.string.onlydevicestoredimage, Toast.LENGTH_SHORT);
						mPageBlockView.setVisibility(View.GONE);
					}
				}
			}
			else {
				PhotoPunchActivityManager.getInstance().setIgnoreMainActivityTouchEvent(false);
			}
		} else if (requestCode == SELECT_FROMWEB || requestCode == SELECT_FROMFACEBOOK) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// The web and Facebook pickers return a local path in the scanner path extra.
					String uriString = data.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
					Uri uri = Uri.parse(uriString);
					PhotoPunchActivityManager.getInstance().goSegmentationActivity(this, uri);
				}
			} else {
				PhotoPunchActivityManager.getInstance().setIgnoreMainActivityTouchEvent(false);
			}

		} else if (requestCode == SELECT_CAMERA) {
			if (resultCode == RESULT_OK) {
				// The camera result is not used directly; the saved file is scanned with the main
				// request code, which the receiver's scanner.finished branch matches to open
				// segmentation.
				if (mCameraFile != null && mCameraFile.exists()) {
					MediaScannerUtils.getInstance().scanfile(mCameraFile.getPath(), PhotoPunchConstants.MEDIA_SCANNER_REQUESTCODE_MAIN);
				}
			}
			else {
				PhotoPunchActivityManager.getInstance().setIgnoreMainActivityTouchEvent(false);
			}
			
		} else if (requestCode == SELECT_PUNCHLIBRARY) {
			if (resultCode == RESULT_OK) {
				// The library screen returns a parcelable composition data holding type, id and
				// URI.
				PunchShotCompositionData compositionData = data
						.getParcelableExtra("com.cysanix.adf.photopunch.composition.data");
				PhotoPunchActivityManager.getInstance().goCompositionActivity(MainActivity.this, compositionData.type,
						compositionData.id, compositionData.uri, PhotoPunchConstants.PHOTOPUNCH_COMPOSITION_PUNCHSHOT);
			}
			else {
				PhotoPunchActivityManager.getInstance().setIgnoreMainActivityTouchEvent(false);
			}
		} else if (requestCode == PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE) {
			// The login result goes to the Facebook helper.
			FacebookUtils.getInstance().authorizeCallback(requestCode, resultCode, data);

		} else if (requestCode == GO_DETAILACTIVITY) {
			// reload the gallery when the detail screen reports a modification
			if( PhotoPunchConstants.MAIN_TAB_GALLERY == mCurrentMode && data != null) {
				 if (data.getBooleanExtra("com.cysanix.adf.photopunch.detail.modified", false)){
					 // Clearing the adapter empties the grid until the reload arrives.
					 setAdapter(null); 
					 mLoader.asyncLoadData(); 
				 }
			}
		}
	}

	/**
	 * Recycles the previous adapter unless it is already recycled, then binds the new one, which
	 * may be null, to the list for the current mode; in the Punch tab it is only stored.
	 */
	protected void setAdapter(PhotoPunchBaseAdapter adapter) {
	       if(mCurrentAdapter != null && !mCurrentAdapter.isRecycled()) {
	            mCurrentAdapter.recycle();
	        }
		
		mCurrentAdapter = adapter;
		if (mCurrentMode == PhotoPunchConstants.MAIN_TAB_GALLERY) {
			if (mGalleryMode == PhotoPunchConstants.MAIN_GALLERY_POPULAR) {
				mPopularListView.setAdapter(adapter);
			} else if (mCurrentMode == PhotoPunchConstants.MAIN_TAB_GALLERY) {
				
				mLatestGridView.setAdapter(adapter);
				
			}
		} else if (mCurrentMode == PhotoPunchConstants.MAIN_TAB_MY) {
		    mMyNotiList.setAdapter(adapter);
		}
	}

	public PhotoPunchBaseAdapter getAdapter() {
		return mCurrentAdapter;
	}

	/**
	 * A value of 1 means more pages exist; any other value disables the grid, which
	 * onLastItemVisible treats as the end.
	 */
	protected void setHasMore(int hasMore) {
		if (hasMore == 1) {
			mLatestGridView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		} else {
			mLatestGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * Renames each .pch file in the punch shot folder to .png, asks the media scanner to index the
	 * new paths, then records that conversion is done so needConvertPNG returns false from then
	 * on. The flag is written even when the folder does not exist.
	 */
	private  void convertPNG() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/photopunch/punchshots/";
		
		File file = new File(path);
		
		FilenameFilter fileFilter = new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				if(name.endsWith("pch")) {
					return true;
				}
				return false;
			}
		};
				
		File[] files = file.listFiles(fileFilter);
		
		if(files != null) {
			String[] paths = new String[files.length];
			
			for(int i = 0; i < files.length; i++) {
				boolean value = false;
				File image = new File(files[i].getPath().replace(".pch", ".png"));
				value = files[i].renameTo(image);
				if(value) {
					paths[i] = image.getAbsolutePath();
				}
			}
			
			MediaScannerConnection.scanFile(this, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
				
				@Override
				public void onScanCompleted(String path, Uri uri) {
					LogU.d(TAG, path);
				}
			});
		}
		
		SharedPreferences.Editor editor = getSharedPreferences("convertpng", Context.MODE_PRIVATE).edit();
		editor.putBoolean("needconvert.pch.to.png", false);
		editor.commit();
	}
	
	/**
	 * The default of true makes the conversion run on first launch.
	 */
	private static boolean needConvertPNG(Context context) {
		SharedPreferences sp = context.getSharedPreferences("convertpng", Context.MODE_PRIVATE);				
		return sp.getBoolean("needconvert.pch.to.png", true);
	}

	/**
	 * Reads the bounds first, doubles the sample size until both sides are at most 2048, then
	 * decodes and rotates by the EXIF orientation. For 5000x3000, size 2 gives 2500x1500 and size
	 * 4 gives 1250x750, so inSampleSize is 4.
	 */
	private Bitmap loadKenburnImage(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, opt);
		int sampleSize = 1;

		int width = opt.outWidth;
		int height = opt.outHeight;

		while (width > 2048 || height > 2048) {
			sampleSize *= 2;
			width = opt.outWidth / sampleSize;
			height = opt.outHeight / sampleSize;
		}

		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sampleSize;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
		
		// A failure reading EXIF is printed and the unrotated bitmap is returned.
		try {
			ExifInterface exif = new ExifInterface(path);
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int exifDegree = ImgProcUtil.exifOrientationToDegrees(exifOrientation);
			if (exifDegree != 0) {
				bitmap = ImgProcUtil.rotate(bitmap, exifDegree); //rotate original
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Three outcomes: setting on with a recent photo animates that photo, setting on without one
	 * shows the no-image picture, and setting off shows the album picture.
	 */
	private void loadKenburnView() {
		if (true == PhotoPunchConstants.getKenburnImage()) {
			String path = MediaScannerUtils.getInstance().getRecentPhoto(getContentResolver());

			if (path != null) {
				mPunchKenburnView.setVisibility(View.VISIBLE);
				mPunchGalleryDefaultImage.setVisibility(View.GONE);

				mKenburnImageView.setAutoStart(true);
				mKenburnImageView.setKenBurnsMode(KenBurnsImageView.MODE_RANDOM_PIVOT);
				mKenburnImageView.setRepeat(true);

				Bitmap bitmap = loadKenburnImage(path);
				// Each pan lasts 10000 ms (10 seconds) at a 2x scale.
				mKenburnImageView.setDuration(10000L);
				mKenburnImageView.setImageBitmap(bitmap);
				
				mKenburnImageView.setKenBurnsScale(2.0f);

			} else {
				mPunchKenburnView.setVisibility(View.GONE);
				mPunchGalleryDefaultImage.setImageResource(R.drawable.main_punch_noimage);
				mPunchGalleryDefaultImage.setVisibility(View.VISIBLE);
			}
		} else {
			mPunchKenburnView.setVisibility(View.GONE);
			mPunchGalleryDefaultImage.setImageResource(R.drawable.main_punch_album);
			mPunchGalleryDefaultImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When enabled this only changes visibility, and the preview itself is resumed in
	 * onPostResume; when disabled the preview is stopped before the views are hidden.
	 */
	private void loadCameraPreview() {
		if (true == PhotoPunchConstants.getCameraPreview()) {
			mCameraView.setVisibility(View.VISIBLE);
			mPunchCameraPreview.setVisibility(View.VISIBLE);
			mPunchCameraDefaultImage.setVisibility(View.GONE);
		} else {
			mCameraView.stopPreview();

			mCameraView.setVisibility(View.GONE);
			mPunchCameraPreview.setVisibility(View.GONE);
			mPunchCameraDefaultImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPreviewSuccess() {
	}

	/**
	 * On failure the placeholder replaces the preview frame; the setting stays on, so onPostResume
	 * still calls resumePreview.
	 */
	@Override
	public void onPreviewFailed() {
		LogU.d(TAG, "onPreviewFailed");
		mPunchCameraPreview.setVisibility(View.GONE);
		mPunchCameraDefaultImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPreviewStart() {
	}

	@Override
	public void onPreviewStop() {
	}
	/**
	 * A left flick opens Latest and a right flick opens Popular, only in the Gallery tab and only
	 * when that sub-tab is not already shown.
	 */
	@Override
	public void gestureLeft() {
		if(mTabGallery.isSelected() && !mSubTabLatest.isSelected()) {
			selectLatestTab();
		}
	}
	@Override
	public void gestureRight() {
		if(mTabGallery.isSelected() && !mSubTabPopular.isSelected()) {
			selectPopularTab();
		}
	}
	@Override
	public void gestureClick() {
	}
	@Override
	public void gestureTouchDown() {
	}
	
	/**
	 * Forwards only when the wanted state differs from the base class status and no slide
	 * animation is running, so repeated calls do not toggle it again.
	 */
	@Override
	public void showProgress(boolean bshow) {
		if (getStatus() != bshow && mAnimationFlag == false) {
			super.showProgress(bshow);
		}
	}
	
	/**
	 * Fetches the first notification page for the logged-in user in the background; a
	 * ProtocolException yields null, which leaves the list unchanged but still hides the progress.
	 */
	class AsyncLoadNewNoti extends AsyncTask<String, Void, GetNotificationsResponse> {
        @Override
        protected void onPreExecute() {
            showProgress(true); 
            super.onPreExecute();
        }
        @Override
        protected GetNotificationsResponse doInBackground(String... params) {
            try {
                
                return (GetNotificationsResponse) PhotoPunchProtocolUtils.getInstance().getNewNotifications(0, LoginManager.getInstance().userid);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(GetNotificationsResponse result) {
            super.onPostExecute(result);
            if (result != null) {
                setNotiNum(result.notificationsCount);
                PhotoPunchBaseAdapter adapter = newAdapter();
                // newAdapter returns a NewNotificationAdapter only in the My tab, so a result that
                // arrives after leaving that tab is not bound.
                if (adapter != null && adapter instanceof NewNotificationAdapter) {
                    adapter.setData(result.notifications);
                    setAdapter(adapter);
                }
            } 
            
            showProgress(false); 
        }
    }
	
    /**
     * Asks for the new-notification count only when logged in; when logged out or on error the
     * result is null, and setNotiNum(0) hides the bubble.
     */
    class AsyncCountNewNoti extends AsyncTask<String, Void, GetCountNewNotificationsResponse> {
        @Override
        protected void onPreExecute() {
            showProgress(true); 
            super.onPreExecute();
        }

        @Override
        protected GetCountNewNotificationsResponse doInBackground(String... params) {
            try {
                return LoginManager.getInstance().isLoginValid() ?(GetCountNewNotificationsResponse) PhotoPunchProtocolUtils.getInstance().getCountNewNotifications(LoginManager.getInstance().userid)
                        : null;
                
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(GetCountNewNotificationsResponse result) {
            super.onPostExecute(result);
            if (result != null) {   
                setNotiNum(result.notificationsCount);
            } else {
                setNotiNum(0);
            }
            showProgress(false); 
        }
    }
}
