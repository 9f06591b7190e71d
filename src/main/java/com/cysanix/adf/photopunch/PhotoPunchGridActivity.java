package com.cysanix.adf.photopunch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.cysanix.adf.photopunch.adapter.PhotoPunchBaseAdapter;
import com.cysanix.adf.widget.ADFProgressInterface;
import com.cysanix.adf.widget.AsyncDataInterface;
import com.cysanix.adf.widget.AsyncDataLoader;

/**
 * Grid counterpart of the list base class. The layout needs R.id.gridview and may hold
 * R.id.progressBar. setHasMore records the flag and, as in the list base class, switches the grid
 * mode so that paging stops at the end.
 */
public abstract class PhotoPunchGridActivity extends Activity implements AsyncDataInterface, ADFProgressInterface {
	protected PullToRefreshGridView mGridView;
	protected AsyncDataLoader mLoader = null;
	protected PhotoPunchBaseAdapter mCurrentAdapter = null;
	protected View mProgressBar = null;
	protected boolean mHasMore = false;

	protected void onCreate(Bundle savedInstanceState, int resId) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(resId);

		mGridView = (PullToRefreshGridView) findViewById(R.id.gridview);
		mGridView.setShowIndicator(false);
		mGridView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		// Need to use getRefreshableView to force the GridView to turn off its fade
		mGridView.getRefreshableView().setFadingEdgeLength(0);
		mGridView.setShowViewWhileRefreshing(false);
		mGridView.setPullToRefreshOverScrollEnabled(true);
		mGridView.setOnLastItemVisibleListener(mLastItemVisibleListener);
		mProgressBar = findViewById(R.id.progressBar);	

		mLoader = new AsyncDataLoader(this, this);
        mLoader.asyncLoadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mCurrentAdapter != null && (!mCurrentAdapter.isRecycled()))
		{
			mCurrentAdapter.recycle();
			mCurrentAdapter = null;
		}
	}
	
	/**
	 * This field is initialised before onCreate runs, so it is ready when registered. It touches
	 * mGridView and mLoader only when it fires.
	 */
	PullToRefreshBase.OnLastItemVisibleListener mLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() 
	{
		@Override
		public void onLastItemVisible() 
		{
			// setHasMore switches the mode to DISABLED when the server reports no more.
			if( mGridView.getMode() != PullToRefreshBase.Mode.DISABLED )
			{
				mGridView.setRefreshing(false);
				mLoader.asyncMoreData();
			}
		}
	};
	
	@Override
	public void showProgressMore(boolean bshow) 
	{
		
	}	

	@Override
	public void showProgress(boolean bshow) 
	{
		if(mProgressBar != null )
		{
			if(bshow )
				mProgressBar.setVisibility(View.VISIBLE);
			else
				mProgressBar.setVisibility(View.GONE);					
		}
	}
	
	/**
	 * 0 means no more pages; any other value, including a negative one, means more.
	 */
	public void setHasMore(int hasmore)
	{
		if( hasmore == 0 )
			setHasMore(false);
		else
			setHasMore(true);
	}
		
	public void setHasMore(boolean bHasMore)
	{
		mHasMore = bHasMore;
		mGridView.setMode(bHasMore ? PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY : PullToRefreshBase.Mode.DISABLED);
	}
	
	public boolean hasMore()
	{
		return mHasMore;
	}
	
	
	
	/**
	 * The previous adapter is recycled unless it is already recycled. The new one is recycled in
	 * onDestroy.
	 */
	protected void setAdapter(PhotoPunchBaseAdapter adapter)
	{
		if(mCurrentAdapter != null &&  (!mCurrentAdapter.isRecycled()))
		{
			mCurrentAdapter.recycle();
		}
		mCurrentAdapter = adapter;
		
		mGridView.setAdapter(adapter);
	}
	
	public PhotoPunchBaseAdapter getAdapter()
	{
		return mCurrentAdapter;
	}
}
