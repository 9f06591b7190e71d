/*
 * Settings screen that shows the account state, on/off toggles for notifications, sharing and
 * preview options, and entries for terms, support mail and app updates. onCreate sends every
 * control's clicks to the single mClickListener, seeds each toggle's selected state from
 * PhotoPunchConstants, and registers mReceiver for the login and logout broadcasts. Login and
 * logout clicks only start work in LoginManager; the button art, label, progress bar and user
 * panel change when mReceiver gets the matching broadcast. onActivityResult passes the login
 * request code to FacebookUtils. Toggle changes go back through PhotoPunchConstants setters, each
 * followed by saveSetting.
 */
package com.cysanix.adf.photopunch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.adf.photopunch.utils.FacebookUtils;
import com.cysanix.adf.photopunch.utils.ImageSize;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.photopunch.utils.RecycleUtils;
import com.cysanix.adf.photopunch.view.PhotoPunchPopup;
import com.cysanix.adf.utils.AlertManager;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.http.HttpCallbackAdapter;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.utils.http.ProtocolResponse;
import com.skplanet.pics.android.PicsImageView;

public class SettingActivity extends Activity {
    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * Every view below is looked up in onCreate. mClickListener tells clicks apart by comparing
     * view references with these fields, so a view must be assigned before it can be matched.
     */
    private View mFacebookButton = null;
    private View mTerms = null;
    private View mEmail = null;
    private View mNewVersion = null;
    private View mLikeShareButton = null;
    private View mNotiFunsButton = null;
    private View mNotiCommentsButton = null;
    private View mNotiRankingButton = null;
    private View mPreviewCamera = null;
    private View mPreviewKenburn = null;
    private TextView mVersionText = null;
    private TextView mLoginButton = null;
    private View mBackButton = null;
    private View mProgressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        mBackButton = findViewById(R.id.backbutton);

        mFacebookButton = findViewById(R.id.facebook_button);
        mEmail = findViewById(R.id.email);
        mTerms = findViewById(R.id.terms);

        mVersionText = (TextView) findViewById(R.id.version_text);
        mLoginButton = (TextView)findViewById(R.id.login_button);  
        
        mLikeShareButton = findViewById(R.id.like_share_button);
        mNotiFunsButton = findViewById(R.id.noti_funs);
        mNotiCommentsButton = findViewById(R.id.noti_comments);
        mNotiRankingButton = findViewById(R.id.noti_ranking);

        mNewVersion = findViewById(R.id.newversion);
        
        mPreviewCamera = findViewById(R.id.preview_camera);
        mPreviewKenburn = findViewById(R.id.preview_kenburns);
        
        // 버튼 활성화
        mTerms.setOnClickListener(mClickListener);
        // Each control gets the same listener, and its branches are chosen by identity, not by
        // view id.
        mBackButton.setOnClickListener(mClickListener);
        mLoginButton.setOnClickListener(mClickListener);
        mFacebookButton.setOnClickListener(mClickListener);
        

        
        mLikeShareButton.setOnClickListener(mClickListener);
        mNotiFunsButton.setOnClickListener(mClickListener);
        mNotiCommentsButton.setOnClickListener(mClickListener);
        mNotiRankingButton.setOnClickListener(mClickListener);

        mEmail.setOnClickListener(mClickListener);
        
        mNewVersion.setOnClickListener(mClickListener);
        
        mPreviewCamera.setOnClickListener(mClickListener);
        mPreviewKenburn.setOnClickListener(mClickListener);

        // 버튼 초기화
        mLikeShareButton.setSelected(PhotoPunchConstants.getLikeFacebooksharing());
        // A view's selected state stands for on/off. The click handlers flip it and then read it
        // back as the new value.
        mNotiFunsButton.setSelected(PhotoPunchConstants.getNotificationFuns());
        mNotiCommentsButton.setSelected(PhotoPunchConstants.getNotificationComments());
        mNotiRankingButton.setSelected(PhotoPunchConstants.getNotificationRanking());
        
        mPreviewCamera.setSelected(PhotoPunchConstants.getCameraPreview());
        mPreviewKenburn.setSelected(PhotoPunchConstants.getKenburnImage());
        
        // The starting account UI is chosen here from the current login state. Later changes
        // arrive only through mReceiver, which sets the same art, label and panel.
        if (LoginManager.getInstance().isLoginValid()) {
        	setVisibleUserInfo(true);
        	mFacebookButton.setBackgroundResource(R.drawable.setting_btn_connected_selector);
        	mLoginButton.setText(R.string.logouttitle);
		} else {
			setVisibleUserInfo(false);
			mFacebookButton.setBackgroundResource(R.drawable.setting_btn_connect_selector);
			mLoginButton.setText(R.string.logintitle);
		}

        // The progress bar is shown by the logout paths of mClickListener and hidden by mReceiver.
        mProgressBar = findViewById(R.id.progressBar);

