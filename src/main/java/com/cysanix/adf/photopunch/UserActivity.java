/*
 * Profile screen for one user, built on PhotoPunchGridActivity: a header with name, profile image
 * and photo/fun counters above a grid of that user's boards. mCurrentMode chooses the list, 0 for
 * photos and 1 for funs. getData fetches from offset 0 and getMoreData from the count already
 * loaded; contentChanged builds a fresh UserBoardAdapter and contentAppended extends it. Switching
 * tabs or returning from another activity clears the adapter and calls mLoader.asyncLoadData.
 * mReceiver handles a punch-shot selection by downloading its large image, then opens the
 * composition screen when the matching download-finished broadcast arrives.
 */
package com.cysanix.adf.photopunch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.adf.photopunch.adapter.PunchShotCompositionData;
import com.cysanix.adf.photopunch.adapter.UserBoardAdapter;
import com.cysanix.adf.photopunch.protocol.GetUserBoardListResponse;
import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.cysanix.adf.photopunch.utils.AsyncImageDownloadTask;
import com.cysanix.adf.photopunch.utils.ImageSize;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchAppUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.photopunch.utils.RecycleUtils;
import com.cysanix.adf.photopunch.view.PhotoPunchPopup;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.http.ProtocolException;
import com.skplanet.pics.android.PicsImageView;

import java.io.File;
import java.util.ArrayList;

public class UserActivity extends PhotoPunchGridActivity {
    private static final String TAG = UserActivity.class.getSimpleName();
    /**
     * The user whose boards are shown. It is taken from the userid extra and passed to every
     * getPhotos and getFuns call.
     */
    private String mTargetId = null;
    /**
     * 0 selects photos and any other value selects funs in both fetch methods. Only the header
     * buttons set it.
     */
    private int mCurrentMode = 0;

    private View mHeaderView;
    private View mPhotoButton;
    private TextView mPhotoCountView;
    private View mFunButton;
    private TextView mFunCountView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();

        // The extras are read before the base onCreate, which also receives the layout id.
        // username and profileimg are used only for the header below.
        mTargetId = intent.getStringExtra("userid");
        String username = intent.getStringExtra("username");
        String profileimg = intent.getStringExtra("profileimg");

        super.onCreate(savedInstanceState, R.layout.user_activity);

        mHeaderView = findViewById(R.id.headerView);
        mPhotoButton = mHeaderView.findViewById(R.id.photoButton);
        // Photos is the starting tab, matching the initial mCurrentMode of 0.
        mPhotoButton.setSelected(true);
        mPhotoButton.setOnClickListener(mButtonListener);

        mFunButton = mHeaderView.findViewById(R.id.funButton);
        mFunButton.setOnClickListener(mButtonListener);

        mPhotoCountView = (TextView) findViewById(R.id.photoText);
        mFunCountView = (TextView) findViewById(R.id.funText);

        TextView title = (TextView) findViewById(R.id.titleView);
        title.setText(username);

        // profile image setting...
        PicsImageView iv = (PicsImageView) findViewById(R.id.imageView);
        iv.sendImageRequest(true, profileimg, ImageSize.getImageUser1Default(), ImageUtils.SCALETYPE_CENTER_CROP,
                ImageSize.getUserProfileWidth(), ImageSize.getUserProfileHeight());

        findViewById(R.id.backbutton).setOnClickListener(mButtonListener);


