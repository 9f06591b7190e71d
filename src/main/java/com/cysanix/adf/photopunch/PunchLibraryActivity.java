/*
 * Shows the locally saved punch shots in a grid, lets the user tick and delete some, and hands a
 * tapped shot back to the caller. loadData asks an AsyncDataLoader to load; getData supplies the
 * list from MediaScannerUtils and contentChanged wraps it in a new PunchShotListAdapter. The edit
 * button switches the adapter into edit mode. The delete button removes the checked items in
 * DeleteLocalPunchAsyncTask, which reloads the list on success. A punchshot_select broadcast ends
 * the activity with RESULT_OK and the chosen shot.
 */
package com.cysanix.adf.photopunch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.cysanix.adf.photopunch.adapter.PunchShotCompositionData;
import com.cysanix.adf.photopunch.adapter.PunchShotData;
import com.cysanix.adf.photopunch.adapter.PunchShotListAdapter;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.widget.AsyncDataLoader;

import java.util.ArrayList;

public class PunchLibraryActivity extends PhotoPunchGridActivity implements View.OnClickListener {
	private View mBackButton;
	private View mEditButton;
	private View mDeleteButton;
	/**
	 * Kept across reloads because contentChanged builds each new adapter with the current mode.
	 */
	private boolean bEditMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.punchlibray_activity);
		mBackButton = findViewById(R.id.cancel_button);
		mEditButton = findViewById(R.id.edit_button);
		mDeleteButton = findViewById(R.id.delete_button);
		mBackButton.setOnClickListener(this);
		mEditButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		mProgressBar = findViewById(R.id.progressBar);
		mLoader = new AsyncDataLoader(this, this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cysanix.adf.photopunch.punchshot_select");
		filter.addAction("com.cysanix.adf.photopunch.imagedownload.finished");
		AppUtils.registerAppReceiver(this, mReceiver, filter);
		selectMyTab();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored unless this window has focus.
			if (hasWindowFocus() && "com.cysanix.adf.photopunch.punchshot_select".equals(action)) {
				String id = intent.getStringExtra("com.cysanix.photopunch.punchshot.id");
				Uri uri = Uri.parse(intent.getStringExtra("com.cysanix.photopunch.punchshot.data"));
				// Only the id and uri come from the broadcast; the other two fields are fixed at 0
				// and an empty string.
				PunchShotCompositionData data = new PunchShotCompositionData(0, id, uri, "");
				Intent intentData = new Intent();
				intentData.putExtra("com.cysanix.adf.photopunch.composition.data", data);
				PunchLibraryActivity.this.setResult(RESULT_OK, intentData);
				finish();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_button:
				finish();
				break;
			case R.id.edit_button:
				mDeleteButton.setVisibility(View.VISIBLE);
				mEditButton.setVisibility(View.GONE);
				setEditMode(true);
				break;
			case R.id.delete_button:
				// Deletion runs in the background, so the buttons and edit mode switch back
				// immediately, before the reload after deletion.
				deletePunch();
				mDeleteButton.setVisibility(View.GONE);
				mEditButton.setVisibility(View.VISIBLE);
				setEditMode(false);
				break;
		}
	}

	private void selectMyTab() {
		mEditButton.setVisibility(View.VISIBLE);
		mDeleteButton.setVisibility(View.GONE);
		bEditMode = false;
		loadData();
	}

	private void setEditMode(boolean editMode) {
		// The adapter is told only on a real change, but the field is always updated so the next
		// adapter built in contentChanged matches.
		if (editMode != bEditMode) {
			if (mCurrentAdapter != null)
				((PunchShotListAdapter) mCurrentAdapter).setEditMode(editMode);
		}
		bEditMode = editMode;
	}

	private void deletePunch() {
		ArrayList<PunchShotData> cuurentlist = mCurrentAdapter.getData();
		ArrayList<PunchShotData> deletelist = new ArrayList<PunchShotData>();
		for (PunchShotData data : cuurentlist) {
			if (data.checked)
				deletelist.add(data);
		}
		// With nothing checked no task starts and no progress is shown.
		if (deletelist.size() > 0)
			(new DeleteLocalPunchAsyncTask()).execute(deletelist);
	}

	public void loadData() {
		// Recreates the loader if it is missing, so loadData works even when mLoader has not been
		// set.
		if (mLoader == null)
			mLoader = new AsyncDataLoader(this, this);

		mLoader.asyncLoadData();
	}

	@Override
	public Object getData() throws ProtocolException {
		return MediaScannerUtils.getInstance().getPunchShotList();
	}

	@Override
	public Object getMoreData() throws ProtocolException {
		// No paging: the whole list comes from getData, and contentChanged sets hasMore to false.
		return null;
	}

	@Override
	public void contentChanged(Object content) {
		// A null result only hides the progress view and leaves the current adapter in place.
		if (content == null) {
			showProgress(false);
		} else {
			try {
				PunchShotListAdapter adapter = new PunchShotListAdapter(PunchLibraryActivity.this, bEditMode);
				ArrayList<PunchShotData> list = (ArrayList<PunchShotData>) content;
				adapter.setData(list);
				setAdapter(adapter);
				setHasMore(false);
			} catch (Exception e) {
				setHasMore(false);
			}
		}
	}

	@Override
	public void contentAppended(Object content) {
	}

	class DeleteLocalPunchAsyncTask extends AsyncTask<ArrayList<PunchShotData>, Void, Boolean> {

		@Override
		protected void onCancelled() {
			showProgress(false);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			showProgress(false);
			// Reloads only on success, so the grid then shows the list without the removed shots.
			if (result == true) {
				loadData();
			}
		}

		@Override
		protected void onPreExecute() {
			showProgress(true);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(ArrayList<PunchShotData>... params) {
			// params[0] is the list of checked shots passed to execute in deletePunch.
			return MediaScannerUtils.getInstance().removePunchShotList(params[0]);
		}
	}
}