        // These three actions match the three branches of mReceiver. Only login.success and
        // logout.finish show a toast.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cysanix.adf.photopunch.login.success");
        filter.addAction("com.cysanix.adf.photopunch.login.failed");
        filter.addAction("com.cysanix.adf.photopunch.logout.finish");
        AppUtils.registerAppReceiver(this, mReceiver, filter);
        
        
        // The label shows versionName, for example "V 1.2". The new-version icon appears only when
        // the stored latest versionCode is greater than the installed one, for example 12 > 11.
        // The mNewVersion click checks that icon's visibility, so it controls whether the store
        // can be opened. Any exception here leaves the label unchanged and the icon hidden.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            mVersionText.setText("V " + version);

            if (PhotoPunchConstants.getLatestAppVersion() > pInfo.versionCode) {
            	findViewById(R.id.newversion_icon).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
        }

		AnalyticsUtils.getInstance().trackPage("setting");
    }
    
    @Override
    protected void onDestroy() {
    	LogU.d(TAG, "onDestroy");
    	// The receiver is removed before the view tree is recycled, so no broadcast updates views
    	// after they are released.
    	unregisterReceiver(mReceiver);

		// 강제로 release 수행.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    	// super.onDestroy runs last, after the receiver is removed and the views are recycled.
    	super.onDestroy();
    }
    
    /**
     * true shows the userSetting panel and fills the image, name and email from LoginManager's
     * current fields. false only hides the panel and leaves the old values in the views.
     */
    private void setVisibleUserInfo(boolean b){
    	if(b){
    		findViewById(R.id.userSetting).setVisibility(View.VISIBLE);
    		PicsImageView iv = (PicsImageView) findViewById(R.id.imageView);
    		TextView name = (TextView)findViewById(R.id.name_text);
    		TextView email = (TextView)findViewById(R.id.email_text);
    		
    		// The profile image is requested at the settings profile size, center-cropped, with
    		// ImageSize's default user image as the fallback.
    		iv.sendImageRequest(false, LoginManager.getInstance().profileImg, ImageSize.getImageUser2Default(), ImageUtils.SCALETYPE_CENTER_CROP, ImageSize.getSettingProfileWidth(), ImageSize.getSettingProfileHeight());
    		LogU.d(TAG, "profileimage = " + LoginManager.getInstance().profileImg);
    		name.setText(LoginManager.getInstance().username);
    		email.setText(LoginManager.getInstance().email);
    	}else {
    		findViewById(R.id.userSetting).setVisibility(View.GONE);
    	}
    }
    
    /**
     * One listener serves every control. A view that matches none of the branches does nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBackButton) {
                finish();
            } else if (v == mNotiFunsButton) {
                // The button flips at once. The stored setting changes only when the reply is
                // non-null with result 1, but saveSetting runs on every reply. So a reply without
                // result 1 leaves the button flipped and the saved value as it was.
                mNotiFunsButton.setSelected(!mNotiFunsButton.isSelected());

                try {
                    // isSelected is read again inside the callback. The value stored is therefore
                    // whatever the button shows when the reply arrives, not when it was tapped.
                    PhotoPunchProtocolUtils.getInstance().updateNotiFuns(mNotiFunsButton.isSelected(), new HttpCallbackAdapter() {
                        public void httpResponse(ProtocolResponse res) {
                            if (res != null && res.result == 1) {
                                PhotoPunchConstants.setNotificationFuns(mNotiFunsButton.isSelected());
                            }

                            PhotoPunchConstants.saveSetting(SettingActivity.this);
                        }
                    });
                } catch (ProtocolException e) {
                    // If the request throws here, no callback runs and the button stays flipped.
                    e.printStackTrace();
                }
            } else if (v == mNotiCommentsButton) {
                // Same flow as the funs toggle, through updateNotiComments and
                // setNotificationComments.
                mNotiCommentsButton.setSelected(!mNotiCommentsButton.isSelected());

                try {
                    PhotoPunchProtocolUtils.getInstance().updateNotiComments(mNotiCommentsButton.isSelected(), new HttpCallbackAdapter() {
                        public void httpResponse(ProtocolResponse res) {
                            if (res != null && res.result == 1) {
                                PhotoPunchConstants.setNotificationComments(mNotiCommentsButton.isSelected());
                            }

                            PhotoPunchConstants.saveSetting(SettingActivity.this);
                        }
                    });
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }
            } else if (v == mNotiRankingButton) {
                // Same flow as the funs toggle, through updateNotiRanking and
                // setNotificationRanking.
                mNotiRankingButton.setSelected(!mNotiRankingButton.isSelected());

                try {
                    PhotoPunchProtocolUtils.getInstance().updateNotiRanking(mNotiRankingButton.isSelected(), new HttpCallbackAdapter() {
                        public void httpResponse(ProtocolResponse res) {
                            if (res != null && res.result == 1) {
                                PhotoPunchConstants.setNotificationRanking(mNotiRankingButton.isSelected());
                            }

                            PhotoPunchConstants.saveSetting(SettingActivity.this);
                        }
                    });
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }
            } else if (v == mLikeShareButton) {
                // This setting is local only. It is flipped, stored and saved with no server call.
                mLikeShareButton.setSelected(!mLikeShareButton.isSelected());
                PhotoPunchConstants.setLikeFacebooksharing(mLikeShareButton.isSelected());
                PhotoPunchConstants.saveSetting(SettingActivity.this);
            } else if (v == mEmail) {
                Uri uri = Uri.parse("mailto:support@mail.example");
                // ACTION_SENDTO with a mailto URI is handled only by mail apps. With none
                // installed, startActivity throws ActivityNotFoundException, which is caught and
                // logged.
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    LogU.d(TAG, "no mail app");
                }
            } else if (v == mFacebookButton) {
                // When logged in, logout starts only after the yes/no popup's ok. The progress bar
                // shown then stays up until the logout.finish broadcast hides it.
                if (LoginManager.getInstance().isLoginValid()) {
                	PhotoPunchPopup.createYesNoPopup(R.string.logouttitle, R.array.logout_msg_array, new PhotoPunchPopup.PopupCallback(){
                		@Override
                		public void ok() {
                	        super.ok();
                            mProgressBar.setVisibility(View.VISIBLE);
                            LoginManager.getInstance().logout();
                        }
                	}).show(SettingActivity.this);

                } else {
            		// Login starts with FACEBOOK_ACTIVITY_CODE so that onActivityResult can
            		// recognise the returning result.
            		LoginManager.getInstance().login(SettingActivity.this, PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE);
                }
            } else if (v == mLoginButton) {
                // This label toggles the login state like mFacebookButton, but it logs out at once
                // with no confirmation popup.
                if (LoginManager.getInstance().isLoginValid()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    LoginManager.getInstance().logout();
                } else {
                    LoginManager.getInstance().login(SettingActivity.this, PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE);
                }
            } else if (v == mTerms) {
            	// The terms page base URL comes from the photopunch.server system property, with a
            	// default host when the property is unset, and /terms is appended.
            	PhotoPunchActivityManager.getInstance().goWebview(SettingActivity.this, System.getProperty("photopunch.server", "http://www.service.example") + "/terms");
            } else if (v == mNewVersion) {
                // The store is opened only when onCreate found a newer version and showed the
                // icon. Otherwise the click does nothing.
                if (findViewById(R.id.newversion_icon).getVisibility() == View.VISIBLE) {
                    Uri uri = Uri.parse("market://details?id=com.cysanix.adf.photopunch");
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        LogU.d(TAG, "no app store");
                    }
                }
            } else if (v == mPreviewCamera) {
            	// Both preview toggles are local only, flipped, stored and saved the same way as
            	// the like-share toggle.
            	mPreviewCamera.setSelected(!mPreviewCamera.isSelected());
            	PhotoPunchConstants.setCameraPreview(mPreviewCamera.isSelected());
            	PhotoPunchConstants.saveSetting(SettingActivity.this);
            } else if (v == mPreviewKenburn) {
            	mPreviewKenburn.setSelected(!mPreviewKenburn.isSelected());
            	PhotoPunchConstants.setKenburnImage(mPreviewKenburn.isSelected());
            	PhotoPunchConstants.saveSetting(SettingActivity.this);
            }
        }
    };
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts that arrive while the activity is finishing are ignored, so a closing
            // screen is not updated.
            if (isFinishing()) return;

            if ("com.cysanix.adf.photopunch.login.success".equals(action)) {
                // On login success the connected art and logout label are set, and the user panel
                // is filled from LoginManager. This branch does not hide the progress bar.
                mFacebookButton.setBackgroundResource(R.drawable.setting_btn_connected_selector);
                mLoginButton.setText(R.string.logouttitle);
                setVisibleUserInfo(true);
                AlertManager.getInstance().showToast(R.string.loginok, Toast.LENGTH_SHORT);
            }
            // logout
            else if ("com.cysanix.adf.photopunch.logout.finish".equals(action)) {
                // Logout completion restores the logged-out look, hides the progress bar shown by
                // the logout click, and toasts.
                mFacebookButton.setBackgroundResource(R.drawable.setting_btn_connect_selector);
                mLoginButton.setText(R.string.logintitle);
                mProgressBar.setVisibility(View.GONE);
                AlertManager.getInstance().showToast(R.string.loginoutok, Toast.LENGTH_SHORT);
                setVisibleUserInfo(false);
            }
            // login failed
            else if ("com.cysanix.adf.photopunch.login.failed".equals(action)) {
                // A failed login restores the logged-out look, hides the progress bar, and has
                // FacebookUtils log out through logoutWithoutListener.
                mFacebookButton.setBackgroundResource(R.drawable.setting_btn_connect_selector);
                mLoginButton.setText(R.string.logintitle);
                mProgressBar.setVisibility(View.GONE);
                setVisibleUserInfo(false);
                FacebookUtils.getInstance().logoutWithoutListener();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only the login request code is forwarded to FacebookUtils.authorizeCallback; other
        // request codes are ignored here.
        if (requestCode == PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE) {
            FacebookUtils.getInstance().authorizeCallback(requestCode, resultCode, data);
        } 
    }
    
    
}
