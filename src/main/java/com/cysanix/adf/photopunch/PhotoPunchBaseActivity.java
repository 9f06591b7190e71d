/*
 * Base for list screens that load pages through an AsyncDataLoader and show them in a
 * pull-to-refresh list. A subclass calls onCreate(int, Bundle) with a layout that holds
 * R.id.listview as a PullToRefreshListView. The base then wires paging and starts the first load.
 * When the last item becomes visible it asks the loader for more unless setHasMore has disabled
 * the list. It owns one adapter at a time and recycles the old one when it is replaced or the
 * activity is destroyed.
 */
package com.cysanix.adf.photopunch;

import android.app.ListActivity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cysanix.adf.photopunch.adapter.PhotoPunchBaseAdapter;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.widget.ADFProgressInterface;
import com.cysanix.adf.widget.AsyncDataInterface;
import com.cysanix.adf.widget.AsyncDataLoader;

public abstract class PhotoPunchBaseActivity extends ListActivity implements AsyncDataInterface, ADFProgressInterface {
	protected String TAG = "";
	protected View mProgressBar = null;
    protected PullToRefreshAdapterViewBase mListView = null;
    protected AsyncDataLoader mLoader = null;
    /**
     * The single owned adapter, recycled when replaced or when the activity is destroyed.
     */
    PhotoPunchBaseAdapter mCurrentAdapter = null; 
    
	public PhotoPunchBaseActivity() {
		// Set from the runtime class, so log lines name the concrete subclass.
		this.TAG = this.getClass().getSimpleName();
	}
	/**
	 * An overload, not the framework callback; the subclass must call it from its own onCreate.
	 */
	protected void onCreate(int resid, Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(resid);

		mLoader = new AsyncDataLoader(this, this);
		mListView = (PullToRefreshAdapterViewBase) findViewById(R.id.listview);
		mListView.setShowIndicator(false);
		mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		((ListView) mListView.getRefreshableView()).setSelector(new PaintDrawable(Color.TRANSPARENT));
		((ListView) mListView.getRefreshableView()).setDivider(null);	
		getListView().setClickable(false);
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {

				// setHasMore switches the mode to DISABLED when there is no next page, which stops
				// further requests here.
				if( mListView.getMode() != PullToRefreshBase.Mode.DISABLED )
				{
					mListView.setRefreshing(false);
					// The refresh label shows the current time with date and abbreviations.
					mListView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
					mLoader.asyncMoreData();
				}
			}
		});	
		
		mListView.getRefreshableView().setFadingEdgeLength(0);
		mProgressBar = findViewById(R.id.progressBar);
		
		mListView.setShowViewWhileRefreshing(false);
		
		// Enable overscroll
		mListView.setPullToRefreshOverScrollEnabled(true);
		
		// The first load starts only after the list and its listener are set up, so the results
		// have a view to fill.
		mLoader.asyncLoadData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps an adapter from being recycled twice.
		if(mCurrentAdapter != null &&  (!mCurrentAdapter.isRecycled()))
		{
			mCurrentAdapter.recycle();
			mCurrentAdapter = null;
		}
		LogU.d(TAG, "onDestroy()");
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
		LogU.d(TAG, "onResume()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogU.d(TAG, "onStart()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogU.d(TAG, "onStop()");
	}
	
	@Override
	public void showProgress(boolean bshow) {
		if( mProgressBar != null )
		{
			if( bshow )
				mProgressBar.setVisibility(View.VISIBLE);
			else
				mProgressBar.setVisibility(View.GONE);					
		}
	}
	
	protected void setAdapter(PhotoPunchBaseAdapter adapter)
	{
		// The previous adapter is recycled before the new one replaces it in the list.
		if(mCurrentAdapter != null &&  (!mCurrentAdapter.isRecycled()))
		{
			mCurrentAdapter.recycle();
		}
		mCurrentAdapter = adapter;
		
		((PullToRefreshListView) mListView).getRefreshableView().setAdapter(adapter);
	}
	
	public PhotoPunchBaseAdapter getAdapter()
	{
		return mCurrentAdapter;
	}
	
	protected void setHasMore(int hasmore)
	{
		// Only 1 keeps paging on; any other value, such as 0 or 2, sets DISABLED and stops
		// load-more.
		if( hasmore == 1 )
		{
			mListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		}
		else
		{
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	protected abstract void onItemClicked(int position);

	/**
	 * False when the layout has no progress bar.
	 */
	public boolean isProgress() {
		return mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE;
	}	
}
