/*
 * Shows Backgrounds items two to a row: the row count is the item count halved and rounded up, and
 * row p binds items 2p and 2p+1. Each row's two slots are found once through reflection on R.id
 * names and cached in a ViewHolder. The second slot is hidden when the last row has only one item.
 * Tapping a slot reads the Backgrounds stored in its tag, builds a sized image URL from it and
 * broadcasts a download request carrying that URL.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.photopunch.protocol.item.Backgrounds;
import com.cysanix.adf.photopunch.utils.ImageSize;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.LogU;
import com.skplanet.pics.URLFactory;
import com.skplanet.pics.android.PicsImageView;
import com.skplanet.pics.exception.PicsException;
import com.skplanet.pics.exception.UnsupportedFileFormatException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class SampleGalleryAdapter extends PhotoPunchBaseAdapter {
	/**
	 * Items per row; the ViewHolder arrays and the reflected slot names both depend on it.
	 */
	private static final int ONEPAGE_ITEMCOUNT = 2;

	protected static final String TAG = SampleGalleryAdapter.class.getSimpleName();

	public SampleGalleryAdapter(Activity context) {
		super(context);

	}

	/**
	 * One listener instance, created lazily by addOnClickListener and shared by all slots.
	 */
	SampleGalleryOnClickListener mClickListener = null;

	@Override
	public int getCount() {
		// Rounds up; for example, 5 items give 5 / 2 = 2 with remainder 1, so 3 rows.
		int count = super.getCount() / ONEPAGE_ITEMCOUNT;
		int remainder = super.getCount() % ONEPAGE_ITEMCOUNT;
		if (remainder != 0) {
			count += 1;
		}
		return count;
	}

	static class ViewHolder {

		View[] layout = new View[ONEPAGE_ITEMCOUNT];
		PicsImageView[] imageView = new PicsImageView[ONEPAGE_ITEMCOUNT];
		View[] featured = new View[ONEPAGE_ITEMCOUNT];

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			LogU.d(TAG, "convertview creation");
			v = mInflater.inflate(R.layout.main_my_pattern, null);
			holder = new ViewHolder();

			// item slots are looked up by resource name: image1, image2, ...
			try {
				for (int i = 0; i < ONEPAGE_ITEMCOUNT; i++) {
					Class id = R.id.class;
					Field field;
					String fieldName = "image" + (i + 1);

					field = id.getField(fieldName);
					// Static resource fields are read with a null instance.
					int fieldId = field.getInt(null);
					View myView;
					myView = v.findViewById(fieldId);
					holder.layout[i] = myView.findViewById(R.id.layout);
					holder.imageView[i] = (PicsImageView) holder.layout[i].findViewById(R.id.imageView);
					holder.featured[i] = holder.layout[i].findViewById(R.id.featured);
				}
			} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
			}

			v.setTag(holder);
			// Tracked weakly so the base adapter's recycle pass can release this row's images.
			mRecycleList.add(new WeakReference<View>(v));

		}

		else {
			holder = (ViewHolder) v.getTag();
		}

		// For any position below getCount, 2p is below the item count, so the first slot always
		// has an item; with 5 items, row 2 reads index 4.
		Backgrounds background = (Backgrounds) mDataList.get(position * ONEPAGE_ITEMCOUNT);

		try {
			// Reset to white on a transparent background before the request so a reused row does
			// not show the old image while loading.
			holder.imageView[0].setImageResource( R.color.white );
			holder.imageView[0].setBackgroundColor(0x00FFFFFF);
			holder.imageView[0].sendImageRequest(true, background.image, null, ImageSize.getMyImageWidth(),
					ImageSize.getMyImageHeight(), "fit");
		} catch (PicsException e) {
			e.printStackTrace();
		}
		// The tag carries the item to SampleGalleryOnClickListener, which casts it back to
		// Backgrounds.
		holder.layout[0].setTag(background);
		addOnClickListener(holder.layout[0]);

		// Only the value 1 shows the featured marker; any other value hides it.
		if (background.featured == 1) {
		holder.featured[0].setVisibility(View.VISIBLE);
		} else {
			holder.featured[0].setVisibility(View.GONE);
		}

		int datacount = 0;
		if (this.mDataList != null)
			datacount = this.mDataList.size();

		// The second item exists only if 2p+1 is within the list; with 5 items, row 2 checks index
		// 5 against 5 and hides the slot.
		if ((position * ONEPAGE_ITEMCOUNT) + 1 < datacount) {
			background = (Backgrounds) mDataList.get((position * ONEPAGE_ITEMCOUNT) + 1);

			try {
				holder.imageView[1].setImageResource( R.color.white );
				holder.imageView[1].setBackgroundColor(0x00FFFFFF);
				holder.imageView[1].sendImageRequest(true, background.image, null, ImageSize.getMyImageWidth(),
						ImageSize.getMyImageHeight(), "fit");
			} catch (PicsException e) {
				e.printStackTrace();
			}
			holder.layout[1].setTag(background);
			addOnClickListener(holder.layout[1]);

			// Restores visibility that may have been cleared when this row last showed a single
			// item.
			holder.imageView[1].setVisibility(View.VISIBLE);

			if (background.featured == 1) {
				holder.featured[1].setVisibility(View.VISIBLE);
			} else {
				holder.featured[1].setVisibility(View.GONE);
			}

			holder.layout[1].setVisibility(View.VISIBLE);
		} else {
			holder.imageView[1].setImageResource( R.color.white );
			holder.imageView[1].setBackgroundColor(0x00FFFFFF);
			holder.imageView[1].setVisibility(View.INVISIBLE);
			// INVISIBLE rather than GONE keeps the empty slot's space in the row layout.
			holder.layout[1].setVisibility(View.INVISIBLE);
			holder.featured[1].setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * As a static nested class, the listener holds no reference to the adapter and takes
	 * everything it needs from the clicked view.
	 */
	static class SampleGalleryOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Backgrounds background = (Backgrounds) v.getTag();

			Intent downloadIntent = new Intent("com.cysanix.adf.photopunch.samplegallery.download");
			try {
				// The URL is built from the id extracted from the item's image string, the same
				// width, height and "fit" mode used for display, the quality PicsImageView reports
				// for this context, and the image's file format.
				String sampleSocialImageUri = URLFactory.getImageURLString(PicsImageView.extractID(background.image),
						ImageSize.getMyImageWidth(), ImageSize.getMyImageHeight(), "fit", PicsImageView
								.getImageQuality(v.getContext()), PicsImageView.getFileFormat(background.image));

				downloadIntent.putExtra("com.cysanix.adf.photopunch.samplegallery.download.uri", sampleSocialImageUri);

				AppUtils.getApplicationContext().sendBroadcast(downloadIntent);
			} catch (UnsupportedFileFormatException e) {
				e.printStackTrace();
			} catch (PicsException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the shared listener on first use and attaches it to the given slot.
	 */
	private void addOnClickListener(View v) {
		if (mClickListener == null) {
			mClickListener = new SampleGalleryOnClickListener();
		}
		v.setOnClickListener(mClickListener);
	}
}
