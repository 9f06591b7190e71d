/*
 * Holds the pixel sizes of the app's image slots and a few placeholder drawables, all as
 * process-wide static state. The sizes are first set when the class loads, by converting fixed dp
 * values through DeviceUtils. init() then loads the drawables and may overwrite some sizes for
 * low-density or large density-1.0 screens. The getters return whatever the fields hold at call
 * time. A getter called before init() therefore returns a base size or a null drawable.
 */
package com.cysanix.adf.photopunch.utils;

import android.graphics.drawable.Drawable;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.DeviceUtils;

public class ImageSize {
	/**
	 * Each of these initializers runs once, on first use of the class. DeviceUtils.getInstance()
	 * must already be able to convert dp to pixels at that moment, or every base size is computed
	 * from whatever state it has then.
	 */
	private static int POPULAR_TOP_IMAGE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(310.5f);
	private static int POPULAR_TOP_IMAGE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(214f);
	private static int POPULAR_LARGE_IMAGE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(145.5f);
	private static int POPULAR_LARGE_IMAGE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(167.5f);
	private static int POPULAR_SMALL_IMAGE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(139.5f);
	private static int POPULAR_SMALL_IMAGE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(92f);
	private static int LATEST_IMAGE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(106f);
	private static int LATEST_IMAGE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(81f);
	private static int MY_IMAGE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(173.5f);
	private static int MY_IMAGE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(169.5f);
	private static int MY_PROFILE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(78f);
	private static int MY_PROFILE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(78f);
	private static int SETTING_PROFILE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(51.5f);
	private static int SETTING_PROFILE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(51.5f);
	private static int USER_PROFILE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(37.0f);
	private static int USER_PROFILE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(37.0f);
	private static int PUNCNSHOT_DETAIL_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(260.0f);
	private static int PUNCNSHOT_DETAIL_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(289.5f);
	private static int BOARD_STICKER_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(59.0f);
	private static int BOARD_STICKER_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(59.0f);
	private static int EVENT_BANNER_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(166.5f);
	private static int EVENT_BANNER_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(36.5f);
	private static int SNSCOMMENT_IMAGE_WIDTH =  DeviceUtils.getInstance().convertDIPtoPixel(106.f);
	private static int SNSCOMMENT_IMAGE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(81.f);
	private static int NOTIFICATION_PROFILE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(35.5f);
	private static int NOTIFICATION_PROFILE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(35.5f);
	private static int NOTIFICATION_CONTENT_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(48.5f);
	private static int NOTIFICATION_CONTENT_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(48.5f);
	/**
	 * The Drawable fields stay null until init() runs. Only init() assigns them.
	 */
	private static Drawable IMAGE_USER1_DEFAULT;
	private static Drawable IMAGE_USER2_DEFAULT;
	private static Drawable IMAGE_MY_PROFILE;
	private static Drawable IMAGE_EVENT_BANNER_DEFAULT;
	/**
	 * EXPORT_BUTTON_HEIGHT, the notification sizes and the MY_PROFILE sizes are only set here.
	 * init() never overwrites them, so they keep their base dp conversion on every screen.
	 */
	private static int EXPORT_BUTTON_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(131.5f);
	
	
	private static Drawable IMAGE_DEFAULT;
	
