/*
 * Provides one shared navigation helper that builds explicit intents for the app's screens, fills
 * their extras under fixed string keys, and starts them either plainly or for a result. Callers
 * get the instance from getInstance and pass the current activity to a go method. Two methods look
 * at the top activity of the foreground task to choose between starting a screen and broadcasting
 * or showing a popup. It also fetches app info from the server to record the latest version and
 * announce a forced update, and it keeps one touch flag that screens read and write through the
 * shared instance.
 */
package com.cysanix.adf.photopunch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.cysanix.adf.photopunch.adapter.PunchShotCompositionData;
import com.cysanix.adf.photopunch.protocol.GetAppInfoResponse;
import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.photopunch.view.PhotoPunchPopup;
import com.cysanix.adf.utils.AlertManager;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.http.HttpCallback;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.utils.http.ProtocolResponse;
import com.skplanet.imgproc.utility.ImgProcUtil;

import java.io.File;
import java.util.List;

public class PhotoPunchActivityManager {
	
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static PhotoPunchActivityManager mInstance = null;
	private boolean bInit = false;
	/**
	 * Starts false; because the instance is shared, any screen that sets it changes what every
	 * other caller reads.
	 */
	private boolean bIgnoreMainActivityTouchEvent = false;

	private PhotoPunchActivityManager() {
		init();
	}

	/**
	 * Sets bInit only on the first call; the constructor runs once through getInstance, so this
	 * body runs once.
	 */
	private synchronized void init() {
		if (!bInit) {
			bInit = true;
		}

	}
	

	/**
	 * Synchronized so that concurrent first calls create a single instance; every later call
	 * returns that same object.
	 */
	public static synchronized PhotoPunchActivityManager getInstance() {
		
		if (mInstance == null) {
			mInstance = new PhotoPunchActivityManager();
		}

		return mInstance;
	}
	
	/**
	 * The activity must be non-null; the result comes back to its onActivityResult with
	 * requestCode.
	 */
	private void startForResult(Activity activity, Intent i, int requestCode) {
		activity.startActivityForResult(i, requestCode);
	}

	private void start(Context context, Intent i) {
		// Without a context, start from the application context in a new task
		if (context == null) {
			// Android rejects startActivity from a non-activity context unless the intent carries
			// this flag.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppUtils.getApplicationContext().startActivity(i);
		} else {
			context.startActivity(i);
		}
	}
	
	public void goMainActivity(Activity activity, int tab, boolean bNoinit) {
		Intent i = new Intent(AppUtils.getApplicationContext(), MainActivity.class);
		i.putExtra("com.cysanix.adf.photopunch.main.mode", tab);
		i.putExtra("com.cysanix.adf.photopunch.main.noinit", bNoinit);
		// CLEAR_TOP finishes the activities above an existing MainActivity, and SINGLE_TOP hands
		// it the intent through onNewIntent instead of creating a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		start(activity, i);
	}
	
	// DetailActivity
	private Intent makeDetailIntent(Boards bd, String thumbnail) {
		Intent i = new Intent(AppUtils.getApplicationContext(), DetailActivity.class);
		i.putExtra("com.cysanix.adf.photopunch.detail.username", 		bd.username);
		i.putExtra("com.cysanix.adf.photopunch.detail.userid", 		bd.userid);
		i.putExtra("com.cysanix.adf.photopunch.detail.boardid", 		bd.id);
		i.putExtra("com.cysanix.adf.photopunch.detail.image_width",	bd.width);
		i.putExtra("com.cysanix.adf.photopunch.detail.image_height",	bd.height);
		i.putExtra("com.cysanix.adf.photopunch.detail.timediff",		bd.diffTime);
		i.putExtra("com.cysanix.adf.photopunch.detail.image", 			bd.contentImageUrl);
		if (thumbnail != null)
			i.putExtra("com.cysanix.adf.photopunch.detail.thumbnail", thumbnail);
		
		return i;
	}
	
