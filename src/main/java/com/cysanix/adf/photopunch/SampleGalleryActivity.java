/*
 * Shows a paged list of sample gallery backgrounds, filtered by a category picked in a header
 * spinner, and returns a downloaded image path to the caller. onCreate starts
 * AsyncGetCategoryTask, whose result fills the spinner and then calls mLoader.asyncLoadData.
 * mLoader is built with this activity as its data source and progress target: getData and
 * getMoreData build the page requests, and contentChanged and contentAppended take the responses.
 * The pull-to-refresh mode doubles as the more-pages flag, set from each response's hasMore value.
 * mReceiver starts a download on request and, when this screen's download finishes, sets RESULT_OK
 * with the saved path and finishes.
 */
package com.cysanix.adf.photopunch;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cysanix.adf.photopunch.adapter.SampleGalleryAdapter;
import com.cysanix.adf.photopunch.adapter.SampleGallerySpinnerAdapter;
import com.cysanix.adf.photopunch.protocol.GetGalleryCategoryListResponse;
import com.cysanix.adf.photopunch.protocol.GetSampleGalleryListResponse;
import com.cysanix.adf.photopunch.protocol.item.Backgrounds;
import com.cysanix.adf.photopunch.protocol.item.Categories;
import com.cysanix.adf.photopunch.utils.AsyncImageDownloadTask;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.photopunch.utils.RecycleUtils;
import com.cysanix.adf.photopunch.view.PhotoPunchPopup;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.utils.http.ProtocolResponse;
import com.cysanix.adf.widget.ADFProgressInterface;
import com.cysanix.adf.widget.AsyncDataInterface;
import com.cysanix.adf.widget.AsyncDataLoader;

import java.io.File;
import java.util.ArrayList;

public class SampleGalleryActivity extends ListActivity implements AsyncDataInterface, ADFProgressInterface {

	private static final String 		TAG = SampleGalleryActivity.class.getSimpleName();
	protected View						mProgressBar = null;
	protected PullToRefreshAdapterViewBase	mListView = null;
	protected AsyncDataLoader			mLoader = null;
	private SampleGalleryAdapter		mAdapter;
	private Spinner						mSpinner;
	private View						mHeaderView;

	/**
	 * Stays null until the category task gets a response; mCurrentCategoryIndex indexes it, and
	 * while it is null or empty every request uses category id "0".
	 */
	private ArrayList<Categories>		mCategories = null;
	private int							mCurrentCategoryIndex = 0;
	