	/**
	 * Steps run in a fixed order. The drawables are loaded from the application context first,
	 * then the device density decides which size overrides apply. The application context must be
	 * available before the first call.
	 */
	public static void init() {
		// default image 초기화 
		if (IMAGE_DEFAULT == null)
			IMAGE_DEFAULT = AppUtils.getApplicationContext().getResources().getDrawable(R.drawable.icon_noimage_contents);
		
		
		// Every drawable is loaded behind a null check. A repeated call to init() keeps the
		// instances already loaded and does not fetch the resources again.
		if (IMAGE_EVENT_BANNER_DEFAULT == null)
		    IMAGE_EVENT_BANNER_DEFAULT = AppUtils.getApplicationContext().getResources().getDrawable(R.drawable.popular_img_deco);
		
		// The two user placeholders come from different resources. Notification-style slots use
		// the first and setting-style slots use the second.
		if (IMAGE_USER1_DEFAULT == null)
			IMAGE_USER1_DEFAULT = AppUtils.getApplicationContext().getResources().getDrawable(R.drawable.noti_profile_noimage);
		
		if (IMAGE_USER2_DEFAULT == null)
			IMAGE_USER2_DEFAULT = AppUtils.getApplicationContext().getResources().getDrawable(R.drawable.setting_profile_noimage);
		
		if (IMAGE_MY_PROFILE == null)
			IMAGE_MY_PROFILE = AppUtils.getApplicationContext().getResources().getDrawable(R.drawable.my_profile_noimage);
		
		// The density is read once and shared by both override checks below. Both checks can match
		// on the same device.
		float deviceDensity = DeviceUtils.getInstance().getDeviceDensity();
		
	
		// Only the board sticker shrinks on low-density screens. At density 1.5 it becomes 54dp
		// instead of 59dp; at density 2.0 it keeps 59dp. Density 1.0 also satisfies this check, so
		// a large density-1.0 screen gets the 54dp sticker as well.
		if (deviceDensity <=1.5f) {
			BOARD_STICKER_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(54.f);
			BOARD_STICKER_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(54.f);
		}
			
			
		
		// This block needs an exact density of 1.0 and at least one display side of 960 or more. A
		// 1280x800 display at density 1.0 matches because its width is 960 or more. An 800x480
		// display at density 1.0 does not match, and neither does any other density.
		if (deviceDensity == 1.0f && (DeviceUtils.getInstance().getDisplayWidth() >= 960.f
				|| DeviceUtils.getInstance().getDisplayHeight() >= 960.f)) {
			// This block replaces the popular, latest, my-image, setting-profile, user-profile,
			// detail, event-banner and comment sizes with larger dp values. It does not change the
			// board sticker, notification, my-profile or export-button sizes.
			POPULAR_TOP_IMAGE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(600f);
			POPULAR_TOP_IMAGE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(413f);
			POPULAR_LARGE_IMAGE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(295f);
			POPULAR_LARGE_IMAGE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(221f);
			POPULAR_SMALL_IMAGE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(240f);
			POPULAR_SMALL_IMAGE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(180f);
			LATEST_IMAGE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(212f);
			LATEST_IMAGE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(162f);
			MY_IMAGE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(347.f);
			MY_IMAGE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(339.f);
			// After this override the setting profile is no longer square: it becomes 152dp wide
			// and 154dp high.
			SETTING_PROFILE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(152f);
			SETTING_PROFILE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(154f);
			USER_PROFILE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(83f);
			USER_PROFILE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(83f);
			PUNCNSHOT_DETAIL_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(390f);
			PUNCNSHOT_DETAIL_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(434.25f);
			EVENT_BANNER_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(333f);
			EVENT_BANNER_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(73f);
			SNSCOMMENT_IMAGE_WIDTH = DeviceUtils.getInstance().convertDIPtoPixel(212.f);
			SNSCOMMENT_IMAGE_HEIGHT = DeviceUtils.getInstance().convertDIPtoPixel(162.f);
		}
		
		
		

	}
	
	/**
	 * This and the other size getters return the current static field. The result depends on
	 * whether init() has run yet and on which overrides matched.
	 */
	public static int getPopularTopImageWidth() {
		return POPULAR_TOP_IMAGE_WIDTH;
	}
	
	public static int getPopularTopImageHeight() {
		return POPULAR_TOP_IMAGE_HEIGHT;
	}
	
	public static int getPopularLargeImageWidth() {
		return POPULAR_LARGE_IMAGE_WIDTH;
	}
	
	public static int getPopularLargeImageHeight() {
		return POPULAR_LARGE_IMAGE_HEIGHT;
	}
	