	/**
	 * The argument order picks the overload: (Boards, String, int) sends a thumbnail, while
	 * (Boards, int, String) sends no thumbnail and adds the id list instead.
	 */
	public void goDetailActivityForResult(Activity activity, Boards bd, String thumbnail, int requestCode) {
		Intent i = makeDetailIntent(bd, thumbnail);
		startForResult(activity, i, requestCode);
	}

	public void goDetailActivityForResult(Activity activity, Boards bd, int requestCode, String idList) {
		Intent i = makeDetailIntent(bd, null);
		i.putExtra("com.cysanix.adf.photopunch.detail.id_list", idList);
		startForResult(activity, i, requestCode);
	}

	public void goSettingActivityForResult(Activity activity, int requestCode) {
		Intent i = new Intent(AppUtils.getApplicationContext(), SettingActivity.class);
		startForResult(activity, i, requestCode);
	}
	
	/**
	 * Starts no screen; it only shows a long toast.
	 */
	public void goNotice(Activity activity) {
		AlertManager.getInstance().showToast("미구현", Toast.LENGTH_LONG);
	}

	/**
	 * Uses short unprefixed keys, the same four as goNotiActivity, so the two receivers can read
	 * them the same way.
	 */
	public void goMyPage(Activity activity, String userid, String profileimage, String username, String useremail) {
		Intent i = new Intent(AppUtils.getApplicationContext(), UserActivity.class);// UserActivity
		i.putExtra("userid", 		userid);
		i.putExtra("username", 		username);
		i.putExtra("email", 		useremail);
		i.putExtra("profileimg",	profileimage);

		start(activity, i);
	}

	public void goNotiActivity(Activity activity, String userid, String profileimage, String username, String useremail) {
		Intent i = new Intent(AppUtils.getApplicationContext(), NotiActivity.class);
		i.putExtra("userid", 		userid);
		i.putExtra("username", 		username);
		i.putExtra("email", 		useremail);
		i.putExtra("profileimg",	profileimage);

		start(activity, i);
	}

	/**
	 * The image goes as the intent's data URI, not as an extra.
	 */
	public void goSegmentationActivity(Activity activity, Uri data) {
		Intent i = new Intent(AppUtils.getApplicationContext(), ImageSegmentationActivity.class);
		i.setData(data);
		start(activity, i);
	}
	
	/**
	 * type, title and compositionMode are used only when a new composition screen is started; when
	 * that screen is already on top, only data is used.
	 */
	public void goCompositionActivity(Activity activity, int type, String title, Uri data, int compositionMode) {
		
		boolean isRunningCompsition = false;
		ActivityManager activityManager = (ActivityManager) AppUtils.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    // Asks for one task, the most recent, and reads its top activity.
	    List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
	    if (taskInfo.get(0).topActivity.getClassName().equals(ImageCompositionActivity.class.getName()))
	    {            
	    	isRunningCompsition = true;
	    }
	    else
	    {
	    	isRunningCompsition = false;
	    }
	    
	    if (isRunningCompsition)
	    {            
	        // The composition screen on top receives a file path, so the content URI is resolved
	        // to a path before the close broadcast is sent.
	        String uriPath = ImgProcUtil.getFilePathByUri(AppUtils.getApplicationContext().getContentResolver(), data);
			Intent intent = new Intent("com.cysanix.adf.photopunch.punchshot_close");
			intent.putExtra("filePath", uriPath);
			AppUtils.getApplicationContext().sendBroadcast(intent);
	    }
	    else
	    {
			Intent i = new Intent(AppUtils.getApplicationContext(), ImageCompositionActivity.class);
			i.putExtra("com.cysanix.adf.photopunch.composition.data", new PunchShotCompositionData(type, title, data, ""));
			i.putExtra("com.cysanix.adf.photopunch.composition.mode", compositionMode);
			start(activity, i);
	    }
		
		
	}

	public void goCropActivityForResult(Activity activity, Uri data, int requestCode) {
		Intent i = new Intent(AppUtils.getApplicationContext(), ImageCropActivity.class);
		i.setData(data);
		startForResult(activity, i, requestCode);
	}

	public void goCropActivity(Activity activity, Uri data) {
		Intent i = new Intent(AppUtils.getApplicationContext(), ImageCropActivity.class);
		i.setData(data);
		start(activity, i);
	}

