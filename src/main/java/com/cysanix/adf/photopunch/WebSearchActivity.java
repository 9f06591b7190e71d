/*
 * Builds an image web-search screen whose header, with a text field and search button, sits above
 * a pull-to-refresh list. A search drops any current adapter and asks the GoogleImageSearch
 * singleton for results from offset 0. responseGoogleImage then builds a WebSearchAdapter or
 * appends to the existing one. The list's mode gates paging: it stays DISABLED until a response
 * with results switches it to MANUAL_REFRESH_ONLY, and only then does reaching the last row
 * request the next page. A broadcast receiver starts a download when asked to fetch an image; once
 * that download finishes, it returns the saved path as the activity result and closes the screen.
 */
package com.cysanix.adf.photopunch;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cysanix.adf.photopunch.adapter.WebSearchAdapter;
import com.cysanix.adf.photopunch.googleimage.GoogleResponse;
import com.cysanix.adf.photopunch.utils.AsyncImageDownloadTask;
import com.cysanix.adf.photopunch.utils.GoogleImageSearch;
import com.cysanix.adf.photopunch.utils.GoogleImageSearch.GoogleImageSearchCallback;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.RecycleUtils;
import com.cysanix.adf.photopunch.view.PhotoPunchPopup;
import com.cysanix.adf.utils.AlertManager;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.widget.ADFProgressInterface;
import com.cysanix.adf.widget.AsyncDataInterface;
import com.cysanix.adf.widget.AsyncDataLoader;

/**
 * Screen for searching images on the web through Google image search. The user enters a search term (or the default
 * search hint is used) and hits the search button; the list is cleared and the query is sent to Google. Once the
 * response is returned, it is placed into an adapter for the list display. More results are loaded when the last
 * item becomes visible.
 * 
 */
public class WebSearchActivity extends ListActivity implements AsyncDataInterface, ADFProgressInterface, GoogleImageSearchCallback {

	private final static String TAG = WebSearchActivity.class.getSimpleName();

	/**
	 * Search input inside the header; its text, or the search hint when the text is empty, becomes
	 * mQuery.
	 */
	private EditText mACText;
	private View mHeaderView;

	protected View mProgressBar = null;
	/**
	 * Its mode doubles as the paging switch: DISABLED means no further pages are requested.
	 */
	protected PullToRefreshAdapterViewBase mListView = null;
	protected AsyncDataLoader mLoader = null;

	private WebSearchAdapter mAdapter = null;

