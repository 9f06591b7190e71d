/*
 * Shows PunchShotData items as square grid cells loaded from local images, each with a check
 * control that appears only in edit mode. Every created cell is tracked in mRecycleList through a
 * WeakReference, so setEditMode can reach cells already on screen. In edit mode a tap toggles the
 * item's checked flag. Otherwise a tap broadcasts the item's id, data and mode value.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.skplanet.pics.android.PicsImageView;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class PunchShotListAdapter extends GridAdapter {

	private boolean bEditMode;
	/**
	 * Sent as the mode extra of the selection broadcast.
	 */
	private int mStatus;

	public PunchShotListAdapter(Activity context, boolean editmode) {
		super(context, 3);
		this.bEditMode = editmode;
	}

	static class ViewHolder {
		PicsImageView imageView;
		View imageControl;
		PunchShotData data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		if (v == null) {
			v = mInflater.inflate(R.layout.punchshotview_item, null, false);

			holder = new ViewHolder();
			holder.imageView = (PicsImageView) v.findViewById(R.id.imageView);
			holder.imageControl = v.findViewById(R.id.imageControl);


			v.setPadding(8, 3, 8, 3);
			v.setLayoutParams(new AbsListView.LayoutParams(getCellSize(), getCellSize()));
			v.setOnClickListener(mClickListener);
			v.setTag(holder);
			v.setClickable(true);

			// Weak references let cells be collected with the list while setEditMode can still
			// update the ones alive.
			mRecycleList.add(new WeakReference<View>(v));
		} else {
			holder = (ViewHolder) v.getTag();
		}

		PunchShotData data = (PunchShotData) getItem(position);

		// Kept current on each bind so the click listener acts on the item now shown in a reused
		// cell.
		holder.data = data;

		if (!bEditMode) {
			holder.imageControl.setVisibility(View.GONE);
		} else {

			holder.imageControl.setVisibility(View.VISIBLE);
			if (data.checked) {
				holder.imageControl.setSelected(true);
			} else {
				holder.imageControl.setSelected(false);
			}
		}

		// Blanks the cell before the local load so a reused cell does not briefly show its
		// previous image.
		holder.imageView.setImageResource( R.color.white );
		holder.imageView.sendLocalImageRequest(true, data.data, null, ImageUtils.SCALETYPE_CENTER_INSIDE, getCellSize(), getCellSize());
		holder.imageView.setBackgroundColor(0xFFFFFFFF);

		return v;
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			PunchShotData data = viewHolder.data;

			if (data != null) {

				if (bEditMode) {
					// The flag is toggled on the item itself, so getView restores the same
					// selected state if the cell is rebound later.
					data.checked = !data.checked;
					v.setSelected(data.checked);
				} else {
					Intent selectIntent = new Intent("com.cysanix.adf.photopunch.punchshot_select");
					// The id goes out as a decimal string; for example, 42 becomes "42".
					selectIntent.putExtra("com.cysanix.photopunch.punchshot.id", data.id + "");
					selectIntent.putExtra("com.cysanix.photopunch.punchshot.data", data.data);
					selectIntent.putExtra("com.cysanix.photopunch.punchshot.mode", mStatus);
					AppUtils.getApplicationContext().sendBroadcast(selectIntent);
				}
			}
		}
	};

	public void setEditMode(boolean b) {
		bEditMode = b;
		int visibility = View.VISIBLE;

		// Leaving edit mode unchecks every item, so checks do not carry over into the next edit
		// session.
		if (b == false && mDataList != null) {
			visibility = View.GONE;
			for (Iterator<PunchShotData> i = mDataList.iterator(); i.hasNext();) {
				PunchShotData data = i.next();
				data.checked = false;
			}
		}
		// Live cells are updated directly because getView only applies edit visibility when a cell
		// is next bound; cells already collected are skipped.
		if (mDataList != null && isRecycled() == false) {

			for (Iterator<WeakReference<View>> i = mRecycleList.iterator(); i.hasNext();) {
				WeakReference<View> v = i.next();
				View view = v.get();
				if (view != null) {
					ViewHolder holder = (ViewHolder) view.getTag();
					holder.imageControl.setVisibility(visibility);
				}
			}
		}
	}
}
