/*
 * Adapter listing Comments rows, each with a profile image, user name, message and relative time.
 * Tapping the name, image or frame opens that user's page. A long press is enabled only on
 * comments written by the logged-in user, and it asks for confirmation before broadcasting a
 * delete request with the comment id. deleteItemById separately removes a comment from the local
 * list.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.adf.photopunch.PhotoPunchActivityManager;
import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.photopunch.protocol.item.Comments;
import com.cysanix.adf.photopunch.utils.HRTimeUtils;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.view.PhotoPunchPopup;
import com.cysanix.adf.utils.DeviceUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.skplanet.pics.android.PicsImageView;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class CommentListAdapter extends PhotoPunchBaseAdapter {
	
	public CommentListAdapter(Activity context) {
		super(context);
	}

	/**
	 * Removes only the first comment whose id equals the argument. It returns false for a null or
	 * empty list or when nothing matches, and every listed comment needs a non-null id. The loop
	 * breaks right after remove, so the iterator is never advanced on the changed list.
	 */
	public boolean deleteItemById(String id) {
		boolean result = false;
		
		if (mDataList == null || mDataList.size() == 0)
			return false;
		
		for (Iterator iterator = mDataList.iterator(); iterator.hasNext(); ) {
			Comments comment = (Comments)iterator.next();
			if (comment.id.equals(id)) {
				mDataList.remove(comment);
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// New rows build a ViewHolder once, with click listeners attached; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.layout = convertView.findViewById(R.id.layout);
			holder.profileImage = (PicsImageView)convertView.findViewById(R.id.profileImage);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.profileFrame = convertView.findViewById(R.id.profileFrame);
			holder.username.setOnClickListener(mClickListener);
			holder.profileImage.setOnClickListener(mClickListener);
			holder.profileFrame.setOnClickListener(mClickListener);
			
			convertView.setTag(holder);
			mRecycleList.add(new WeakReference(convertView));
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Comments comment = (Comments)mDataList.get(position);
		// Tags are re-set on every bind because recycled views would otherwise point to the
		// comment they showed before.
		holder.username.setTag(comment);
		holder.profileImage.setTag(comment);
		holder.profileFrame.setTag(comment);
		holder.layout.setTag(comment);
		
		// only the author of a comment may delete it
		if (true == comment.userid.equals(LoginManager.getInstance().userid)) {
			holder.layout.setLongClickable(true);
			holder.layout.setOnLongClickListener(mDeleteListener);
		}
		else {
			holder.layout.setLongClickable(false);
			holder.layout.setOnLongClickListener(null);
		}
		
		// Requests a 25.5 dp square profile image, showing the no-image drawable until it loads or
		// when none is available.
		holder.profileImage.sendImageRequest(true, comment.profileImg, mContext.getResources().getDrawable(R.drawable.detail_comment_profile_noimage), ImageUtils.SCALETYPE_FITXY, DeviceUtils.getInstance().convertDIPtoPixel(25.5f), DeviceUtils.getInstance().convertDIPtoPixel(25.5f));
		holder.username.setText(comment.username);
		holder.content.setText(comment.message);
		int time = comment.diffTime;
		// HRTime format.
		holder.time.setText(HRTimeUtils.getInstance().makeHRTime(time)[0]);
		return convertView;
	}
	
	/**
	 * Shared by the name, image and frame views; opens the tapped comment author's page with an
	 * empty last argument.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Comments comment = (Comments)v.getTag();
			if (comment != null) {
				PhotoPunchActivityManager.getInstance().goMyPage(mContext, comment.userid, comment.profileImg, comment.username, "");
			}
		}
	};
	
	/**
	 * Consumes the long press whenever a comment is tagged. The delete broadcast goes out only
	 * from the popup's ok callback, so cancelling leaves everything unchanged.
	 */
	View.OnLongClickListener mDeleteListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			boolean result = false;
			final Comments comment = (Comments)v.getTag();
			if (comment != null) {
				PhotoPunchPopup.createYesNoPopup(R.string.notice_title, R.array.comment_delete_msg_array, new PhotoPunchPopup.PopupCallback() {
					@Override
					public void ok() {
						Intent intent = new Intent("com.cysanix.adf.photopunch.comment.delete");
						intent.putExtra("com.cysanix.adf.photopunch.comment.id.key", comment.id);
						mContext.sendBroadcast(intent);
						super.ok();
					}
				}).show(mContext);
				
				result = true;
			}
			return result;
		}
	};
	
	static class ViewHolder {
		
		public View layout;
		public PicsImageView profileImage;
		public TextView content;
		public TextView username;
		public TextView time;
		public View profileFrame;
		
	}
	
	
}
