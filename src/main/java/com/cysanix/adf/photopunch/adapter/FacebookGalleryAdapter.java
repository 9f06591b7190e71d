/*
 * Shows photos two per row: each list row binds a pair of consecutive entries, loading the last
 * element of each entry's images list into a thumbnail. Tapping a thumbnail broadcasts a download
 * request carrying the source of the first element of that list, sent through the application
 * context. Row views get a holder whose slots are located by reflection on the generated id class,
 * and each row is tracked weakly in the recycle list.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.photopunch.utils.ImageSize;
import com.cysanix.adf.photopunch.utils.sns.facebook.Data;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.utils.LogU;
import com.skplanet.pics.android.PicsImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class FacebookGalleryAdapter extends PhotoPunchBaseAdapter {
	protected static final String TAG = FacebookGalleryAdapter.class.getSimpleName();
	
	private static final int ONEPAGE_ITEMCOUNT = 2;
	
	static class ViewHolder {
		View[] layout = new View[ONEPAGE_ITEMCOUNT];
		PicsImageView[] imageView = new PicsImageView[ONEPAGE_ITEMCOUNT];
		View[] featured = new View[ONEPAGE_ITEMCOUNT];
	}
	
	public FacebookGalleryAdapter(Activity context) {
		super(context);
	}
	
	@Override
	public int getCount() {
		// Rounds up so an odd item count still gets a last row: 5 items give 5 / 2 = 2, plus 1 for
		// the remainder, so 3 rows.
		int count = super.getCount() / ONEPAGE_ITEMCOUNT;
		int remainder = super.getCount() % ONEPAGE_ITEMCOUNT;
		if ( 0 != remainder ) {
			count++;
		}
		return count;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if ( null == convertView ) {
			LogU.d(TAG, "convertview creation");
			convertView = mInflater.inflate(R.layout.main_my_pattern, null);
			
			viewHolder = new ViewHolder();

			try {

				// Resolves R.id.image1 and R.id.image2 by name, so the layout must define one id
				// per slot. If a lookup fails, the exception is printed and the holder stays
				// partly filled.
				for ( int i=0; i<ONEPAGE_ITEMCOUNT; i++ ) {
					Field imageOutterField = R.id.class.getField("image" + (i +1));
					int imageID = imageOutterField.getInt(null);
					
					View imageOutterView = convertView.findViewById(imageID);

					viewHolder.layout[i] = imageOutterView.findViewById(R.id.layout);
					viewHolder.imageView[i] = (PicsImageView) viewHolder.layout[i].findViewById(R.id.imageView);
					viewHolder.featured[i] = viewHolder.layout[i].findViewById(R.id.featured);
				}
				
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

			convertView.setTag(viewHolder);

			// add to recycle list
			mRecycleList.add(new WeakReference<View>(convertView));
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		

		// A row position maps to the first item of its pair: row 2 starts at item 4 and may also
		// show item 5. The post-increment leaves index pointing at the second item.
		int index = position * ONEPAGE_ITEMCOUNT;
		Data data = null;
		
		data = (Data) mDataList.get(index++);
		
		// set for the first
		viewHolder.imageView[0].setImageResource(R.color.white);
		viewHolder.imageView[0].setBackgroundColor(0x00FFFFFF);
		viewHolder.imageView[0].sendImageRequest(true, 
												data.images.get(data.images.size()-1).source, 
												null, 
												ImageUtils.SCALETYPE_CENTER_CROP, 
												ImageSize.getMyImageWidth(), 
												ImageSize.getMyImageHeight());

		viewHolder.layout[0].setTag(data);
		addOnClickListener(viewHolder.layout[0]);
		
		// set for the second.
		int datasize = 0;
		if ( null != mDataList ) {
			datasize = mDataList.size();
		}
		// The second slot is filled only when the pair has a second item. Otherwise its image is
		// cleared and it is made INVISIBLE rather than GONE, so it still takes its space in the
		// row.
		if ( index < datasize ) {
			data = (Data) mDataList.get(index++);
			viewHolder.imageView[1].setImageResource(R.color.white);
			viewHolder.imageView[1].setBackgroundColor(0x00FFFFFF);
			viewHolder.imageView[1].sendImageRequest(true,
													data.images.get(data.images.size()-1).source, 
													null, 
													ImageUtils.SCALETYPE_CENTER_CROP, 
													ImageSize.getMyImageWidth(),
													ImageSize.getMyImageHeight());
			
			viewHolder.layout[1].setTag(data);
			addOnClickListener(viewHolder.layout[1]);
			
			viewHolder.imageView[1].setVisibility(View.VISIBLE);
			viewHolder.layout[1].setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageView[1].setImageDrawable(null);
			viewHolder.imageView[1].setVisibility(View.INVISIBLE);
			viewHolder.layout[1].setVisibility(View.INVISIBLE);
			viewHolder.featured[1].setVisibility(View.GONE);
		}

		return convertView;
	}
	
	FacebookGalleryOnClickListener mClickListener = null;
	
	/**
	 * Creates one listener lazily and shares it across all slots. Because the listener reads the
	 * item from the tapped view's tag, each slot's tag must be set before it can be tapped.
	 */
	private void addOnClickListener(View view) {
		if ( null == mClickListener ) {
			mClickListener = new FacebookGalleryOnClickListener();
		}
		view.setOnClickListener(mClickListener);
	}

	static class FacebookGalleryOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Data data = (Data) v.getTag();
			Intent intent = new Intent("com.cysanix.adf.photopunch.facebook.download");
			intent.putExtra("com.cysanix.adf.photopunch.facebook.download.uri", data.images.get(0).source);
			AppUtils.getApplicationContext().sendBroadcast(intent);
		}
	}
}
