/*
 * Builds the list of export targets shown as a grid of buttons, choosing which targets appear from
 * the caller's flag and from which apps are installed. Each cell is tagged with its ExportItem,
 * and a tap sends a broadcast whose action is that item's ID, unless the item is already marked
 * complete. setComplete later finds live cells through the weakly held recycle list and toggles
 * their completion mark, so it only reaches cells that have been created and not yet collected.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.photopunch.utils.ImageSize;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.skplanet.pics.android.PicsImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExportAdapter extends GridAdapter {

	/**
	 * One grid entry: the broadcast action sent on tap, the drawable shown, and whether that
	 * export has finished. isComplete starts false and is changed only through setComplete.
	 */
	public static class ExportItem {
		public String mBroadcastID;
		public int mResID;
		public boolean isComplete;
		
		public ExportItem(String id, int resID) {
			mBroadcastID = id;
			mResID = resID;
			isComplete = false;
		}
	}
	
	public ExportAdapter(Activity activity, int flag) {
		super(activity, 2);
		setData(makeExportList(flag));
	}

	/**
	 * The returned list order is the on-screen order: phone album first, then the conditional
	 * targets, then email and the generic share entry, with copy-URL last and only for the detail
	 * flag.
	 */
	private ArrayList<ExportItem> makeExportList(int flag) {
		ArrayList<ExportItem> list = new ArrayList<ExportAdapter.ExportItem>();

		boolean lineInstalled = false;
		boolean facebookInstalled = false;
		boolean kakaotalkInstalled = false;
		boolean tictocInstalled = false;
		// Scans every installed package once and records which of four known package names are
		// present; the conditions below read only these flags.
		List<PackageInfo> appList = mContext.getPackageManager().getInstalledPackages(0);
        for(int i=0; i<appList.size(); i++) {
        	PackageInfo info = appList.get(i);
        	String name = info.packageName;
        	if ( name.equals("jp.naver.line.android")) {
        		lineInstalled = true;
        	} else if ( name.equals("com.facebook.katana")) {
        		facebookInstalled = true;
        	} else if ( name.equals("com.kakao.talk")) {
        		kakaotalkInstalled = true;
        	} else if ( name.equals("kr.co.tictocplus")) {
        		tictocInstalled = true;
        	}
        }

		ExportItem item = null;
		// save to my phone album
		item = new ExportItem("com.skplanet.adf.photopunch.export.save_my_phone_album", R.drawable.export_myphonealbum);
		list.add(item);
		// upload photo punch server
		if ( PhotoPunchConstants.EXPORT_FROM_IMAGE_COMPOSITION_ACTIVITY == flag) {
			item = new ExportItem("com.skplanet.adf.photopunch.export.send_phopunch_server", R.drawable.export_photopunch);
			list.add(item);
		}
		// transmission to facebook
		if ( true == facebookInstalled || PhotoPunchConstants.EXPORT_FROM_DETAIL_ACTIVITY == flag ) {
			item = new ExportItem("com.skplanet.adf.photopunch.export.send_facebook", R.drawable.export_facebook);
			list.add(item);
		}
		// transmission to tictoc plus
		if ( true == tictocInstalled ) {
			item = new ExportItem("com.skplanet.adf.photopunch.export.send_tictoc", R.drawable.export_tictoc);
			list.add(item);
		}
		// transmission to kakao talk
		if ( true == kakaotalkInstalled ) {
			item = new ExportItem("com.skplanet.adf.photopunch.export.send_kakakotalk", R.drawable.export_kakaotalk);
			list.add(item);
		}
		// transmission to line
		if ( true == lineInstalled ) {
			item = new ExportItem("com.skplanet.adf.photopunch.export.send_line", R.drawable.export_line);
			list.add(item);
		}
		// transmission to email
		item = new ExportItem("com.skplanet.adf.photopunch.export.send_email", R.drawable.export_email);
		list.add(item);

		// export to etc SNS
		item = new ExportItem("com.skplanet.adf.photopunch.export.send_etc", R.drawable.export_other);
		list.add(item);
		
		// allow to copy link url
		if ( PhotoPunchConstants.EXPORT_FROM_DETAIL_ACTIVITY == flag) {
			item = new ExportItem("com.skplanet.adf.photopunch.export.copy_url", R.drawable.export_copyurl);
			list.add(item);
		}
		
		return list;
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// A missing tag or a tag of another type is ignored. A completed item sends nothing,
			// so a finished export cannot be triggered again from its cell.
			Object tag = view.getTag();
			if ( null != tag &&
				 tag instanceof ExportItem ) {
				ExportItem item = (ExportItem) tag;
				if ( ! item.isComplete ) {
					Intent intent = new Intent(item.mBroadcastID);
					mContext.sendBroadcast(intent);
				}
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new cell gets a full-width, fixed-height layout and the shared click listener once;
		// recycled cells keep both. Registering it in the recycle list is what lets setComplete
		// reach it later.
		if ( null == convertView ) {
			convertView = mInflater.inflate(R.layout.export_item, null, false);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
													AbsListView.LayoutParams.FILL_PARENT,
													ImageSize.getExportButtonHeight());
			convertView.setLayoutParams(params);
			convertView.setOnClickListener(mClickListener);

			// add to recycle list
			mRecycleList.add(new WeakReference<View>(convertView));
		}
		
		ExportItem exportItem = (ExportItem) getItem(position);
		
		PicsImageView imageView = (PicsImageView) convertView.findViewById(R.id.imageView);
		imageView.setImageResource(exportItem.mResID);

		// Both branches set visibility because a recycled cell may still carry the mark from the
		// item it showed before.
		if ( exportItem.isComplete ) {
			ImageView completeView = (ImageView) convertView.findViewById(R.id.completeView);
			completeView.setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.completeView).setVisibility(View.GONE);
		}

		// The tag is replaced on every bind, so the click listener and setComplete always see the
		// item the cell shows now.
		convertView.setTag(exportItem);
		return convertView;
	}
	
	public void setComplete(String broadcastID) {
		setComplete(broadcastID, true);
	}
	
	/**
	 * Matches the broadcast ID against the item tagged on each live cell, then updates both the
	 * item's flag and its mark. Cells already collected are skipped, and an item that no live cell
	 * shows keeps its old flag.
	 */
	public void setComplete(String broadcastID, boolean eventFlag) {
		for ( WeakReference<View> vv : mRecycleList ) {
			View v = vv.get();
			if ( null != v ) {
				ExportItem item = (ExportItem)v.getTag();
				if ( broadcastID.equals(item.mBroadcastID) ) {
					item.isComplete = eventFlag;
					View compleateView = v.findViewById(R.id.completeView);
					compleateView.setVisibility(eventFlag ? View.VISIBLE : View.GONE);
				}
			}
			
		}
	}
}