        // The punchshot_select and imagedownload.finished actions each have a branch in mReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cysanix.adf.photopunch.main.reload");
        filter.addAction("com.cysanix.adf.photopunch.punchshot_select");
        filter.addAction("com.cysanix.adf.photopunch.imagedownload.finished");
        AppUtils.registerAppReceiver(this, mReceiver, filter);
    }
 
    protected void onItemClicked(int position) {
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the view tree is recycled, so no broadcast reaches
        // released views.
        unregisterReceiver(mReceiver);

        // 강제로 release 수행.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        super.onDestroy();
    }

    public View getHeaderView() {
        return mHeaderView;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result, whatever its request code, clears the grid and counters and
        // reloads the current mode from offset 0.
        setAdapter(null);
        mPhotoCountView.setText("");
        mFunCountView.setText("");
        mLoader.asyncLoadData();
    }

    @Override
    public Object getData() throws ProtocolException {
		// The page is tracked on every first-page fetch, including tab switches and reloads.
		AnalyticsUtils.getInstance().trackPage("user");

        // The empty placeholder is hidden through runOnUiThread so this method can be called from
        // a worker thread. contentChanged shows it again if the new list is empty.
        runOnUiThread(new Runnable() {
        	public void run() {
                findViewById(R.id.empty_my).setVisibility(View.GONE);
        	}
        });

        return (mCurrentMode == 0) ? PhotoPunchProtocolUtils.getInstance().getPhotos(0, mTargetId) : PhotoPunchProtocolUtils
                .getInstance().getFuns(0, mTargetId);
    }

    @Override
    public Object getMoreData() throws ProtocolException {
        // The offset is the number of items already in the adapter; for example, 20 loaded boards
        // request from offset 20. With no adapter, or a recycled one, it stays 0 and the first
        // page is fetched again.
        int count = 0;

        // 지금 현재 데이터가 있는 상태라면... 데이터 카운트를 넘겨준다.
        if (mCurrentAdapter != null && !mCurrentAdapter.isRecycled()) {
            count = mCurrentAdapter.getDataCount();
        }

        return (mCurrentMode == 0) ? PhotoPunchProtocolUtils.getInstance().getPhotos(count, mTargetId) : PhotoPunchProtocolUtils
                .getInstance().getFuns(count, mTargetId);
    }


    @Override
    public void contentChanged(Object content) {
        // A null result changes nothing. A ProtocolException installs an empty adapter, so the
        // grid is reset without counts or an error popup.
        if (content != null) {
            if (content instanceof ProtocolException) {
                UserBoardAdapter myAdapter = new UserBoardAdapter(this);

                setAdapter(myAdapter);
            }
            // 에러가 발생한 경우가 아닌 경우에만 다음 로직 처리
            else if (content instanceof GetUserBoardListResponse) {
                UserBoardAdapter myAdapter = new UserBoardAdapter(this);
                GetUserBoardListResponse res = (GetUserBoardListResponse) content;
                ArrayList<Boards> list = res.boards;

                myAdapter.setData(list);
                setAdapter(myAdapter);

                // 다음 페이지가 있는지 설정.
                setHasMore(res.hasMore);
                
                // Counts are shown as plain numbers, for example "0".
                mPhotoCountView.setText("" + res.photosCount);
                mFunCountView.setText("" + res.funsCount);
                
                ImageView funImageView = (ImageView)findViewById(R.id.funImage);
                // Singular artwork is used for a count of 0 or 1 and plural artwork for 2 or more.
                // For example, funsCount 1 selects user_fun_selector and 2 selects
                // user_funs_selector.
                if (res.funsCount < 2) {
                    funImageView.setImageResource(R.drawable.user_fun_selector);
                } else {
                    funImageView.setImageResource(R.drawable.user_funs_selector);
                }
                
                ImageView photoImageView = (ImageView)findViewById(R.id.photoImage);
                if (res.photosCount < 2) {
                    photoImageView.setImageResource(R.drawable.user_photo_selector);
                } else {
                    photoImageView.setImageResource(R.drawable.user_photos_selector);
                }

                // The placeholder appears for a null or empty list, which undoes the hiding done
                // in getData.
                if (list == null || list.size() == 0) {
                    findViewById(R.id.empty_my).setVisibility(View.VISIBLE);
                }
            }
        }
    };


    @Override
    public void contentAppended(Object content) {
        // onRefreshComplete runs before any check, so the grid's refresh state is completed for
        // every result, including null.
        mGridView.onRefreshComplete();

        // Results that arrive while finishing are dropped. An error shows the network popup
        // instead of changing the list.
        if (content != null && !isFinishing()) {
            if (content instanceof ProtocolException) {
                LogU.e(TAG, "ProtocolException occured!! (message:" + ((ProtocolException) content).getMessage() + ")");

                PhotoPunchPopup
                        .createOKPopup(R.string.notice_title, R.array.networkerror_message_array, null)
                        .show(this);
            } else if (content instanceof GetUserBoardListResponse) {
                // A page is normally appended to the live adapter. If the adapter is gone or
                // recycled, the page becomes a new adapter, and the placeholder is shown when that
                // page is empty.
                if (mCurrentAdapter != null && !mCurrentAdapter.isRecycled()) {
                    mCurrentAdapter.appendData(((GetUserBoardListResponse) content).boards);
                    mGridView.requestLayout();
                } else {
                    UserBoardAdapter myAdapter = new UserBoardAdapter(this);
                    ArrayList<Boards> list = ((GetUserBoardListResponse) content).boards;

                    myAdapter.setData(list);
                    setAdapter(myAdapter);

                    if (list == null || list.size() == 0) {
                        findViewById(R.id.empty_my).setVisibility(View.VISIBLE);
                    }
                }

                // 다음 페이지가 있는지 설정.
                setHasMore(((GetUserBoardListResponse) content).hasMore);
            }
        }
    }


    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are ignored unless this window has focus, so a UserActivity lying under
            // another screen does not react to a selection or a download result.
            if (!hasWindowFocus()) {
                return;
            }

            // punch shot 이 눌렸다!!!
            if ("com.cysanix.adf.photopunch.punchshot_select".equals(action)) {
                // The large-image URL is built with "fit". The local file takes the URL's last
                // path segment as its name in the scanner's image directory; a URL ending in
                // /abc.jpg saves as abc.jpg there. String.valueOf turns a missing segment into the
                // name "null".
                String networkUrl = PhotoPunchAppUtils.generateLSizeImageServerURL(
                        intent.getStringExtra("com.cysanix.photopunch.punchshot.data"), "fit");
                Uri uri = Uri.parse(networkUrl);
                String filename = new File(String.valueOf(uri.getLastPathSegment())).getName();
                String path = MediaScannerUtils.getInstance().getImagePath() + File.separator + filename;

                // The id is kept because the download-finished broadcast carries only the path and
                // request code.
                mSelectedPunchShotID = intent.getStringExtra("com.cysanix.photopunch.punchshot.id");
                // The OPENSHOT request code ties the later download-finished broadcast to this
                // selection.
                AsyncImageDownloadTask task = new AsyncImageDownloadTask(UserActivity.this, PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_OPENSHOT, false);
                task.execute(new String[] { networkUrl, path});
            }
            // punch shot download finish
            else if ("com.cysanix.adf.photopunch.imagedownload.finished".equals(action)) {
                // A missing extra defaults to 0, so the broadcast is ignored unless it carries
                // IMAGEDOWNLOAD_REQUESTCODE_OPENSHOT.
                int requestCode = intent.getIntExtra("com.cysanix.adf.photopunch.scanner.requestcode", 0);

                if (requestCode == PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_OPENSHOT) {
                    String path = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
                    // The saved file path is turned into a file URI for the composition screen,
                    // together with the id kept at selection time.
                    Uri uri = Uri.parse("file://" + path);

                    PhotoPunchActivityManager.getInstance().goCompositionActivity(UserActivity.this, PunchShotCompositionData.OPEN_PUNCHSHOT, mSelectedPunchShotID, uri,
                    		PhotoPunchConstants.PHOTOPUNCH_COMPOSITION_PUNCHSHOT);
                }
            }
        }
    };


    /**
     * Holds the id of the last selected punch shot between the select and download-finished
     * broadcasts. A newer selection overwrites it.
     */
    private String mSelectedPunchShotID;
    private View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.photoButton:
                // Each tab sets both buttons' selection and the mode, then clears the adapter so
                // getMoreData counts from 0, and reloads. Tapping the tab that is already active
                // reloads it too.
                mPhotoButton.setSelected(true);
                mFunButton.setSelected(false);
                mCurrentMode = 0;
                setAdapter(null);
                mLoader.asyncLoadData();
                break;
            case R.id.funButton:
                mFunButton.setSelected(true);
                mPhotoButton.setSelected(false);
                mCurrentMode = 1;
                setAdapter(null);
                mLoader.asyncLoadData();
                break;
            }
        }
    };
}