	public static int getPopularSmallImageWidth() {
		return POPULAR_SMALL_IMAGE_WIDTH;
	}
	
	public static int getPopularSmallImageHeight() {
		return POPULAR_SMALL_IMAGE_HEIGHT;
	}
	
	public static int getLatestImageWidth() {
		return LATEST_IMAGE_WIDTH;
	}
	
	public static int getLatestImageHeight() {
		return LATEST_IMAGE_HEIGHT;
	}
	
	public static int getSettingProfileWidth() {
		return SETTING_PROFILE_WIDTH;
	}
	
	public static int getSettingProfileHeight() {
		return SETTING_PROFILE_HEIGHT;
	}
	
	/**
	 * The getter name spells the word one way and the field spells it another; both refer to the
	 * same size.
	 */
	public static int getPunchshotDetailWidth() {
		return PUNCNSHOT_DETAIL_WIDTH;
	}
	
	public static int getPunchshotDetailHeight() {
		return PUNCNSHOT_DETAIL_HEIGHT;
	}
	
	/**
	 * Returns 59dp, or 54dp once init() has run on a screen with density of 1.5 or less.
	 */
	public static int getBoardStickerWidth() {
		return BOARD_STICKER_WIDTH;
	}
	
	public static int getBoardStickerHeight() {
		return BOARD_STICKER_HEIGHT;
	}
	
	public static int getEventBannerWidth() {
		return EVENT_BANNER_WIDTH;
	}
	
	public static int getEventBannerHeight() {
		return EVENT_BANNER_HEIGHT;
	}
	
	public static int getSnsCommentImageWidth() {
		return SNSCOMMENT_IMAGE_WIDTH;
	}
	
	public static int getSnsCommentImageHeight() {
		return SNSCOMMENT_IMAGE_HEIGHT;
	}
	
	/**
	 * Returns null until init() has loaded the drawable. Callers that set it on a view before
	 * init() get no placeholder.
	 */
	public static Drawable getImageDefault() {
		return  IMAGE_DEFAULT;
	}
	
	/**
	 * Backed by the same lazily loaded field as the other drawables, so it is null before init()
	 * too.
	 */
	public static Drawable getImageUser1Default() {
		return IMAGE_USER1_DEFAULT;
	}
	
	public static Drawable getImageUser2Default() {
		return IMAGE_USER2_DEFAULT;
	}
	
	public static Drawable getImageMyProfile() {
		return IMAGE_MY_PROFILE;
	}
	
	public static Drawable getImageEventBannerDefault() {
		return IMAGE_EVENT_BANNER_DEFAULT;
	}
	
	public static int getMyImageWidth() {
		return MY_IMAGE_WIDTH;
	}
	
	public static int getMyImageHeight() {
		return MY_IMAGE_HEIGHT;
	}
	
	public static int getUserProfileWidth() {
		return USER_PROFILE_WIDTH;
	}
	
	public static int getUserProfileHeight() {
		return USER_PROFILE_HEIGHT;
	}
	
	public static int getNotificationContentWidth() {
	    return NOTIFICATION_CONTENT_WIDTH;
	}
	
	public static int getNotificationContentHeight() {
	    return NOTIFICATION_CONTENT_HEIGHT;
	}
	
	public static int getNotificationProfileWidth() {
        return NOTIFICATION_PROFILE_WIDTH;
    }
    
    public static int getNotificationProfileHeight() {
        return NOTIFICATION_PROFILE_HEIGHT;
    }
    
    /**
     * Returns the same value for width and height, since both fields convert 78dp and init() never
     * changes them.
     */
    public static int getMyProfileWidth() {
        return MY_PROFILE_WIDTH;
    }
    
    public static int getMyProfileHeight() {
        return MY_PROFILE_HEIGHT;
    }
    
    /**
     * Returns the base conversion of 131.5dp on every screen, because no override touches this
     * field.
     */
    public static int getExportButtonHeight() {
        return EXPORT_BUTTON_HEIGHT;
    }
	

}