	/**
	 * Defaults leave out the username, description and image extras and send a width and height
	 * of 0.
	 */
	public void goExportActivity(Activity activity, String filename, int exportFrom) {
		// With the null strings the three optional extras are skipped, and with the zeros the
		// receiver reads a width and height of 0.
		goExportActivity(activity, filename, exportFrom, null, null, null, 0, 0);
	}

	public void goExportActivity(Activity activity, String filename, int exportFrom, String username, String description,
			String image, int width, int height) {
		Intent i = new Intent(AppUtils.getApplicationContext(), ExportActivity.class);
		i.putExtra("com.cysanix.adf.photopunch.upload.filename", filename);
		// This key starts with com.skplanet rather than com.cysanix like the other extras. Readers
		// must use exactly this string.
		i.putExtra("com.skplanet.adf.photopunch.export.from", exportFrom);
		if (username != null) {
			i.putExtra("com.cysanix.adf.photopunch.detail.username", username);
		}
		if (description != null) {
			i.putExtra("com.cysanix.adf.photopunch.detail.description", description);
		}
		if (image != null) {
			i.putExtra("com.cysanix.adf.photopunch.detail.image", image);
		}

		// Width and height are always sent, unlike the three optional strings above.
		i.putExtra("com.cysanix.adf.photopunch.detail.image_width", width);
		i.putExtra("com.cysanix.adf.photopunch.detail.image_height", height);
		start(activity, i);
	}

	public void goAddMoreActivityForResult(Activity activity, int requestCode, String filename) {
		Intent i = new Intent(AppUtils.getApplicationContext(), AddMoreActivity.class);
		i.putExtra("com.cysanix.adf.photopunch.upload.filename", filename);
		startForResult(activity, i, requestCode);
	}

	public void goCameraActivityForResult(Activity activity, int requestCode, String filename) {
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// filename is a file path; passing it as EXTRA_OUTPUT makes the camera app write the full
		// image there, so the caller reads that file after the result.
		File file = new File(filename);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(i, requestCode);
	}

	@SuppressLint("InlinedApi")
	public void goGalleryActivityForResult(Activity activity, int requestCode) {
		Intent i;
		// Below KitKat it asks for any content provider with GET_CONTENT; from KitKat on it picks
		// straight from external image storage.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			i = new Intent();
			i.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		// setType alone would clear the data URI, so the current data is passed back in. That
		// keeps EXTERNAL_CONTENT_URI in the second branch and null in the first, while adding the
		// image MIME type.
		i.setDataAndType(i.getData(), "image/*");
		activity.startActivityForResult(i, requestCode);		
	}

	/**
	 * This method and the two after it start their screens for a result with no extras.
	 */
	public void goSampleActivityForResult(Activity activity, int requestCode) {
		Intent i = new Intent(AppUtils.getApplicationContext(), SampleGalleryActivity.class);
		activity.startActivityForResult(i, requestCode);		
	}

	public void goFromWebActivityForResult(Activity activity, int requestCode) {
		Intent i = new Intent(AppUtils.getApplicationContext(), WebSearchActivity.class);
		activity.startActivityForResult(i, requestCode);		
	}
	public void goFromFacebookActivityForResult(Activity activity, int requestCode) {
		Intent i = new Intent(AppUtils.getApplicationContext(), FacebookGalleryActivity.class);
		activity.startActivityForResult(i, requestCode);		
	}

	public void goSNSCommentActivityForResult(Activity activity, int requestCode, String imgProfileUrl, String userName,String image, 
			int sharemode, String description, String writer) {
		Intent i = new Intent(AppUtils.getApplicationContext(), SNSCommentActivity.class);
		// sharemode goes under a dotted key while the other five use underscore keys; readers must
		// use the exact strings.
		i.putExtra("com.cysanix.adf.photopunch.snsshare.mode", sharemode);
		i.putExtra("com.cysanix.adf.photopunch.snsshare_username", userName);
		i.putExtra("com.cysanix.adf.photopunch.snsshare_profileimage", imgProfileUrl);
		i.putExtra("com.cysanix.adf.photopunch.snsshare_image", image);
		i.putExtra("com.cysanix.adf.photopunch.snsshare_description", description);
		i.putExtra("com.cysanix.adf.photopunch.snsshare_writer", writer);

		activity.startActivityForResult(i, requestCode);
	}
	
