/*
 * Lets the user browse their photo albums through FacebookUtils and pick a photo, returning its
 * saved local path to the caller. onCreate requests the album list. mAlbumListener fills the
 * header spinner and requests the first album's photos. mPhotoListener replaces the list adapter
 * with an album's first page, and more() with mPhotoMoreListener appends later pages when the last
 * row becomes visible. mAlbumRequest and mMoreRequest act as a generation counter, so a page that
 * arrives after the user switched albums is dropped. A download broadcast carrying a photo URL
 * starts an AsyncImageDownloadTask, and the matching finished broadcast sets RESULT_OK with the
 * saved path and closes the screen.
 */
package com.cysanix.adf.photopunch;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cysanix.adf.photopunch.adapter.FacebookGalleryAdapter;
import com.cysanix.adf.photopunch.adapter.FacebookGallerySpinnerAdapter;
import com.cysanix.adf.photopunch.utils.AsyncImageDownloadTask;
import com.cysanix.adf.photopunch.utils.FacebookUtils;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.RecycleUtils;
import com.cysanix.adf.photopunch.utils.sns.facebook.AlbumList;
import com.cysanix.adf.photopunch.utils.sns.facebook.Data;
import com.cysanix.adf.photopunch.utils.sns.facebook.PhotoList;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.jsonparser.JSONParser;
import com.cysanix.adf.widget.ADFProgressInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONObject;

public class FacebookGalleryActivity extends ListActivity implements ADFProgressInterface{
    
    private static final String TAG = FacebookGalleryActivity.class.getSimpleName();

