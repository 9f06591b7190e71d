/*
 * Adapter for sticker items. Stickers whose image is an android_asset URL load from local assets
 * through a "T/" path; all others load over the network at the board-sticker size. A new-icon
 * marker stays visible unless the sticker's n field is 0. Tapping a sticker broadcasts a
 * sticker_select intent carrying its URL.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.photopunch.protocol.item.Stickers;
import com.cysanix.adf.photopunch.utils.ImageSize;
import com.cysanix.adf.photopunch.utils.PhotoPunchAppUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.skplanet.pics.android.PicsImageView;
import com.skplanet.pics.exception.PicsException;

import java.lang.ref.WeakReference;

public class BoardStickerAdapter extends PhotoPunchBaseAdapter implements View.OnClickListener {

	public BoardStickerAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.boardsticker_item, null);
			// The adapter itself handles clicks and reads the sticker from the row's tag.
			convertView.setOnClickListener(this);
			// the picture's view takes the size it is asked for, which depends on the density
			convertView.findViewById(R.id.imageView).setLayoutParams(new FrameLayout.LayoutParams(
					ImageSize.getBoardStickerWidth(), ImageSize.getBoardStickerHeight()));
			
			mRecycleList.add(new WeakReference(convertView));
		}
		
		// Position must lie within mDataList; a null entry shows the new icon with no image
		// request.
		Stickers data = (Stickers)mDataList.get(position);
		if (data != null) {
			if (data.image != null && data.image.startsWith("file:///android_asset/")) {
				String sticker = data.image;
				// Drops the first IMAGE_ASSET_PREFIX_LENGTH characters of the asset URL and
				// prefixes "T/" to form the local asset path.
				String path = "T/" + sticker.substring(PhotoPunchConstants.IMAGE_ASSET_PREFIX_LENGTH);
				PicsImageView imgView = (PicsImageView)convertView.findViewById(R.id.imageView);
				imgView.sendLocalAssetImageRequest(path, ImageSize.getImageDefault(), ImageUtils.SCALETYPE_CENTER_INSIDE, ImageSize.getBoardStickerWidth(), ImageSize.getBoardStickerHeight());
			}
			else {
				try {
					PicsImageView imgView = (PicsImageView)convertView.findViewById(R.id.imageView);
					// transparent white
					imgView.setBackgroundColor(0x00FFFFFF);
					if (data.image != null) {
						imgView.sendImageRequest(true, data.image, null, ImageSize.getBoardStickerWidth(), ImageSize.getBoardStickerHeight(), "fit");
					}
				}
				catch (PicsException e) {
					e.printStackTrace();
				}
			}
		}
		
		View newIcon = convertView.findViewById(R.id.newicon);
		// The new icon is hidden only for a non-null sticker with n equal to 0, and shown in every
		// other case, null included.
		if (data !=null && data.n == 0)
			newIcon.setVisibility(View.GONE);
		else
			newIcon.setVisibility(View.VISIBLE);
		
		// The tag is set even when null; onClick then ignores the tap.
		convertView.setTag(data);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Stickers sticker = (Stickers)v.getTag();
		if (sticker != null && sticker.image != null) {
			Intent intent = new Intent();
			intent.setAction("com.cysanix.adf.photopunch.sticker_select");
			// Asset URLs are sent unchanged, while remote images are turned into a server URL
			// through generateLSizeImageServerURL with "fit".
			if (sticker.image.startsWith("file:///android_asset/"))
				intent.putExtra("com.cysanix.photopunch.sticker.url", sticker.image);
			else {
				String url = PhotoPunchAppUtils.generateLSizeImageServerURL(sticker.image, "fit");
				intent.putExtra("com.cysanix.photopunch.sticker.url", url);
			}
			
			AppUtils.getApplicationContext().sendBroadcast(intent);
		}
	}

}