	public void goWebview(Activity activity, String url) {
		Intent i = new Intent(AppUtils.getApplicationContext(), PhotoPunchWebViewActivity.class);
		i.putExtra("com.cysanix.adf.photopunch.webview.url", url);
		start(activity, i);
	}
	
	public void goPunchLibraryActivity(Activity activity, int requeset) {
		Intent i = new Intent(AppUtils.getApplicationContext(), PunchLibraryActivity.class);
		activity.startActivityForResult(i, requeset);
	}
	
	/**
	 * Runs asynchronously: the result arrives in the callback, and network errors and cancels
	 * leave every value unchanged.
	 */
	public void checkApplicationError(final Activity activity)
	{
		PhotoPunchProtocolUtils.getInstance().getAppInfo(new HttpCallback(){
			@Override
			public void httpResponse(ProtocolResponse res) {
				
				try
				{
					if (res instanceof GetAppInfoResponse)
					{
						GetAppInfoResponse appinfo = (GetAppInfoResponse) res;
						
						// The search hint is reset each time a GetAppInfoResponse arrives.
						PhotoPunchConstants.setSearchHint("");
						try
						{
							// A numeric string such as "12" is stored as 12; a value like "1.2",
							// or null, throws NumberFormatException and stores 0.
							int ver = Integer.parseInt(appinfo.appversion);
							PhotoPunchConstants.setLatestAppVersion(ver);	
						}catch(Exception e)
						{
							PhotoPunchConstants.setLatestAppVersion(0);
						}
						
						// The broadcast is sent whenever the server flags a forced update; the
						// versions are only logged, not compared.
						if("true".equalsIgnoreCase(appinfo.forcedUpdate)) 
						{
							PackageInfo pInfo;
							// If the own-package lookup throws NameNotFoundException, the outer
							// catch ends the callback and no broadcast is sent.
							pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
							Log.e("PhotoPunch", "[ForcedUpdate] latestVerCode=" + appinfo.appversion + ", curVerCode=" + pInfo.versionCode);
							Intent i = new Intent("com.cysanix.adf.photopunch.force_update");
							activity.sendBroadcast(i);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}

			@Override
			public void httpException(ProtocolException e) {
				
			}

			@Override
			public void httpCancel() {
			}
		});
	}
	
	
	/** MainActivity가 최상위가 아니면 classInstance를 앞으로 가져온 뒤 서버오류 popup을 띄운다. */
	public void systemExit(final Activity activity, Class<?> classInstance, final PhotoPunchPopup.PopupCallback callback)
	{
		ActivityManager activityManager = (ActivityManager) AppUtils.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
	    
	    // The test is against MainActivity, but the screen brought forward is classInstance;
	    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of it.
	    if (!taskInfo.get(0).topActivity.getClassName().equals(MainActivity.class.getName()))
	    {
			Intent newIntent = new Intent(activity, classInstance);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);			
			activity.startActivity(newIntent);			
	    }
	    
    	// Posting to the root view's queue builds and shows the popup on the UI thread after this
    	// method returns, and it is attached to the passed activity.
    	activity.getWindow().getDecorView().getRootView().post(new Runnable() {
			
			@Override
			public void run() {
				// OK-only popup; callback is handed to the popup, which decides when to invoke it.
				PhotoPunchPopup popup =  PhotoPunchPopup.createOKPopup(R.string.notice_title, R.array.server_error_popup, callback);
				popup.show(activity);
			}
		});
	}

	
	public boolean isIgnoreMainActivityTouchEvent() {
		return bIgnoreMainActivityTouchEvent;
	}

	public void setIgnoreMainActivityTouchEvent(boolean bIgnoreMainTouchEvent) {
		this.bIgnoreMainActivityTouchEvent = bIgnoreMainTouchEvent;
	}

}
