/*
 * Shows the notification list for the user id passed in the "userid" extra, using the paged loader
 * and list view from PhotoPunchBaseActivity. Each resume starts a fresh load; getData fetches from
 * offset 0, and getMoreData fetches from the number of items the current adapter holds.
 * contentChanged builds a new adapter, while contentAppended adds a page or rebuilds when the
 * adapter is gone. Both toggle the empty view and, when items arrive, mark them done on the server
 * in the background starting from the first item's id.
 */
package com.cysanix.adf.photopunch;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.cysanix.adf.photopunch.adapter.NotificationAdapter;
import com.cysanix.adf.photopunch.protocol.GetNotificationsResponse;
import com.cysanix.adf.photopunch.protocol.item.Notifications;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.photopunch.utils.RecycleUtils;
import com.cysanix.adf.photopunch.view.PhotoPunchPopup;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.http.ProtocolException;

import java.util.ArrayList;

public class NotiActivity extends PhotoPunchBaseActivity {
	private static final String TAG = NotiActivity.class.getSimpleName();
	
	private String mTargetId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Null when the extra is absent; the value is passed unchanged to every getNotifications
		// call.
		mTargetId = getIntent().getStringExtra("userid");
		
		super.onCreate(R.layout.noti_activity, savedInstanceState);
		findViewById(R.id.backbutton).setOnClickListener(mButtonListener);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list whenever the screen comes back to the
		// front.
		mLoader.asyncLoadData();
	}
	
	@Override
	protected void onDestroy() {
		// Recycles the view tree's resources before the base class tears the activity down.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}
	
	/**
	 * Item clicks are deliberately ignored on this screen.
	 */
	@Override
	protected void onItemClicked(int position) {
	}
	
	private View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbutton:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public Object getData() throws ProtocolException {
		// A page view is tracked each time the first page is fetched.
		AnalyticsUtils.getInstance().trackPage("noti");
		return PhotoPunchProtocolUtils.getInstance().getNotifications(0,mTargetId);
	}

	@Override
	public Object getMoreData() throws ProtocolException {
		// The offset is the count of items already loaded, e.g. 20 loaded gives offset 20; a
		// missing or recycled adapter restarts from 0.
		int count = 0;
		if (mCurrentAdapter != null && !mCurrentAdapter.isRecycled()) {
			count = mCurrentAdapter.getDataCount();
		}
		return PhotoPunchProtocolUtils.getInstance().getNotifications(count,mTargetId);
	}

	@Override
	public void contentChanged(Object content) {
		if (content != null) {
			// On error an empty adapter replaces the list; the empty_my view is left as it was.
			if (content instanceof ProtocolException) {
				// needs to show 'no items'
				NotificationAdapter myAdapter = new NotificationAdapter(NotiActivity.this);
				setAdapter(myAdapter);
			} else if (content instanceof GetNotificationsResponse) {
				NotificationAdapter myAdapter = new NotificationAdapter(NotiActivity.this);
				GetNotificationsResponse res = (GetNotificationsResponse) content;
				ArrayList<Notifications> list = res.notifications;
				myAdapter.setData(list);
				setAdapter(myAdapter);
				setHasMore(res.hasMore);
				// Only a non-empty page hides the empty view and sends the first item's id to be
				// marked done.
				if(list != null && list.size() != 0){
					findViewById(R.id.empty_my).setVisibility(View.GONE);
					resetNewNoti(list.get(0).id);
				}else{
					findViewById(R.id.empty_my).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void contentAppended(Object content) {
		// The pull-to-refresh state is cleared first, even when the result is null or the activity
		// is finishing.
		mListView.onRefreshComplete();
		if (content != null && !isFinishing()) {
			// Load errors are logged and shown in a network-error popup; the list is left as it
			// was.
			if (content instanceof ProtocolException) {
				LogU.e(TAG,
						"ProtocolException occured!! (message:"
								+ ((ProtocolException) content).getMessage()
								+ ")");
				PhotoPunchPopup.createOKPopup(
						R.string.notice_title,
						R.array.networkerror_message_array, null).show(this);
			} else if (content instanceof GetNotificationsResponse) {
				// With no usable adapter the page is shown as a fresh list, handled the same way
				// as contentChanged.
				if (mCurrentAdapter == null || mCurrentAdapter.isRecycled()) {
					NotificationAdapter myAdapter = new NotificationAdapter(
							NotiActivity.this);
					ArrayList<Notifications> list = ((GetNotificationsResponse) content).notifications;
					myAdapter.setData(list);
					setAdapter(myAdapter);
					if(list != null && list.size() != 0){
						findViewById(R.id.empty_my).setVisibility(View.GONE);
						resetNewNoti(list.get(0).id);
					}else{
						findViewById(R.id.empty_my).setVisibility(View.VISIBLE);
					}
				} else {
					// Otherwise the page is appended to the existing adapter and a relayout is
					// requested.
					mCurrentAdapter
							.appendData(((GetNotificationsResponse) content).notifications);
					mListView.requestLayout();
				}
				// hasMore comes from the latest page, so it decides whether further loads are
				// offered.
				setHasMore(((GetNotificationsResponse) content).hasMore);
			}
		}
	}
	
	private void resetNewNoti(int idx){
		AsyncResetNewNoti task = new AsyncResetNewNoti();
		task.execute(idx);
	}
	
	class AsyncResetNewNoti extends AsyncTask<Integer, Void, Void>{

		@Override
		protected void onPreExecute() {
			// Progress stays visible until onPostExecute runs, whether the update succeeded or
			// failed.
			showProgress(true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... arg0) {
			int index = arg0[0];
			try {
				// The id is sent together with the logged-in user's id, not mTargetId.
				PhotoPunchProtocolUtils.getInstance().updateNotiDone(index, LoginManager.getInstance().userid);
			} catch (ProtocolException e) {
				// A failed update is only printed; the list itself is not affected.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showProgress(false);
		}
		
	}

	@Override
	public void showProgressMore(boolean bshow) {
		
	}
}
