/*
 * Runs two kinds of background loads for a widget: a full reload through getData and an append
 * through getMoreData, each on its own AsyncTask. Each task turns its progress indicator on in
 * onPreExecute, and off again after delivering its result to contentChanged or contentAppended, or
 * when it is cancelled. A new reload cancels the previous one. Append requests are serialized by
 * bMore under lock and throttled to one per 500 ms. A ProtocolException from either loader is
 * passed on as the result object instead of being thrown.
 */
package com.cysanix.adf.widget;

import android.os.AsyncTask;

import com.cysanix.adf.utils.AlertManager;
import com.cysanix.adf.utils.DebugUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.http.ProtocolException;

public class AsyncDataLoader {
	
	AsyncDataInterface mAif;
	ADFProgressInterface mApi;
	/**
	 * True while an append task is running; read and written only under lock, so concurrent
	 * asyncMoreData calls cannot both start a task.
	 */
	private Boolean bMore;
	private Object lock;
	private long mPrevTime = 0;
	/**
	 * The most recent reload task, kept so the next asyncLoadData can cancel it and so a cancelled
	 * task can tell it has been superseded.
	 */
	private AsyncLoader existLoader = null;
	
	public AsyncDataLoader(AsyncDataInterface aif, ADFProgressInterface api)
	{
		mAif = aif;
		mApi = api;
		bMore = false;
		mPrevTime = 0;
		lock = new Object();
	}
	
	public void asyncLoadData()
	{
		if ( existLoader != null )
		{
			existLoader.cancel(true);
		}
		existLoader = new AsyncLoader();
		existLoader.execute();
	}


	public void asyncMoreData() {
		asyncMoreData(false);
	}

	public void asyncMoreData(final boolean bForce)
	{
		synchronized (lock) {
			if (bMore)
				return;

			// ignore repeated requests within 500 ms unless forced
			long curTime = System.currentTimeMillis();
			// A call is dropped while an append runs, even when forced. Otherwise the 500 ms gap
			// is measured from the last accepted start: a start at t=1000 makes a call at t=1300 a
			// no-op but lets one at t=1500 through. mPrevTime starts at 0, so the first call
			// always passes.
			if (bForce || curTime - mPrevTime >= 500) {
				mPrevTime = curTime;

				bMore = true;
				new AsyncMoreLoader().execute();
			}
		}
	}
	
	class AsyncLoader extends AsyncTask<Void, Void, Object> 
	{
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// asyncLoadData swaps in the new loader before this callback runs, so a superseded
			// task does not hide the progress indicator that its replacement has just shown.
			if (existLoader == this)
				mApi.showProgress(false);			
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			mAif.contentChanged(result);
			mApi.showProgress(false);
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			mApi.showProgress(true);
		}

		protected void onProgressUpdate(Void... values) 
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Void... arg0) 
		{
			Object data = null;
			try {
				data = mAif.getData();
			}catch (ProtocolException e) {
				// The exception becomes the result, so contentChanged must handle a
				// ProtocolException as well as data.
				data = e;
			}

			return data;
		}
	}	
	
	class AsyncMoreLoader extends AsyncTask<Void, Void, Object> 
	{
		protected String TAG = AsyncMoreLoader.class.getSimpleName(); 

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			mApi.showProgressMore(false);
			synchronized (lock) {
				bMore = false;
			}				
		}
		
		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);			
			// A failure is logged and shown as a short toast, but the exception object is still
			// passed to contentAppended, and bMore is cleared so the next append can start.
			if(result instanceof ProtocolException) {
				LogU.e(TAG, "ProtocolException occured!! (message:"+((ProtocolException)result).getMessage() + ")");
				DebugUtils.logStackTrace(TAG, (ProtocolException)result);
				AlertManager.getInstance().showToast(((ProtocolException)result).getMessage(), AlertManager.LENGTH_SHORT);				
			}

			mAif.contentAppended(result);
			mApi.showProgressMore(false);					
			synchronized (lock) {
				bMore = false;
			}
				
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			mApi.showProgressMore(true);
		}

		protected void onProgressUpdate(Void... values) 
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Void... arg0)
		{
			Object data = null;
			try {
				data = mAif.getMoreData();
			}catch (ProtocolException e) {
				data = e;
			}
			return data;
		}
	}	
}