	/**
	 * getData resets this to 0 before each request, so a reload always starts at the first item.
	 */
	int									mListOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.samplegallery_activity);

		mLoader = new AsyncDataLoader(this, this);
		mListView = (PullToRefreshAdapterViewBase)findViewById(R.id.listview);
		mListView.setShowIndicator(false);
		// Paging stays off until a response reports hasMore == 1.
		mListView.setMode(Mode.DISABLED);
		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// A DISABLED mode means the last response had no more pages or failed, so reaching
				// the end sends no request.
				if (mListView.getMode() != com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED) {
					mListView.setRefreshing();
					mListView.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
		
					// The next page arrives in contentAppended, which ends the refresh indicator.
					mLoader.asyncMoreData();
				}
			}
		});
		mListView.getRefreshableView().setFadingEdgeLength(0);
		mProgressBar = findViewById(R.id.progressBar);

		mListView.setShowViewWhileRefreshing(false);
		mListView.setPullToRefreshOverScrollEnabled(false);

		mHeaderView = LayoutInflater.from(this).inflate(R.layout.samplegallery_header, null);
		mSpinner = (Spinner) mHeaderView.findViewById(R.id.spinner);
		// The header holds the category spinner, so it scrolls with the list rows.
		getListView().addHeaderView(mHeaderView);

		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((ListView) mListView.getRefreshableView()).setSelector(new PaintDrawable(0));

		// Both actions are handled by mReceiver, which onDestroy unregisters.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.cysanix.adf.photopunch.samplegallery.download");
		iFilter.addAction("com.cysanix.adf.photopunch.imagedownload.finished");
		AppUtils.registerAppReceiver(this, mReceiver, iFilter);

		// Categories are fetched first, and the list load starts only in the task's onPostExecute,
		// so the first page request can use the returned category id.
		new AsyncGetCategoryTask().execute();

		AnalyticsUtils.getInstance().trackPage("sample_gallery");
	}

	@Override
	protected void onDestroy() {
		LogU.d(TAG, "onDestroy");
		unregisterReceiver(mReceiver);
		if (mAdapter != null) {
			// Released before the views are recycled so the list no longer holds the old adapter.
			mAdapter.recycle();
			mAdapter = null;
		}
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}

	@Override
	public Object getData() throws ProtocolException  {
		mListOffset = 0;
		String id = "0";
		// Example: with categories [A, B] and index 1, the request asks for B's id at offset 0.
		if (mCategories != null && mCategories.size() != 0) id = mCategories.get(mCurrentCategoryIndex).id;
		return PhotoPunchProtocolUtils.getInstance().sampleGallery(id, mListOffset, null);
	}

	@Override
	public Object getMoreData() throws ProtocolException  {
		int count = 0;
		// The number of items already loaded is the offset, so after 20 loaded rows the next page
		// starts at 20; with no adapter it falls back to 0.
		if (mAdapter != null) count = mAdapter.getDataCount();
		String id = "0";
		if (mCategories != null && mCategories.size() != 0) id = mCategories.get(mCurrentCategoryIndex).id;
		return PhotoPunchProtocolUtils.getInstance().sampleGallery(id, count, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void contentChanged(Object content) {
		if (isFinishing()) return;

		// The old adapter is dropped before the response is checked, so a failed reload shows an
		// empty list, not stale rows from the previous category.
		if (mAdapter != null) {
			mAdapter.recycle();
			mAdapter = null;
		}

		// A null result or a ProtocolException shows the network error popup and an empty list
		// with paging off; any other type leaves the list with no adapter.
		if (content == null || content instanceof ProtocolException) {
			if (content != null) {
				LogU.e(TAG, "ProtocolException occured!! (message:"+ ((ProtocolException) content).getMessage() + ")");
			}
			PhotoPunchPopup.createOKPopup(R.string.notice_title, R.array.networkerror_message_array, null).show(this);
			mAdapter = new SampleGalleryAdapter(this);
			setAdapter(mAdapter);
			mListView.setMode(Mode.DISABLED);
		}
		else if (content instanceof GetSampleGalleryListResponse) {
			mAdapter = new SampleGalleryAdapter(this);
			ArrayList<Backgrounds> list = ((GetSampleGalleryListResponse)content).backgrounds;
			mAdapter.setData(list);
			setAdapter(mAdapter);

			// Only the value 1 turns on last-item paging; any other value stops it.
			if (((GetSampleGalleryListResponse)content).hasMore == 1) {
				mListView.setMode(Mode.MANUAL_REFRESH_ONLY);
			}
			else {
				mListView.setMode(Mode.DISABLED);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void contentAppended(Object content) {
		if (content == null || isFinishing()) return;
		((PullToRefreshListView) mListView).onRefreshComplete();

		// A failed or unexpected page leaves the rows and mode unchanged, so scrolling to the end
		// again retries the same offset.
		if (content instanceof ProtocolException || !(content instanceof GetSampleGalleryListResponse)) {
			return;
		}

		// With no list yet, this page becomes the whole list.
		if (mAdapter == null) {
			mAdapter = new SampleGalleryAdapter(this);
			ArrayList<Backgrounds> list = ((GetSampleGalleryListResponse)content).backgrounds;
			mAdapter.setData(list);
			setAdapter(mAdapter);
		}
		else {
			mAdapter.appendData(((GetSampleGalleryListResponse)content).backgrounds);
			mListView.getRefreshableView().requestLayout();
		}

		if (((GetSampleGalleryListResponse)content).hasMore == 1) {
			mListView.setMode(Mode.MANUAL_REFRESH_ONLY);
		}
		else {
			mListView.setMode(Mode.DISABLED);
		}

	}

	@Override
	public void showProgress(boolean bshow) {
		if (bshow) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Left empty because paging progress is shown by the pull-to-refresh indicator.
	 */
	@Override
	public void showProgressMore(boolean bshow) {
	}

	/**
	 * Sets the adapter on the pull-to-refresh widget's inner ListView, which is the view the
	 * paging listener and onRefreshComplete act on.
	 */
	protected void setAdapter(ListAdapter adapter) {
		((PullToRefreshListView) mListView).getRefreshableView().setAdapter(adapter);
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.cysanix.adf.photopunch.samplegallery.download".equals(action)) {
				String url = intent.getStringExtra("com.cysanix.adf.photopunch.samplegallery.download.uri");
				// A missing or empty uri extra is ignored.
				if (url == null || url.equals("")) return;

				Uri uri = Uri.parse(url);
				// The file name is the URL's last path segment, e.g. ".../img/sea.jpg" gives
				// "sea.jpg"; getName drops any separators, and a null segment becomes the name
				// "null".
				String filename = new File(String.valueOf(uri.getLastPathSegment())).getName();
				String path = MediaScannerUtils.getInstance().getImagePath() + File.separator 
							+ filename;

				// The request code tags this download so the finished broadcast below can be
				// matched to this screen.
				AsyncImageDownloadTask task = new AsyncImageDownloadTask(SampleGalleryActivity.this, PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_SAMPLEGALLERY, false);
				task.execute(url, path);
			} else if ("com.cysanix.adf.photopunch.imagedownload.finished".equals(action)) {
				int requestCode = intent.getIntExtra("com.cysanix.adf.photopunch.scanner.requestcode", 0);
				// Finished broadcasts for other request codes, or with none (default 0), are
				// ignored.
				if (requestCode == PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_SAMPLEGALLERY) {
					String uristr = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
					if (uristr != null && !uristr.equals("")) {
						// The caller receives the saved path under the same extra key the finished
						// broadcast used.
						Intent i = new Intent();
						i.putExtra("com.cysanix.adf.photopunch.scanner.path", uristr);
						SampleGalleryActivity.this.setResult(RESULT_OK, i);
						SampleGalleryActivity.this.finish();
					}
				}
			}
		}
	};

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

	public View getHeaderView() {
		return mHeaderView;
	}

	public SampleGalleryAdapter getAdapter() {
		return mAdapter;
	}
	
	class AsyncGetCategoryTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected void onCancelled() {
			// Skips UI updates once the activity is finishing.
			if (!isFinishing()) {
				showProgress(false);
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				showProgress(false);
				if (result != null && result instanceof GetGalleryCategoryListResponse) {
					GetGalleryCategoryListResponse res = (GetGalleryCategoryListResponse) result;

					// May be set to null here, which makes getData and getMoreData fall back to
					// category id "0".
					mCategories = res.categories;
					
					if (mCategories != null && mCategories.size() != 0) {
						Categories[] items = new Categories[mCategories.size()];
						mCategories.toArray(items);
						SampleGallerySpinnerAdapter adapter = new SampleGallerySpinnerAdapter(
							SampleGalleryActivity.this, R.layout.samplegallery_spinner_item, items);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						mSpinner.setAdapter(adapter);
						mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// The first automatic selection is position 0, which equals the
								// starting index and so does not start a second load; reselecting
								// the current category is ignored as well.
								if (mCategories != null && mCategories.size() > position && mCurrentCategoryIndex != position) {
									mCurrentCategoryIndex = position;
									mLoader.asyncLoadData();
								}
							} 

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
					else {
						//err state
						mSpinner.setAdapter(null);
					}
					// The first page loads whether or not categories came back; with none it uses
					// category id "0".
					mLoader.asyncLoadData();
					
				}
				else {
					mLoader.asyncLoadData();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isFinishing()) {
				showProgress(true);
			}
		}

		@Override
		protected Object doInBackground(Void... params) {
			// Any failure is logged and yields null, so onPostExecute takes its else branch and
			// still loads the list without categories.
			ProtocolResponse res = null;
			try {
				res = PhotoPunchProtocolUtils.getInstance().sampleGalleryCategory(null);
			} catch (Exception e) {
				LogU.e(TAG, "sampleGalleryCategory failed (message:" + e.getMessage() + ")");
			}
			return res;
		}

	}
}