	int mListOffset = 0;
	/**
	 * Last query sent; the last-item listener reuses it for follow-up pages.
	 */
	private String mQuery;
	private View mSearchButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.samplegallery_activity);

		mLoader = new AsyncDataLoader(this, this);

		mListView = (PullToRefreshAdapterViewBase) findViewById(R.id.listview);

		mListView.setShowIndicator(false);
		// Paging starts off and is turned on only after a response with results arrives.
		mListView.setMode(Mode.DISABLED);
		// Load the next page of results when the end of the list is reached.
		mListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// When the mode is DISABLED, nothing has loaded yet, or the last response was
				// empty or failed, so reaching the end does nothing.
				if (mListView.getMode() != Mode.DISABLED) {
					mListView.setRefreshing();
					AnalyticsUtils.getInstance().trackPage("websearch");
					// Without an adapter there is no offset to continue from, so the spinner is
					// just stopped. Otherwise the next page starts at mAdapter.getDataCount(),
					// e.g. offset 8 if eight results are held.
					if (mAdapter == null) {
						mListView.onRefreshComplete();
					} else
						GoogleImageSearch.getInstance().query(mQuery, 1, mAdapter.getDataCount(), WebSearchActivity.this, WebSearchActivity.this);
				}
			}
		});

		((ListView) mListView.getRefreshableView()).setSelector(new PaintDrawable(0));
		mListView.getRefreshableView().setFadingEdgeLength(0);
		mProgressBar = findViewById(R.id.progressBar);
		mListView.setShowViewWhileRefreshing(false);
		mListView.setPullToRefreshOverScrollEnabled(false);

		// The header is inflated without a parent and added to the list before any adapter is set
		// below, the order list views require for header views.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.websearch_header, null);
		mSearchButton = mHeaderView.findViewById(R.id.searchButton);
		mSearchButton.setOnClickListener(mClickListener);
		mACText = (EditText) mHeaderView.findViewById(R.id.actext);

		// A null or empty configured hint keeps the layout's own hint.
		String searchhint = PhotoPunchConstants.getSearchHint();
		if (searchhint != null && !searchhint.equals(""))
			mACText.setHint(searchhint);

		getListView().addHeaderView(mHeaderView);

		findViewById(R.id.cancelButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHeaderView.findViewById(R.id.inputCancelButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mACText.setText("");
			}
		});
		mACText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME actions arrive with a null event, while a hardware Enter key sends both down
				// and up. Accepting only null or ACTION_DOWN gives one search per press, and
				// returning false leaves default handling in place.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					String query = v.getText().toString();
					if (query == null || query.equals(""))
						query = PhotoPunchConstants.getSearchHint();
					mQuery = query;
					search(query);
				}
				return false;
			}
		});

		ImageView titleView = (ImageView) findViewById(R.id.titleView);
		titleView.setBackgroundResource(R.drawable.websearch_title_logo);

		// Subscribe receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cysanix.adf.photopunch.websearch.download");
		intentFilter.addAction("com.cysanix.adf.photopunch.imagedownload.finished");
		AppUtils.registerAppReceiver(this, mReceiver, intentFilter);

		// This empty placeholder adapter is not stored in mAdapter, so paging stays unavailable
		// until the first real response.
		setAdapter(new WebSearchAdapter(this));
		mACText.setFocusable(true);
		mACText.setSelected(true);
		mListView.setMode(Mode.DISABLED);

	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// A non-empty URI is saved under a freshly generated .jpg file name; the download is
			// tagged with the web-search request code so its completion can be recognised.
			if ("com.cysanix.adf.photopunch.websearch.download".equals(action)) {
				String uristr = intent.getStringExtra("com.cysanix.adf.photopunch.websearch.download.uri");

				if (uristr != null && !uristr.equals("")) {
					String path = MediaScannerUtils.getInstance().generateDownloadImageFileName("jpg");
					AsyncImageDownloadTask task = new AsyncImageDownloadTask(WebSearchActivity.this, PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_WEBSEARCH, false);
					task.execute(uristr, path);
				}
			} else if ("com.cysanix.adf.photopunch.imagedownload.finished".equals(action)) {
				// Falls back to 0 when the extra is missing, so only downloads tagged with the
				// web-search code pass the check below.
				int requestcode = intent.getIntExtra("com.cysanix.adf.photopunch.scanner.requestcode", 0);

				if (requestcode == PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_WEBSEARCH) {
					String uristr = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
					if (uristr != null && !uristr.equals("")) {
						// The result intent carries the downloaded path under the same key it
						// arrived with, and the screen then closes.
						Intent i = new Intent();
						i.putExtra("com.cysanix.adf.photopunch.scanner.path", uristr);
						WebSearchActivity.this.setResult(RESULT_OK, i);
						WebSearchActivity.this.finish();
					}
				}
			}

		}
	};

	/**
	 * Handles only the search button; empty input falls back to the search hint, as in the editor
	 * action handler.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mSearchButton) {
				mQuery = mACText.getText().toString();

				showProgress(true);
				if (mQuery == null || mQuery.equals(""))
					mQuery = PhotoPunchConstants.getSearchHint();
				search(mQuery);
			}
		}

	};

	@Override
	protected void onDestroy() {
		LogU.d(TAG, "onDestroy");
		// The receiver is removed before the adapter and view tree are recycled, so no broadcast
		// reaches a torn-down screen.
		unregisterReceiver(mReceiver);
		if (mAdapter != null) {
			mAdapter.recycle();
			mAdapter = null;
		}
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}

	@Override
	public Object getData() throws ProtocolException {
		return null;
	}

	@Override
	public Object getMoreData() throws ProtocolException {
		return null;
	}

	@Override
	public void contentChanged(Object content) {
		if (isFinishing())
			return;
	}

	@Override
	public void contentAppended(Object content) {
		if (content == null)
			return;

		if (isFinishing())
			return;

	}

	@Override
	public void showProgress(boolean bshow) {
		if (bshow) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void showProgressMore(boolean bshow) {

	}

	/**
	 * Casts mListView to PullToRefreshListView, so the layout's listview must be that type or a
	 * ClassCastException is thrown.
	 */
	protected void setAdapter(ListAdapter adapter) {
		((PullToRefreshListView) mListView).getRefreshableView().setAdapter(adapter);
	}

	/**
	 * Hides the empty-result view and the keyboard, then discards the old adapter so the next
	 * response builds a new one instead of appending.
	 */
	private void search(String query) {
		findViewById(R.id.empty_search).setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mACText.getWindowToken(), 0);
		if (mAdapter != null) {
			mAdapter.recycle();
			mListView.setAdapter(null);
			mAdapter = null;
		}
		// Offset 0 starts from the first result; the answer returns through responseGoogleImage or
		// errorGoogleImage.
		GoogleImageSearch.getInstance().query(query, 1, 0, this, this);
	}

	@Override
	public void responseGoogleImage(GoogleResponse response) {
		if (response == null) {
			LogU.e(TAG, "Response is null");
			PhotoPunchPopup.createOKPopup(R.string.notice_title, R.array.networkerror_message_array, null).show(this);
			mListView.onRefreshComplete();
			mListView.setMode(Mode.DISABLED);
			return;
		}

		if (response.responseData == null) {
			mListView.onRefreshComplete();
			mListView.setMode(Mode.DISABLED);
		} else {

			if (mAdapter == null) {
				mAdapter = new WebSearchAdapter(this);
				mAdapter.setData(response.responseData.results);
				setAdapter(mAdapter);
				if (response.responseData.results == null || response.responseData.results.size() == 0) {
					mListView.onRefreshComplete();
					findViewById(R.id.empty_search).setVisibility(View.VISIBLE);
					mListView.setMode(Mode.DISABLED);
					return;
				}
			} else {
				mAdapter.appendData(response.responseData.results);
			}

			mListView.setMode(Mode.MANUAL_REFRESH_ONLY);
			mListView.onRefreshComplete();
			// Relayout lets the list measure the rows just added.
			mListView.getRefreshableView().requestLayout();
		}
	}

	@Override
	public void errorGoogleImage() {
		// The toast is posted through runOnUiThread, so this callback can be invoked from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertManager.getInstance().showToast(R.string.networkerror_message, Toast.LENGTH_SHORT);
			}
		});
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

	public View getHeaderView() {
		return mHeaderView;
	}

	/**
	 * Returns null before the first response and right after each new search.
	 */
	public WebSearchAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
