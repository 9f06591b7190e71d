package com.cysanix.adf.photopunch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.cysanix.adf.photopunch.adapter.ExportAdapter;
import com.cysanix.adf.photopunch.utils.AsyncImageDownloadTask;
import com.cysanix.adf.photopunch.utils.BitlyAndroid;
import com.cysanix.adf.photopunch.utils.FacebookUtils;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.RecycleUtils;
import com.cysanix.adf.photopunch.utils.sns.facebook.PostSuccess;
import com.cysanix.adf.utils.AlertManager;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.jsonparser.JSONParser;
import com.cysanix.adf.widget.ADFProgressInterface;
import com.skplanet.pics.URLFactory;
import com.skplanet.pics.android.PicsImageView;
import com.skplanet.pics.exception.PicsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class ExportActivity extends Activity implements ADFProgressInterface {
    private static final String TAG = ExportActivity.class.getSimpleName();
    /**
     * Request codes for startActivityForResult. onActivityResult branches on FACEBOOK_REQUEST and
     * PHOTOPUNCH_SERVER_REQUEST, while FACEBOOK_APP_REQUEST is only passed when handing the file
     * to the Facebook app.
     */
    public static final int FACEBOOK_REQUEST = 1001;
    public static final int FACEBOOK_APP_REQUEST = 1002;
    public static final int PHOTOPUNCH_SERVER_REQUEST = 1003;
    /**
     * State tag passed to shareBoard and echoed back to every listener callback; the callbacks act
     * only when the state equals this value.
     */
    private static final String FACEBOOK_STATE_SHARE = "share";

    // the screen that opened this one, PhotoPunchConstants.EXPORT_FROM_*
    private int mParentActivity;
    
    /**
     * These are filled only when the screen is opened from the detail screen. getStringExtra
     * returns null for a missing extra, so these fields can end up null rather than empty.
     */
    private String mUserName = "";
    private String mDescText = ""; // description
    private String mImageID = "";
    /**
     * A local file path in composition mode. In detail mode it is sent as text, copied to the
     * clipboard and used as the fallback link for the Facebook post.
     */
    private String mImagePath;
    /**
     * Pixel size passed to URLFactory when the image URL is rebuilt; it is 0 when the extra is
     * absent.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;

    private PullToRefreshGridView mGridView;
    private View mProgress;
    private View mBackButton;
    private ExportAdapter mAdapter = null;
    /**
     * Prefix for analytics events, switched to "SHARE" in detail mode, so a Facebook tap is
     * tracked as "EXPORT.Facebook" or "SHARE.Facebook".
     */
    private String mAnalyticsName = "EXPORT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_activity);

        Intent intent = getIntent();
        mImagePath = intent.getStringExtra("com.cysanix.adf.photopunch.upload.filename");
        // A missing extra falls back to the composition flow, so only an explicit detail value
        // switches the screen to link sharing.
        mParentActivity = getIntent().getIntExtra("com.skplanet.adf.photopunch.export.from", PhotoPunchConstants.EXPORT_FROM_IMAGE_COMPOSITION_ACTIVITY);
        
        if(mParentActivity == PhotoPunchConstants.EXPORT_FROM_DETAIL_ACTIVITY) {
        	mUserName = intent.getStringExtra("com.cysanix.adf.photopunch.detail.username");
        	mDescText = intent.getStringExtra("com.cysanix.adf.photopunch.detail.description");
        	mImageID = intent.getStringExtra("com.cysanix.adf.photopunch.detail.image");
        	mImageWidth = intent.getIntExtra("com.cysanix.adf.photopunch.detail.image_width", 0);
        	mImageHeight = intent.getIntExtra("com.cysanix.adf.photopunch.detail.image_height", 0);
        	ImageView titleImage = (ImageView)findViewById(R.id.imageView);
        	titleImage.setImageResource(R.drawable.share_title_logo);
        	
        	View postButton = findViewById(R.id.postbutton);
        	// Detail mode hides the post button and never attaches mClickListener to it, so the
        	// post case below fires only in composition mode.
        	postButton.setVisibility(View.GONE);
        	
        	mAnalyticsName = "SHARE";
        	
        } else {
        	findViewById(R.id.postbutton).setOnClickListener(mClickListener);
        }
        
        mProgress = findViewById(R.id.progressBar);

        mBackButton = findViewById(R.id.backbutton);
        mBackButton.setOnClickListener(mClickListener);
        
        // setting grid view.
        mGridView = (PullToRefreshGridView) findViewById(R.id.export_gridview);
        // Pull-to-refresh is turned off; the widget serves only as a grid.
        mGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The adapter is told the parent mode, and later receives setComplete calls keyed by the
        // same action strings the receiver handles.
        mAdapter = new ExportAdapter(this, mParentActivity);
        mGridView.setAdapter(mAdapter);

        // Registered for login results, every export target action and the image-download finish;
        // the same receiver is removed in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cysanix.adf.photopunch.login.success");
        filter.addAction("com.cysanix.adf.photopunch.login.failed");

        filter.addAction("com.skplanet.adf.photopunch.export.save_my_phone_album");
        filter.addAction("com.skplanet.adf.photopunch.export.send_email");
        filter.addAction("com.skplanet.adf.photopunch.export.send_facebook");
        filter.addAction("com.skplanet.adf.photopunch.export.send_kakakotalk");
        filter.addAction("com.skplanet.adf.photopunch.export.send_line");
        filter.addAction("com.skplanet.adf.photopunch.export.send_etc");
        filter.addAction("com.skplanet.adf.photopunch.export.send_phopunch_server");
        filter.addAction("com.skplanet.adf.photopunch.export.send_tictoc");
        filter.addAction("com.cysanix.adf.photopunch.imagedownload.finished");
        filter.addAction("com.skplanet.adf.photopunch.export.copy_url");

        AppUtils.registerAppReceiver(this, mReceiver, filter);

        AnalyticsUtils.getInstance().trackPage(mAnalyticsName);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        LogU.d(TAG, "onDestroy");

        // Walks the decor view through RecycleUtils before the receiver is removed and the
        // activity is torn down.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());

        unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly; the key event is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.backbutton:
                    finish();
                    break;
                case R.id.postbutton: {
                    // Post leaves the export screen for the main activity, on its punch tab.
                    PhotoPunchActivityManager.getInstance().goMainActivity(ExportActivity.this, PhotoPunchConstants.MAIN_TAB_PUNCH, true);
                }
                    break;

            }

        }
    };

    /**
     * Copies the composed file to a fresh gallery file name off the UI thread, then hands the
     * saved path to onPostExecute, or null on any failure. The progress bar stays up for the whole
     * run, including cancellation.
     */
    private class AsyncCopyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            showProgress(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected String doInBackground(String... params) {

            File file = new File(params[0]);
            // The target name is generated before the source is checked. A missing source or a
            // failed copy resets it to null, which is the failure signal.
            String saveFile = MediaScannerUtils.getInstance().generateFinalImageFileName("png");

            if (file != null && true == file.exists()) {
                FileInputStream fis = null;
                FileOutputStream newfos = null;
                try {
                    fis = new FileInputStream(file);
                    newfos = new FileOutputStream(saveFile);
                    int readcount = 0;
                    byte[] buffer = new byte[1024];

                    // Streams the file in 1024-byte chunks. A 2500-byte file takes reads of 1024,
                    // 1024 and 452 bytes, and the fourth read returns -1.
                    while ((readcount = fis.read(buffer, 0, 1024)) != -1) {
                        newfos.write(buffer, 0, readcount);
                    }

                    newfos.close();
                    fis.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        if (null != newfos) newfos.close();
                    } catch (IOException ioe) {
                    }
                    try {
                        if (null != fis) fis.close();
                    } catch (IOException ioe) {
                    }
                    // Deletes any partly written target so a failed copy leaves no truncated image
                    // in the gallery folder.
                    if (null != saveFile) new File(saveFile).delete();
                    saveFile = null;
                }
            } else {
                saveFile = null;
            }

            return saveFile;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            showProgress(false);

            // On success, marks the album item done, shows a toast and asks the media scanner to
            // index the new file so the gallery can list it.
            if (null != result) {
                mAdapter.setComplete("com.skplanet.adf.photopunch.export.save_my_phone_album");
                AlertManager.getInstance().showToast(R.string.image_save_alert, Toast.LENGTH_SHORT);
                MediaScannerUtils.getInstance().scanfile(result, PhotoPunchConstants.MEDIA_SCANNER_REQUESTCODE_SAVE_LOCAL_PUNCH);
                AnalyticsUtils.getInstance().track(mAnalyticsName + ".SaveGallery");
            } else {
                AlertManager.getInstance().showToast(R.string.file_save_fail_alert, Toast.LENGTH_SHORT);
            }
        }

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Ignores broadcasts while the window lacks focus, so a screen covered by a dialog or
            // another activity does not act on them.
            if (hasWindowFocus() == false)
                return;

            if ("com.cysanix.adf.photopunch.login.success".equals(action)) {

            } else if ("com.cysanix.adf.photopunch.login.failed".equals(action)) {
                AlertManager.getInstance().showToast(R.string.loginfailed, Toast.LENGTH_LONG);
            } else if ("com.skplanet.adf.photopunch.export.save_my_phone_album".equals(action)) {

                // Composition mode copies the local file. Detail mode downloads a JPEG of the
                // stored image, and that download's completion arrives later as the
                // imagedownload.finished broadcast handled below.
                if(mParentActivity == PhotoPunchConstants.EXPORT_FROM_IMAGE_COMPOSITION_ACTIVITY) {            	
                	new AsyncCopyTask().execute(mImagePath);
                } else if(mParentActivity == PhotoPunchConstants.EXPORT_FROM_DETAIL_ACTIVITY) {
                	try {
                		// The URL is rebuilt from the image ID at the recorded width and height,
                		// with fit scaling and the device's image quality. Any exception while
                		// building it or starting the task shows the save-failed toast.
                		String url = URLFactory.getImageURLString(PicsImageView.extractID(mImageID), 
                				mImageWidth, mImageHeight, "fit",
                				PicsImageView.getImageQuality(ExportActivity.this), "jpg");
                		// request code IMAGEDOWNLOAD_REQUESTCODE_SAVE_FROM_PHOTPUNCH_SERVER marks downloads started from this screen
                		AsyncImageDownloadTask task = new AsyncImageDownloadTask(ExportActivity.this, PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_SAVE_FROM_PHOTPUNCH_SERVER, false);
                		task.execute(url, MediaScannerUtils.getInstance().generateFinalImageFileName("jpg"));
                	} catch (Exception e) {
                		e.printStackTrace();
                		AlertManager.getInstance().showToast(R.string.file_save_fail_alert, Toast.LENGTH_SHORT);
                	}
                }
            } else if ("com.skplanet.adf.photopunch.export.send_phopunch_server".equals(action)) {

                if(mParentActivity == PhotoPunchConstants.EXPORT_FROM_IMAGE_COMPOSITION_ACTIVITY) {
                	// Only composition mode can post to the server; the result comes back as
                	// PHOTOPUNCH_SERVER_REQUEST in onActivityResult.
                	PhotoPunchActivityManager.getInstance().goAddMoreActivityForResult(ExportActivity.this, PHOTOPUNCH_SERVER_REQUEST, mImagePath);
                	AnalyticsUtils.getInstance().track(mAnalyticsName + ".Post");
                }

            } else if ("com.skplanet.adf.photopunch.export.send_facebook".equals(action)) {

                if(mParentActivity == PhotoPunchConstants.EXPORT_FROM_IMAGE_COMPOSITION_ACTIVITY) {
                	// Composition mode hands the file straight to the Facebook app package.
                	sendImage("file://" + mImagePath, "com.facebook.katana", FACEBOOK_APP_REQUEST);
                	AnalyticsUtils.getInstance().track(mAnalyticsName + ".Facebook");
                }
                else if(mParentActivity == PhotoPunchConstants.EXPORT_FROM_DETAIL_ACTIVITY) {
                	
                	// When logged in, detail mode posts through the comment screen. Otherwise it
                	// starts a login under FACEBOOK_ACTIVITY_CODE, and nothing in this class
                	// resumes the share after that login.
                	if(LoginManager.getInstance().isLoginValid()) {
                		PhotoPunchActivityManager.getInstance().goSNSCommentActivityForResult(ExportActivity.this, FACEBOOK_REQUEST, LoginManager.getInstance().profileImg, LoginManager.getInstance().username, 
                    			mImageID, PhotoPunchConstants.SNS_SHARE_MODE_FACEBOOK, mDescText, mUserName);
                		AnalyticsUtils.getInstance().track(mAnalyticsName + ".Facebook");
                	} else {
                		AlertManager.getInstance().showToast(R.string.loginneed, Toast.LENGTH_SHORT);
                		LoginManager.getInstance().login(ExportActivity.this, PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE);
                	}

                }

            } else if ("com.skplanet.adf.photopunch.export.send_kakakotalk".equals(action)) {
                // Messenger targets go through sendMessage with a fixed package name, so they send
                // either the file or the link, depending on the mode.
                sendMessage(mImagePath, "com.kakao.talk");
                AnalyticsUtils.getInstance().track(mAnalyticsName + ".Kakaotalk");
            } else if ("com.skplanet.adf.photopunch.export.send_line".equals(action)) {
                sendMessage(mImagePath, "jp.naver.line.android");
                AnalyticsUtils.getInstance().track(mAnalyticsName + ".line");
            } else if ("com.skplanet.adf.photopunch.export.send_tictoc".equals(action)) {
                sendMessage(mImagePath, "kr.co.tictocplus");
                AnalyticsUtils.getInstance().track(mAnalyticsName + ".tictoc");
            } else if ("com.skplanet.adf.photopunch.export.send_email".equals(action)) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // message/rfc822 limits the chooser to mail apps. Composition mode attaches the
                // file, and detail mode puts the link in the body. A device with no handler only
                // logs the failure.
                emailIntent.setType("message/rfc822");

                if(mParentActivity == PhotoPunchConstants.EXPORT_FROM_IMAGE_COMPOSITION_ACTIVITY) {
                	emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + mImagePath));
                } else if(mParentActivity == PhotoPunchConstants.EXPORT_FROM_DETAIL_ACTIVITY) {
                	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mImagePath);
                }
                
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    LogU.d(TAG, "no mail app");
                }
                AnalyticsUtils.getInstance().track(mAnalyticsName + ".SendEMail");
            } else if ("com.skplanet.adf.photopunch.export.send_etc".equals(action)) {
                // A null package leaves the choice of target app to whatever handles ACTION_SEND.
                sendMessage(mImagePath, null);
                AnalyticsUtils.getInstance().track(mAnalyticsName + ".SendOthers");
            } else if ("com.cysanix.adf.photopunch.imagedownload.finished".equals(action)) {
            	
                // Other downloads share this action, so only the request code set for this
                // screen's gallery saves is handled.
                int code = intent.getIntExtra("com.cysanix.adf.photopunch.scanner.requestcode", 0);     
                
                if(PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_SAVE_FROM_PHOTPUNCH_SERVER == code) {
                	
                	String uristr = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
                	// A missing or empty path means the download produced no file.
                	if(null == uristr || uristr.equals("") ) {
                    	AlertManager.getInstance().showToast(R.string.file_save_fail_alert, Toast.LENGTH_SHORT);
                    	return;
                    }
                	
                	mAdapter.setComplete("com.skplanet.adf.photopunch.export.save_my_phone_album");
                	AlertManager.getInstance().showToast(R.string.image_save_alert, Toast.LENGTH_SHORT);
                	MediaScannerUtils.getInstance().scanfile(uristr, PhotoPunchConstants.MEDIA_SCANNER_REQUESTCODE_SAVE_LOCAL_PUNCH);

                    AnalyticsUtils.getInstance().track(mAnalyticsName + ".SaveGallery");
                }

            } else if ("com.skplanet.adf.photopunch.export.copy_url".equals(action)) {
                // Uses the legacy text ClipboardManager; in detail mode the copied text is the
                // link held in mImagePath.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(mImagePath);

                AlertManager.getInstance().showToast(R.string.urlcopy, Toast.LENGTH_LONG);
            }

        }
    };

    @Override
    public void showProgress(final boolean bshow) {

        // Skips view updates once finishing, because background tasks and listener callbacks can
        // call this after finish().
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

    private void sendMessage(String imageURI, String apkName) {
        if(mParentActivity == PhotoPunchConstants.EXPORT_FROM_IMAGE_COMPOSITION_ACTIVITY) {
        	sendImage("file://" + imageURI, apkName);
        		
        } else if(mParentActivity == PhotoPunchConstants.EXPORT_FROM_DETAIL_ACTIVITY) {
        	sendURL(imageURI, apkName);
        }
    }

    /**
     * Shares a PNG stream with apkName, or with any handler when apkName is null, without waiting
     * for a result.
     */
    private void sendImage(String imagePath, String apkName) {
        
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
        if (null != apkName)
            intent.setPackage(apkName);
        startActivity(intent);

    }
    
    /**
     * The same PNG share, started for a result under requestCode.
     */
    private void sendImage(String imagePath, String apkName, int requestCode) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
        
        if (null != apkName)
            intent.setPackage(apkName);

        startActivityForResult(intent, requestCode);
    }


    /**
     * Sends the link as plain text, with a subject built from mUserName followed by a fixed
     * phrase.
     */
    private void sendURL(String uri, String apkName) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String subject = mUserName + "님의 링크를 보내왔습니다. ";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, uri);

        if (null != apkName)
            sendIntent.setPackage(apkName);

        startActivity(sendIntent);
    }
    
    /**
     * Receives Facebook request outcomes off the UI thread and posts UI work through
     * runOnUiThread. Every branch reacts only to the FACEBOOK_STATE_SHARE state, and toasts only
     * while the window has focus.
     */
    AsyncFacebookRunner.RequestListener mFacebookRequestListener = new AsyncFacebookRunner.RequestListener() {

        @Override
        public void onIOException(final IOException e, final Object state) {

            LogU.d(TAG, "onIOException " + state + ", " + e.getLocalizedMessage());

            ExportActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (isFinishing() == false) {
                        // Failure path shared by the error callbacks: it stops the spinner started
                        // in onActivityResult and shows the share-failed toast.
                        if (state != null && state.equals(FACEBOOK_STATE_SHARE)) {
                            showProgress(false);
                            if (hasWindowFocus()) {
                                AlertManager.getInstance().showToast(R.string.sns_share_fail_message, Toast.LENGTH_LONG);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onFileNotFoundException(final FileNotFoundException e, final Object state) {

            LogU.d(TAG, "onFileNotFoundException " + state + ", " + e.getLocalizedMessage());

            ExportActivity.this.runOnUiThread(new Runnable() {
                public void run() {

                    if (isFinishing() == false) {
                        if (state != null && state.equals(FACEBOOK_STATE_SHARE)) {
                            showProgress(false);
                            if (hasWindowFocus()) {
                                AlertManager.getInstance().showToast(R.string.sns_share_fail_message, Toast.LENGTH_LONG);
                            }
                        }
                    }
                }
            });

        }

        @Override
        public void onMalformedURLException(final MalformedURLException e, final Object state) {

            LogU.d(TAG, "onMalformedURLException " + state + ", " + e.getLocalizedMessage());

            ExportActivity.this.runOnUiThread(new Runnable() {
                public void run() {

                    if (isFinishing() == false) {
                        if (state != null && state.equals(FACEBOOK_STATE_SHARE)) {
                            showProgress(false);

                            if (hasWindowFocus()) {
                                AlertManager.getInstance().showToast(R.string.sns_share_fail_message, Toast.LENGTH_LONG);
                            }

                        }
                    }

                }
            });
        }

        @Override
        public void onFacebookError(FacebookError e, final Object state) {

            LogU.d(TAG, "onFacebookError " + state + ", " + e.getLocalizedMessage());

            ExportActivity.this.runOnUiThread(new Runnable() {
                public void run() {

                    if (isFinishing() == false) {
                        if (state != null && state.equals(FACEBOOK_STATE_SHARE)) {
                            showProgress(false);
                            if (hasWindowFocus()) {
                                AlertManager.getInstance().showToast(R.string.sns_share_fail_message, Toast.LENGTH_LONG);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onComplete(final String response, final Object state) {

            LogU.d(TAG, "onComplete " + state + ", " + response);

            if (state != null) {

                try {
                    PostSuccess postSuccess = new PostSuccess();
                    // A successful post response parses into PostSuccess with an id. A null id
                    // means the body is an error object, which FacebookUtils handles with the
                    // login-needed message.
                    JSONObject jresponse = new JSONObject(response);
                    JSONParser.parseElement(postSuccess, jresponse);
                    if (postSuccess.id == null) {
                        FacebookUtils.handleFacebookError(ExportActivity.this, jresponse, false, R.string.loginneed);
                        showProgress(false);
                    } else {
                        if (state.equals(FACEBOOK_STATE_SHARE)) {
                        	// The analytics event is sent from the callback thread, while the
                        	// adapter and toast updates are posted to the UI thread.
                        	AnalyticsUtils.getInstance().track("facebook_share");

                            ExportActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (isFinishing() == false) {
                                        if (state != null && state.equals(FACEBOOK_STATE_SHARE)) {
                                            showProgress(false);
                                            mAdapter.setComplete("com.skplanet.adf.photopunch.export.send_facebook");
                                            if (hasWindowFocus()) {
                                                AlertManager.getInstance().showToast(R.string.postcomplete_message, Toast.LENGTH_LONG);
                                            }
                                        }
                                    }

                                }
                            });

                        }
                    }

                } catch (Exception e) {
                    // A response that does not parse lands here and shows the same failure toast
                    // as the error callbacks.
                    e.printStackTrace();
                    ExportActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (isFinishing() == false) {
                                if (state.equals(FACEBOOK_STATE_SHARE)) {
                                    showProgress(false);
                                    if (hasWindowFocus()) {
                                        AlertManager.getInstance().showToast(R.string.sns_share_fail_message, Toast.LENGTH_LONG);
                                    }
                                }
                            }
                        }
                    });
                }

            }
        }
    };	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// result of the login started from the share menu
    	if(PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE == requestCode) {
            // Passes the result to FacebookUtils to finish authorization; the share itself is not
            // restarted here.
            FacebookUtils.getInstance().authorizeCallback(requestCode, resultCode, data);
            
    	} else if(FACEBOOK_REQUEST == requestCode) {
    		if(Activity.RESULT_OK == resultCode) {
    			
    			// The progress bar stays visible until mFacebookRequestListener reports back.
    			showProgress(true);
    			String originalURL = null;
    			try {
    				originalURL = URLFactory.getImageURLString(PicsImageView.extractID(mImageID), 
    						mImageWidth, mImageHeight, "fit",
							PicsImageView.getImageQuality(this), "jpg");
    			} catch(PicsException e) {
    				// If the image URL cannot be built, the link held in mImagePath is posted
    				// instead.
    				originalURL = mImagePath;
    			}
    			
    			final String longURL = originalURL;
    			final String comment = data.getStringExtra("com.cysanix.adf.photopunch.snsshare.comment");
    			new AsyncTask<Void, Void, String>() {
    				@Override
    				protected String doInBackground(Void... params) {
    					String imageURL = null;
    					try {
    						BitlyAndroid bitly = new BitlyAndroid();
    						// Shortening runs off the UI thread, and any failure falls back to the
    						// long URL, so the post still gets a link.
    						imageURL = bitly.getShortUrl(longURL);
    					} catch (Exception e) {
    						imageURL =  longURL;
    					}
    					return imageURL;
    				}

    				@Override
    				protected void onPostExecute(String imageURL) {
    					// Posts the comment, the description line and the short link, tagged with
    					// FACEBOOK_STATE_SHARE so the listener recognises this request.
    					FacebookUtils.getInstance().shareBoard(mFacebookRequestListener, "Photo Punch", 
    							mImagePath, "www.sample-app.example", mDescText + " by " + mUserName, comment, imageURL, FACEBOOK_STATE_SHARE);
    				}
    			}.execute();
    		}
    	} else if (PHOTOPUNCH_SERVER_REQUEST == requestCode) {
        	
        	if(Activity.RESULT_OK == resultCode) {
        		// A successful server post marks that grid item complete; any other result leaves
        		// the item unchanged.
        		mAdapter.setComplete("com.skplanet.adf.photopunch.export.send_phopunch_server");
        	}
    	}
    }
}