    protected View mProgressBar = null;
    protected View mNoResult = null;
    /**
     * Its refresh state doubles as the busy flag for paging: onLastItemVisible does nothing while
     * isRefreshing() is true, and every page-load path in mPhotoMoreListener ends with
     * onRefreshComplete.
     */
    protected PullToRefreshAdapterViewBase mListView = null;
    /**
     * Paging cursor, taken as the text after "after=" in the response's paging.next link, or null
     * when there is none; e.g. a next link ending in "after=abc" yields "abc".
     */
    private String mNextPage;
    private FacebookGalleryAdapter mAdapter;
    /**
     * Albums from the album-list response; a spinner position indexes directly into this list.
     */
    private ArrayList<Data> mCategories = null;
    /**
     * Index of the album whose photos are shown; 0 matches the spinner's first selection.
     */
    private int mCurrentCategoryIndex = 0;
    private Spinner mSpinner;
    /**
     * Paging mode set from the last response: MANUAL_REFRESH_ONLY while a next link exists,
     * otherwise DISABLED, which stops onLastItemVisible from loading more.
     */
    protected Mode mListMode;
    /**
     * Generation counter, bumped on every album switch; volatile because the request listeners run
     * off the UI thread.
     */
    private volatile int mAlbumRequest = 0;
    /**
     * Generation captured by more(); mPhotoMoreListener drops its response when this no longer
     * equals mAlbumRequest.
     */
    private volatile int mMoreRequest = 0;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.samplegallery_activity);
        
        mListView = (PullToRefreshAdapterViewBase) findViewById(R.id.listview);
        mListView.setShowIndicator(false);        
        // Paging stays off until a photo page reports a next link.
        mListMode = Mode.DISABLED;
        mListView.setMode(mListMode);
        mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {            
            @Override
            public void onLastItemVisible() {
                // Guards against starting a second load while one is running; setRefreshing marks
                // the list busy before more() sends its request.
                if(mListMode != Mode.DISABLED && mListView.isRefreshing() == false){
                    mListView.setRefreshing();
                    mListView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                    more();
                }
            }
        });
        mListView.getRefreshableView().setFadingEdgeLength(0);
        
        mProgressBar = findViewById(R.id.progressBar);
        mNoResult = findViewById(R.id.empty_search);
        mListView.setShowViewWhileRefreshing(false);
        mListView.setPullToRefreshOverScrollEnabled(false);
        
        
        final LayoutInflater inflater = LayoutInflater.from(this);
        // The album spinner sits in a list header, so it scrolls together with the photos.
        View view = inflater.inflate(R.layout.samplegallery_header, null);
        mSpinner = (Spinner) view.findViewById(R.id.spinner);
        getListView().addHeaderView(view);
        
        findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        ((ListView)mListView.getRefreshableView()).setSelector(new PaintDrawable(Color.TRANSPARENT));
        ((ListView)mListView.getRefreshableView()).setDivider(null);
        getListView().setClickable(false);
        
        ImageView titleView = (ImageView)findViewById(R.id.titleView);
        titleView.setBackgroundResource(R.drawable.facebook_title_logo);
        
        // One action carries a photo URL to download and the other reports a finished download.
        // mReceiver handles both, and onDestroy unregisters it.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.cysanix.adf.photopunch.facebook.download");
        iFilter.addAction("com.cysanix.adf.photopunch.imagedownload.finished");
        AppUtils.registerAppReceiver(this, mReceiver, iFilter);
        
        // The progress bar stays visible until the album list or the first photo page finishes or
        // fails.
        showProgress(true);
        FacebookUtils.getInstance().getAlbumList(mAlbumListener);
        AnalyticsUtils.getInstance().trackPage("facebook_gallery");
    }

    /**
     * Handles the album-list response off the UI thread. Each failure callback only hides the
     * progress bar and leaves the spinner empty.
     */
    AsyncFacebookRunner.RequestListener mAlbumListener = new AsyncFacebookRunner.RequestListener() {
        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {
            showProgress(false);
        }
        @Override
        public void onIOException(IOException e, Object state) {
            showProgress(false);
        }
        @Override
        public void onFileNotFoundException(FileNotFoundException e, Object state) {
            showProgress(false);
        }
        @Override
        public void onFacebookError(FacebookError e, Object state) {
            showProgress(false);
        }
        @Override
        public void onComplete(String response, Object state) {
            LogU.d(TAG, response);
            try {
                AlbumList item = new AlbumList();
                JSONObject obj = new JSONObject(response);
                JSONParser.parseElement(item, obj);
                
                // Stored before the checks so that onItemSelected and more() index into the latest
                // list.
                mCategories = item.data;
                
                // A missing data list is treated as an error response and goes to
                // handleFacebookError with the login-needed message. An empty list only shows the
                // no-result view.
                if(item == null || item.data == null || item.data.size() == 0){
                    if(item == null || item.data == null){
                        mSpinner.setAdapter(null);
                        showProgress(false);
                        FacebookUtils.handleFacebookError(FacebookGalleryActivity.this, obj, true, R.string.loginneed);
                        return;
                    }
                    mSpinner.setAdapter(null);
                    showNoResult(true);
                    showProgress(false);
                    return;
                }
                

                // Copies the albums into an array for the spinner adapter, so spinner position n
                // maps to mCategories.get(n).
                Data[] d = new Data[item.data.size()];
                mCategories.toArray(d);
                FacebookGallerySpinnerAdapter adapter = new FacebookGallerySpinnerAdapter(FacebookGalleryActivity.this, R.layout.samplegallery_spinner_item, d);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinner.setAdapter(adapter);
                mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Ignores out-of-range positions and re-selecting the shown album; e.g.
                        // the spinner's initial callback for position 0 equals
                        // mCurrentCategoryIndex 0 and does nothing, because the first album is
                        // already requested below.
                        if(mCategories != null && mCategories.size()  > position && mCurrentCategoryIndex != position){
                            mCurrentCategoryIndex = position;
                            // Bumping the generation makes any page load still running for the
                            // previous album stale.
                            mAlbumRequest++;
                            
                            showProgress(true);
                            FacebookUtils.getInstance().getPhotos(mPhotoListener, mCategories.get(mCurrentCategoryIndex).id, null);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                
                
                // Loads the first album's first page directly, with no cursor.
                mCurrentCategoryIndex = 0;
                FacebookUtils.getInstance().getPhotos(mPhotoListener, mCategories.get(mCurrentCategoryIndex).id, null);
            } catch (Exception e) {
                e.printStackTrace();
                showProgress(false);
            }
        }
    };

    int mListOffset = 0;
    /**
     * Loads an album's first page and replaces the whole adapter; it serves both the initial load
     * and each spinner change.
     */
    AsyncFacebookRunner.RequestListener mPhotoListener = new AsyncFacebookRunner.RequestListener() {
        @Override
        public void onComplete(String response, Object state) {
            LogU.d(TAG, response);
            
            showNoResult(false);
            
            try {
                PhotoList item = new PhotoList();
                JSONObject obj = new JSONObject(response);
                JSONParser.parseElement(item, obj);

                // Paging defaults to off and is switched on only when paging.next is present and
                // non-empty.
                mListMode = Mode.DISABLED;
                if(item.paging != null && item.paging.next != null && item.paging.next.equals("") == false){
                    String next = item.paging.next;
                    
                    mNextPage = null;
                    mListMode = Mode.MANUAL_REFRESH_ONLY;
                    int start;
                    try{
                        start = next.indexOf("after=");
                        if(start >= 0){
                            mNextPage = next.substring(start +"after=".length());
                        }
                    }catch(Exception e){
                        mListMode = Mode.DISABLED;
                    }
                }else{
                    mListMode = Mode.DISABLED;
                }
                
                ArrayList<Data> appendData = item.data;
                // A missing data list is handled as an error response and leaves mAdapter null, so
                // the list is emptied on the UI thread below.
                if(appendData == null) {
                    showProgress(false);
                    FacebookUtils.handleFacebookError(FacebookGalleryActivity.this, obj, true, R.string.loginneed);
                    mAdapter = null;
                }else {
                    // An empty album still gets an adapter with an empty list, and the no-result
                    // view is shown.
                    if(appendData.size() == 0) {
                        appendData = new ArrayList<Data>();
                        showNoResult(true);
                    }
                    mAdapter = new FacebookGalleryAdapter(FacebookGalleryActivity.this);
                    mAdapter.setData(appendData);
                }
                
                // The mode and adapter are applied on the UI thread because this callback runs on
                // the request thread.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        mListView.setMode(mListMode);
                        setAdapter(mAdapter);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after both a successful parse and a caught exception, so the progress bar
            // always hides.
            showProgress(false);
        }
        @Override
        public void onIOException(IOException e, Object state) {
            showProgress(false);
        }
        @Override
        public void onFileNotFoundException(FileNotFoundException e, Object state) {
            showProgress(false);
        }
        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {
            showProgress(false);
        }
        @Override
        public void onFacebookError(FacebookError e, Object state) {
            showProgress(false);
        }
    };
    
    /**
     * Ends the list's refreshing state on the UI thread so the next last-item event can load
     * again. Used for stale and failed page loads.
     */
    private void completeMoreRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        });
    }
    
    /**
     * Requests the next page of the current album and tags the request with the current
     * generation. Without an adapter it asks for the first page; otherwise it passes the saved
     * cursor.
     */
    private void more(){
        mMoreRequest = mAlbumRequest;
        if (mAdapter == null) {
            FacebookUtils.getInstance().getPhotos(mPhotoMoreListener, mCategories.get(mCurrentCategoryIndex).id, null);
        }else {
            try{
                FacebookUtils.getInstance().getPhotos(mPhotoMoreListener, mCategories.get(mCurrentCategoryIndex).id, mNextPage);
            }catch(Exception e){
                FacebookUtils.getInstance().getPhotos(mPhotoMoreListener, mCategories.get(mCurrentCategoryIndex).id, null);
            }
        } 
    }
    
    /**
     * Appends a later page to the current adapter, or discards it if the album changed after
     * more() ran.
     */
    AsyncFacebookRunner.RequestListener mPhotoMoreListener = new AsyncFacebookRunner.RequestListener() {
        @Override
        public void onComplete(String response, Object state) {
            LogU.d(TAG, response);
            // A stale response: e.g. more() captured generation 3, then the user picked another
            // album, which made it 4. This page belongs to the old album and is dropped.
            if (mMoreRequest != mAlbumRequest) {
                completeMoreRefresh();
                return;
            }
            
            try {
                PhotoList item = new PhotoList();
                JSONObject obj = new JSONObject(response);
                JSONParser.parseElement(item, obj);
                
                // The cursor is cleared first so that a response without a usable next link cannot
                // reuse the old one.
                mNextPage = null;
                ArrayList<Data> appendData = item.data;
                
                if(item.paging != null && item.paging.next != null && item.paging.next.equals("") == false){
                    String next = item.paging.next;
                    mListMode = Mode.MANUAL_REFRESH_ONLY;
                    int start;
                    try{
                        start = next.indexOf("after=");
                        if(start >= 0){
                            mNextPage = next.substring(start +"after=".length());
                        }
                    }catch(Exception e){
                        mListMode = Mode.DISABLED;
                    }
                }else{
                    mListMode = Mode.DISABLED;
                }

                if(item.data != null){
                    // Appending the rows, updating the mode and ending the refresh happen together
                    // on the UI thread. requestLayout lets the list measure the new rows.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            mAdapter.appendData(appendData);
                            mListView.setMode(mListMode);
                            mListView.onRefreshComplete();
                            mListView.getRefreshableView().requestLayout();
                        }
                    });
                }else{
                    // With no data, paging follows the new mode, the refresh ends, and the
                    // response goes to the error handler.
                    runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            mListView.setMode(mListMode);
                            mListView.onRefreshComplete();
                        }
                    });
                    FacebookUtils.handleFacebookError(FacebookGalleryActivity.this, obj, true, R.string.loginneed);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                // On a parse failure the refresh still ends, so the list does not stay in its busy
                // state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setMode(mListMode);
                        mListView.onRefreshComplete();
                    }
                });
            }
        }
        @Override
        public void onIOException(IOException e, Object state) {
            completeMoreRefresh();
        }
        @Override
        public void onFileNotFoundException(FileNotFoundException e, Object state) {
            completeMoreRefresh();
        }
        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {
            completeMoreRefresh();
        }
        @Override
        public void onFacebookError(FacebookError e, Object state) {
            completeMoreRefresh();
        }
    };
    
    @Override
    protected void onDestroy() {
        LogU.d(TAG, "onDestroy");
        // Unregisters the receiver set up in onCreate. It then releases the adapter's resources
        // and the whole view tree before the superclass teardown.
        unregisterReceiver(mReceiver);
        
        if(mAdapter != null){
            mAdapter.recycle();
            mAdapter = null;
        }
        
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        super.onDestroy();
    }

    @Override
    public void showProgress(final boolean bshow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bshow) {
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }
    
    @Override
    public void showProgressMore(final boolean bshow) {
    }
    
    /**
     * Uses the same UI-thread posting as showProgress, for the empty-result view.
     */
    public void showNoResult(final boolean bshow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bshow) {
                    mNoResult.setVisibility(View.VISIBLE);
                } else {
                    mNoResult.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Sets the adapter on the inner ListView through a cast to PullToRefreshListView, matching the
     * layout's list view.
     */
    protected void setAdapter(ListAdapter adapter){
        ((PullToRefreshListView)mListView).getRefreshableView().setAdapter(adapter);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        LogU.d(TAG, "onPause()");
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        LogU.d(TAG, "onRestart()");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A download request saves the photo into the media image directory, named after the
            // URL's last path segment.
            if ("com.cysanix.adf.photopunch.facebook.download".equals(action)) {
                String url = intent.getStringExtra("com.cysanix.adf.photopunch.facebook.download.uri");

                if (url != null && !url.equals("")) {
                    Uri uri = Uri.parse(url);
                    String filename = uri.getLastPathSegment();
                    if (filename != null) {
                        // getName() strips any directory part. Empty, "." and ".." names are
                        // rejected, so the target path cannot be the image directory itself or its
                        // parent.
                        filename = new File(filename).getName();
                        if (filename.length() == 0 || ".".equals(filename) || "..".equals(filename)) {
                            return;
                        }
                    }
                    String path = MediaScannerUtils.getInstance().getImagePath() + File.separator + filename;

                    // The request code tags this download so that its finished broadcast can be
                    // matched below.
                    AsyncImageDownloadTask task = new AsyncImageDownloadTask(FacebookGalleryActivity.this, PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_FACEBOOKGALLERY, false);
                    task.execute(new String[] { url, path });
                }
            } else if ("com.cysanix.adf.photopunch.imagedownload.finished".equals(action)) {
                // Defaults to 0 when the extra is missing. Only this screen's request code is
                // acted on.
                int requestCode = intent.getIntExtra("com.cysanix.adf.photopunch.scanner.requestcode", 0);
                
                switch (requestCode) {
                    case PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_FACEBOOKGALLERY: {
                        String uristr = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
                        // Returns the saved path to the caller with RESULT_OK and closes the
                        // screen. An empty path leaves the screen open.
                        if (uristr != null && !uristr.equals("")) {
                            Intent i = new Intent();
                            i.putExtra("com.cysanix.adf.photopunch.scanner.path", uristr);
                            FacebookGalleryActivity.this.setResult(RESULT_OK, i);
                            FacebookGalleryActivity.this.finish();
                        }
                        return;
                    }
                }
            }
        }
    };
}
