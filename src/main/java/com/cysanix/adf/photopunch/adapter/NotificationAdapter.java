/*
 * Binds Notifications items from the base adapter's data list to fixed-height list rows. Each row
 * shows a profile picture, an HTML-formatted message, a relative time and a content thumbnail.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the row's tag, and
 * rebinds that holder for whatever position the row is reused at. Unread items get highlighted
 * frames on a white background, and read ones a plain background. Tapping a row reads the holder's
 * current notification and opens DetailActivity with that item's board, image, user and size as
 * extras.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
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

public class NotificationAdapter extends PhotoPunchBaseAdapter {

	/**
	 * Holds the row most recently bound; getView replaces it on every call, so it only has meaning
	 * within one getView call.
	 */
	private ViewHolder viewHolder = null;
	Context mContext;

	public NotificationAdapter(Activity context) {
		super(context);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		View v = convertview;

		if (v == null) {
			viewHolder = new ViewHolder();

			v = mInflater.inflate(R.layout.notification_item, null);
			// Rows take the full width and a height of 62.5 dip converted to pixels for the
			// current device.
			v.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, DeviceUtils.getInstance().convertDIPtoPixel(62.5f)));
			viewHolder.layout = (FrameLayout) v.findViewById(R.id.noti_item);
			viewHolder.profile_back = (ImageView) v.findViewById(R.id.noti_profile_back);
			viewHolder.content_back = (ImageView) v.findViewById(R.id.noti_content_back);
			viewHolder.image_profile = (PicsImageView) v.findViewById(R.id.noti_profile);
			viewHolder.message = (TextView) v.findViewById(R.id.noti_text);
			viewHolder.time_log = (TextView) v.findViewById(R.id.noti_time);
			viewHolder.image_content = (PicsImageView) v.findViewById(R.id.noti_content);
	
			// One shared listener serves every row and finds its data through the tag set just
			// below, so that tag must hold a ViewHolder.
			v.setOnClickListener(mButtonListener);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// The cast assumes every entry in the data list is a Notifications.
		Notifications noti = (Notifications) getItem(position);

		// The read branch also resets the backgrounds, so a recycled row that showed an unread
		// item loses its highlight when rebound to a read one; resource 0 removes the frame
		// drawable.
		if (noti.isRead == false) {
			viewHolder.profile_back.setBackgroundResource(R.drawable.notification_profile_image_new);
			viewHolder.content_back.setBackgroundResource(R.drawable.notification_thumbnail_new);
			viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		} else {
			viewHolder.profile_back.setBackgroundResource(0);
			viewHolder.content_back.setBackgroundResource(0);
			viewHolder.layout.setBackgroundColor(0xFFF5F5F5);
		}

		viewHolder.message.setText(Html.fromHtml(getNotificationText(noti.username, noti.notiType)));
		// Stored on each bind so the click listener acts on the item now shown, not the one the
		// row was first created for.
		viewHolder.notification = noti;
		// Both image requests share one try, so a PicsException from the profile request skips the
		// content image; the time text below is set either way.
		try {
			viewHolder.image_profile.sendImageRequest(true, noti.profileImg, ImageSize.getImageDefault(),
					ImageUtils.SCALETYPE_FITXY, ImageSize.getNotificationProfileWidth(), ImageSize.getNotificationProfileHeight());
			// Clearing to white on a fully transparent background first keeps the previous item's
			// thumbnail from showing while the new request loads.
			viewHolder.image_content.setImageResource( R.color.white );
			viewHolder.image_content.setBackgroundColor(0x00FFFFFF);
			viewHolder.image_content.sendImageRequest(true, noti.contentImageUrl, null,
					ImageSize.getNotificationContentWidth(), ImageSize.getNotificationContentHeight(), "fit");
		} catch (PicsException e) {
			e.printStackTrace();
		}
		// makeHRTime returns an array, and only its first element is shown.
		viewHolder.time_log.setText(HRTimeUtils.getInstance().makeHRTime(noti.diffTime)[0]);

		return v;
	}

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
	 * Builds HTML with the user name in bold grey, then appends the localized phrase for the type
	 * "comment", "fun", "rank1" or "rank10". Any other type leaves only the name; for example,
	 * type "like" gives just the bold name.
	 */
	private String getNotificationText(String userName, String Type) {
		String text = "<font color='#636363'><b>" + userName + "</b></font>";

		if (Type.compareTo("comment") == 0) {
			text += " " + mContext.getResources().getString(R.string.notification_comment);
		} else if (Type.compareTo("fun") == 0) {
			text += " " + mContext.getResources().getString(R.string.notification_fun);
		} else if (Type.compareTo("rank1") == 0) {
			text += " " + mContext.getResources().getString(R.string.notification_rank1);
		} else if (Type.compareTo("rank10") == 0) {
			text += " " + mContext.getResources().getString(R.string.notification_rank10);
		}
		return text;
	}
	
	/**
	 * Opens the detail screen for the tapped row and relies on getView having set both the tag and
	 * its notification first. The board id is passed as a string, while the other extras keep
	 * their field types.
	 */
	private View.OnClickListener mButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ViewHolder viewHolder = (ViewHolder) v.getTag();
			
			Intent detailIntent = new Intent(mContext, DetailActivity.class);
			detailIntent.putExtra("com.cysanix.adf.photopunch.detail.boardid", Integer.toString(viewHolder.notification.board));
			detailIntent.putExtra("com.cysanix.adf.photopunch.detail.image", viewHolder.notification.contentImageUrl);
			detailIntent.putExtra("com.cysanix.adf.photopunch.detail.username", viewHolder.notification.username);
			detailIntent.putExtra("com.cysanix.adf.photopunch.detail.userid", viewHolder.notification.user);
			detailIntent.putExtra("com.cysanix.adf.photopunch.detail.image_width", viewHolder.notification.width);
			detailIntent.putExtra("com.cysanix.adf.photopunch.detail.image_height", viewHolder.notification.height);
			mContext.startActivity(detailIntent);
		}
	};

}
