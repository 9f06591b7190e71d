/*
 * Shows notification rows: each row has the sender's profile image, an HTML message built from the
 * sender's name and the notification type, a content thumbnail and an elapsed-time label. Unread
 * rows get highlighted backgrounds. Tapping a row opens DetailActivity with the board, image, user
 * and image size of the notification stored on that row's holder.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.adf.photopunch.DetailActivity;
import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.photopunch.protocol.item.Notifications;
import com.cysanix.adf.photopunch.utils.HRTimeUtils;
import com.cysanix.adf.photopunch.utils.ImageSize;
import com.cysanix.adf.utils.DeviceUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.skplanet.pics.android.PicsImageView;
import com.skplanet.pics.exception.PicsException;

public class NewNotificationAdapter extends PhotoPunchBaseAdapter {	
	
	static class ViewHolder {
		public FrameLayout layout = null;
		public ImageView profile_back = null;
		public ImageView content_back = null;
		public TextView message = null;
		public TextView time_log = null;	
		public PicsImageView image_profile = null;
		public PicsImageView image_content = null;
		public Notifications notification;
	}
	
	/**
	 * Holds the holder of the row most recently bound. getView reassigns it on every call, so it
	 * only means something within a single call.
	 */
	private ViewHolder viewHolder = null;
	Context mContext;

	public NewNotificationAdapter(Activity context) {
		super(context);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		// New rows get a fixed height of 62.5 dip converted to pixels, and the click listener and
		// holder are attached once; recycled rows reuse both.
		if ( null == convertview ) {
			viewHolder = new ViewHolder();
			convertview = mInflater.inflate(R.layout.newnotification_item, null);
			convertview.setLayoutParams(
					new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT,
							DeviceUtils.getInstance().convertDIPtoPixel(62.5f)));
			
			viewHolder.layout = (FrameLayout) convertview.findViewById(R.id.noti_item);
			viewHolder.profile_back = (ImageView) convertview.findViewById(R.id.noti_profile_back);
			viewHolder.content_back = (ImageView) convertview.findViewById(R.id.noti_content_back);
			viewHolder.image_profile = (PicsImageView) convertview.findViewById(R.id.noti_profile);
			viewHolder.message = (TextView) convertview.findViewById(R.id.noti_text);
			viewHolder.time_log = (TextView) convertview.findViewById(R.id.noti_time);
			viewHolder.image_content = (PicsImageView) convertview.findViewById(R.id.noti_content);
			
			convertview.setOnClickListener(mButtonListener);
			convertview.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertview.getTag();
		}
		
		// Get Data
		Notifications noti_data = (Notifications) getItem(position);
			
		// Unread notifications get the "new" backgrounds; read ones get the row's plain look back.
		if(noti_data.isRead == false){
			viewHolder.profile_back.setBackgroundResource(R.drawable.notification_profile_image_new);
			viewHolder.content_back.setBackgroundResource(R.drawable.notification_thumbnail_new);
			viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		} else {
			// Resource 0 clears the highlight, and the row color is set explicitly because a
			// recycled row may have shown an unread notification before.
			viewHolder.profile_back.setBackgroundResource(0);
			viewHolder.content_back.setBackgroundResource(0);
			viewHolder.layout.setBackgroundColor(0xFFF5F5F5);
		}

		// fromHtml renders the grey bold markup around the name, so the name shows styled rather
		// than as raw tags.
		viewHolder.message.setText(Html.fromHtml(getNotificationText(noti_data.username, noti_data.notiType)));

		// Stored on the holder because the click listener receives only the row view and must read
		// the notification that row currently shows.
		viewHolder.notification = noti_data;
		
		try {
			// The profile image shows a default while it loads; the content image gets a white
			// placeholder and a "fit" request at the notification content size. If the profile
			// request throws PicsException, the exception is printed and the content image keeps
			// whatever it showed before.
			viewHolder.image_profile.sendImageRequest(true, noti_data.profileImg, ImageSize.getImageDefault(), 
					ImageUtils.SCALETYPE_FITXY, ImageSize.getNotificationProfileWidth(), ImageSize.getNotificationProfileHeight());
			
			viewHolder.image_content.setImageResource(R.color.white);
			viewHolder.image_content.setBackgroundColor(0x00FFFFFF);
			viewHolder.image_content.sendImageRequest(true, noti_data.contentImageUrl, null, 
					ImageSize.getNotificationContentWidth(), ImageSize.getNotificationContentHeight(), "fit");
		} catch (PicsException e) {
			e.printStackTrace();
		}
		
		// makeHRTime returns an array, and only its first element is shown.
		viewHolder.time_log.setText(HRTimeUtils.getInstance().makeHRTime(noti_data.diffTime)[0]);
		
		return convertview;
	}
	
	/**
	 * Wraps the escaped name in grey bold markup and appends the localized phrase for the four
	 * known types; any other type yields the name alone. A null name is written as the text
	 * "null", and a null Type throws NullPointerException from compareTo.
	 */
	private String getNotificationText(String userName, String Type){
		// escape the user name so it is shown as plain text inside the html
		String safeName = userName != null ? TextUtils.htmlEncode(userName) : null;
		// add html bold tag
		String result = "<font color='#636363'><b>" + safeName + "</b></font>";
		
		if(Type.compareTo("comment") == 0){
			result += " " + mContext.getResources().getString(R.string.notification_comment);
		}else if(Type.compareTo("fun") == 0){
			result += " " + mContext.getResources().getString(R.string.notification_fun);
		}else if(Type.compareTo("rank1") == 0){
			result += " " + mContext.getResources().getString(R.string.notification_rank1);			
		}else if(Type.compareTo("rank10") == 0){
			result += " " + mContext.getResources().getString(R.string.notification_rank10);			
		}
		
		return result;
	}
	
	private View.OnClickListener mButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			
			Intent detailIntent = new Intent(mContext, DetailActivity.class);
			// The board ID is sent as a string, while the other values keep their own types.
			detailIntent.putExtra("com.cysanix.adf.photopunch.detail.boardid", Integer.toString(holder.notification.board));
			detailIntent.putExtra("com.cysanix.adf.photopunch.detail.image", holder.notification.contentImageUrl);
			detailIntent.putExtra("com.cysanix.adf.photopunch.detail.username", holder.notification.username);
			detailIntent.putExtra("com.cysanix.adf.photopunch.detail.userid", holder.notification.user);
			detailIntent.putExtra("com.cysanix.adf.photopunch.detail.image_width", holder.notification.width);
			detailIntent.putExtra("com.cysanix.adf.photopunch.detail.image_height", holder.notification.height);
			mContext.startActivity(detailIntent);
		}
	};
}
