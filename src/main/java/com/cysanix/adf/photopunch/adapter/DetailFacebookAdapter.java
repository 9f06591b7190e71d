/*
 * Each new row is inflated from main_my_pattern, tagged with a fresh ViewHolder and tracked in
 * mRecycleList by weak reference. Recycled rows are returned as they are, with no data bound from
 * mDataList.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.utils.LogU;
import com.skplanet.pics.android.PicsImageView;

import java.lang.ref.WeakReference;

public class DetailFacebookAdapter extends PhotoPunchBaseAdapter {
	protected static final String TAG = DetailFacebookAdapter.class.getSimpleName();

	public DetailFacebookAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			
			LogU.d(TAG, "convertview creation");
			
			convertView = mInflater.inflate(R.layout.main_my_pattern, null);

			DetailFacebookAdapter.ViewHolder holder = new DetailFacebookAdapter.ViewHolder();

			convertView.setTag(holder);

			mRecycleList.add(new WeakReference(convertView));
		}

		return convertView;
	}

	static class ViewHolder {
		/**
		 * Every array has two slots, and they are still empty when getView attaches the holder.
		 */
		public View[] layout = new View[2];
		public PicsImageView[] imageView = new PicsImageView[2];
		public View[] featured = new View[2];
	}

}
