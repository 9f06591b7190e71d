/*
 * Holds the intent extra keys, broadcast action strings, request codes and image sizes that the
 * app's screens share, plus a few user settings kept in static fields. The settings live in memory
 * and default to true. restoreSetting loads them from a private preferences file, and saveSetting
 * writes the same six flags back, so a value changed through a setter is lost at process end
 * unless saveSetting runs afterwards. init performs one-time startup in a fixed order: it restores
 * settings, then starts the app, login, push-registration, image-size, Facebook, toast and
 * analytics helpers. A static flag turns every later call into a no-op.
 */
package com.cysanix.adf.photopunch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gcm.GCMRegistrar;
import com.cysanix.adf.photopunch.PhotoPunchApplication;
import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.utils.AlertManager;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.DeviceUtils;
import com.cysanix.adf.utils.LogU;

/**
 * Every member is static, so the mutable fields below are process-wide state that any screen reads
 * or changes through the getters and setters.
 */
public class PhotoPunchConstants {

	// GCM Sender ID
	public static final String					GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	// Fake User Agent
	public static final String					FAKE_USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/28.0.1500.95 Safari/537.36";

	// Public Type
	public static final String					PUBLIC_TYPE_PUBLIC_STRING = "PUBLIC";
	/**
	 * The visibility strings appear in the order public, friend, private, but their int
	 * counterparts further down use 0 public, 1 private and 2 friends, so map between the two sets
	 * by name, not by position.
	 */
	public static final String					PUBLIC_TYPE_FRIENDS_STRING = "FRIEND";
	public static final String					PUBLIC_TYPE_PRIVATE_STRING = "PRIVATE";

	// MainActivity Tab Index
	public static final int						MAIN_TAB_PUNCH = 0;
	/**
	 * Main tab indexes are 0-based: punch is 0 (line above), gallery 1 and my 2, so a new tab
	 * needs index 3 to avoid colliding.
	 */
	public static final int						MAIN_TAB_GALLERY = 1;
	public static final int						MAIN_TAB_MY = 2;

	/**
	 * The gallery sort modes form a separate 0-based range, so the number 0 means the punch tab in
	 * one context and the popular mode in the other.
	 */
	public static final int						MAIN_GALLERY_POPULAR = 0;
	public static final int						MAIN_GALLERY_LATEST = 1;

	// DetailActivity
	public static final String					DETAIL_ACTIVITY_IMAGE_KEY = "com.cysanix.adf.photopunch.detail.image";
	/**
	 * Detail-screen extra keys share the package-name prefix, which keeps them distinct from keys
	 * used by other screens.
	 */
	public static final String					DETAIL_ACTIVITY_THUMBNAIL_KEY = "com.cysanix.adf.photopunch.detail.thumbnail";
	public static final String					DETAIL_ACTIVITY_IMAGE_WIDTH_KEY = "com.cysanix.adf.photopunch.detail.image_width";
	public static final String					DETAIL_ACTIVITY_IMAGE_HEIGHT_KEY = "com.cysanix.adf.photopunch.detail.image_height";
	public static final String					DETAIL_ACTIVITY_MODIFIED_KEY = "com.cysanix.adf.photopunch.detail.modified";
	public static final String					DETAIL_ACTIVITY_USERID_KEY = "com.cysanix.adf.photopunch.detail.userid";
	public static final String					DETAIL_ACTIVITY_USERNAME_KEY = "com.cysanix.adf.photopunch.detail.username";
	public static final String					DETAIL_ACTIVITY_BOARDID_KEY = "com.cysanix.adf.photopunch.detail.boardid";
	public static final String					DETAIL_ACTIVITY_DESCRIPTION_KEY = "com.cysanix.adf.photopunch.detail.description";
	public static final String					DETAIL_ACTIVITY_TIMEDIFF_KEY = "com.cysanix.adf.photopunch.detail.timediff";
	/**
	 * The id list and the index are passed as a pair: the ids of the items and the position of the
	 * current one among them.
	 */
	public static final String					DETAIL_ACTIVITY_ID_LIST_KEY = "com.cysanix.adf.photopunch.detail.id_list";
	public static final String					DETAIL_ACTIVITY_ID_INDEX_KEY = "com.cysanix.adf.photopunch.detail.id_index";
	/**
	 * This key's value contains the snsshare segment rather than detail, so a search for detail
	 * keys by value prefix will not find it.
	 */
	public static final String					DETAIL_COMMENT_TEXT_KEY = "com.cysanix.adf.photopunch.snsshare.comment";
	public static final String					DETAIL_FROM_NOTIFICATION_KEY = "com.cysanix.adf.photopunch.detail.notification";
	
	// ImageCompositionActivity
	public static final String					CONVERTPNG_KEY = "convertpng";
	/**
	 * The mode key and the data key travel together; the mode codes defined next are 0 for punch
	 * shot and 1 for background.
	 */
	public static final String					PHOTOPUNCH_COMPOSITION_MODE = "com.cysanix.adf.photopunch.composition.mode";
	public static final String					PHOTOPUNCH_COMPOSITION_DATA = "com.cysanix.adf.photopunch.composition.data"; 
	public static final int						PHOTOPUNCH_COMPOSITION_PUNCHSHOT = 0;
	public static final int						PHOTOPUNCH_COMPOSITION_BACKGROUND = 1;

	/**
	 * The value 11 stays clear of the composition codes 0 and 1 above.
	 */
	public static final int						PHOTOPUNCH_SEGMENTATION_PUNCHSHOT = 11;

	/**
	 * Four target sizes in pixels. T is square at 160 by 160, S and M are 4:3 (320 by 240, 640 by
	 * 480), and L is 3:2 at 960 by 640, so L is 1.5 times M in width but only about 1.33 times in
	 * height.
	 */
	public static final int						IMAGE_T_WIDTH = 160;
	public static final int						IMAGE_T_HEIGHT = 160;
	public static final int						IMAGE_S_WIDTH = 320;
	public static final int						IMAGE_S_HEIGHT = 240;
	public static final int						IMAGE_M_WIDTH = 640;
	public static final int						IMAGE_M_HEIGHT = 480;
	public static final int						IMAGE_L_WIDTH = 960;
	public static final int						IMAGE_L_HEIGHT = 640;
	public static final String					IMAGE_ASSET_PREFIX = "file:///android_asset/";
	public static final String					IMAGE_ASSET_THUMB_PREFIX = "T/";
	/**
	 * This is assigned once in the static block from IMAGE_ASSET_PREFIX, which gives 22
	 * characters. Callers can strip the prefix with substring(IMAGE_ASSET_PREFIX_LENGTH), and the
	 * value stays right if the prefix text changes.
	 */
	public static final int						IMAGE_ASSET_PREFIX_LENGTH;

	/**
	 * Extra keys for passing an icon's width and height as separate values.
	 */
	public static final String					PHOTOPUNCH_ICON_WIDTH_KEY = "com.cysanix.adf.photopunch.imagewidth";
	public static final String					PHOTOPUNCH_ICON_HEIGHT_KEY = "com.cysanix.adf.photopunch.imageheight";

	// Broadcast ID
	public static final String					BROADCAST_ID_STRING = "broadcast.id";
	/**
	 * Values for the BROADCAST_ID_STRING extra; they start at 1, so a receiver reading the extra
	 * with a default of 0 can tell a missing id from a real one.
	 */
	public static final int						BROADCAST_ID_MAINACTIVITY = 1;
	public static final int						BROADCAST_ID_PUNCHACTIVITY = 2;

	/**
	 * Scanner extras carry the file path, its URI and the request code to report back with.
	 */
	public static final String					PHOTOPUNCH_SCANNER_PATH_KEY = "com.cysanix.adf.photopunch.scanner.path";
	public static final String					PHOTOPUNCH_SCANNER_URI_KEY = "com.cysanix.adf.photopunch.scanner.uri";
	public static final String					PHOTOPUNCH_SCANNER_REQUEST_CODE_KEY = "com.cysanix.adf.photopunch.scanner.requestcode";

	// Media scanner request codes
	public static final int						MEDIA_SCANNER_REQUESTCODE_MAIN = 1000;
	/**
	 * Scanner and download request codes share one numeric space. Across both groups, each value
	 * from 1000 to 1017 is used exactly once, so a new code should start at 1018 to stay unique.
	 */
	public static final int						MEDIA_SCANNER_REQUESTCODE_IMAGESEGMENTATION = 1010;
	/**
	 * These two download codes are listed with the scanner codes and take 1011 and 1012, which sit
	 * between the scanner values.
	 */
	public static final int						IMAGEDOWNLOAD_REQUESTCODE_IMAGESEGMENTATION = 1011;
	public static final int						IMAGEDOWNLOAD_REQUESTCODE_IMAGECROP = 1012;
	public static final int						MEDIA_SCANNER_REQUESTCODE_SAVE_LOCAL_PUNCH = 1016;
	public static final int						MEDIA_SCANNER_REQUESTCODE_UPDATE_LAST_MODIFIED_TIME = 1017;
	/**
	 * The file order does not follow the numbers: 1013 comes after 1016 and 1017.
	 */
	public static final int						MEDIA_SCANNER_REQUESTCODE_ADD_PUNCH_CAMERA = 1013;

	// Image download request codes
	public static final int						IMAGEDOWNLOAD_REQUESTCODE_IMAGECOMPOSITION = 1001;
	/**
	 * Download codes 1001 to 1009 are consecutive; 1014 and 1015 below fill the gaps left between
	 * the scanner codes.
	 */
	public static final int						IMAGEDOWNLOAD_REQUESTCODE_STICKER = 1002;
	public static final int						IMAGEDOWNLOAD_REQUESTCODE_SAMPLEGALLERY = 1003;
	public static final int						IMAGEDOWNLOAD_REQUESTCODE_EXPORT = 1004;
	public static final int						IMAGEDOWNLOAD_REQUESTCODE_CROP = 1005;
	public static final int						IMAGEDOWNLOAD_REQUESTCODE_WEBSEARCH = 1006;
	public static final int						IMAGEDOWNLOAD_REQUESTCODE_FACEBOOKGALLERY = 1007;
	public static final int						IMAGEDOWNLOAD_REQUESTCODE_FINISH = 1008;
	public static final int						IMAGEDOWNLOAD_REQUESTCODE_OPENSHOT = 1009;
	public static final int						IMAGEDOWNLOAD_REQUESTCODE_DETAIL_CONTENT = 1014;
	public static final int						IMAGEDOWNLOAD_REQUESTCODE_SAVE_FROM_PHOTPUNCH_SERVER = 1015;

	/**
	 * The upload path key's value ends in filename, not path; use the constant rather than the
	 * literal text.
	 */
	public static final String					UPLOAD_PATH_KEY = "com.cysanix.adf.photopunch.upload.filename";
	public static final String					UPLOAD_DATA_KEY = "com.cysanix.adf.photopunch.upload.data";
	public static final String					PHOTOPUNCH_EMBED_MANUFACTURER_KEY = "com.cysanix.adf.photopunch.embed.manufacturer";

	/**
	 * This field is not final and nothing in this class assigns it, so it holds null unless
	 * another class sets it.
	 */
	public static String						SD_APP_PATH;

	/**
	 * Key names inside the preferences file. In this class only the four notification and sharing
	 * keys, plus camera preview and kenburn, are written and read; the user, profile, email, GCM
	 * and install-time keys are not touched here.
	 */
	public static final String					PREF_USERID_KEY = "userid";
	public static final String					PREF_USERNAME_KEY = "username";
	public static final String					PREF_PROFILEIMG_KEY = "profileimg";
	public static final String					PREF_EMAIL_KEY = "email";
	public static final String					PREF_GCM_REG_KEY = "gcmreg";
	public static final String					PREF_LIKE_SHARING_KEY = "likesharing";
	public static final String					PREF_NOTI_FUNS_KEY = "notifuns";
	public static final String					PREF_NOTI_COMMENTS_KEY = "noticomments";
	public static final String					PREF_NOTI_RANKING_KEY = "notiranking";
	public static final String					PREF_INSTALL_TIME = "installed_time";

	/**
	 * This is the name of the private preferences file that both saveSetting and restoreSetting
	 * open. Renaming it would make restoreSetting find nothing and fall back to true for every
	 * flag.
	 */
	public static final String					PREF_PHOTOPUNCH_KEY = "photopunch";
	public static final String					PREF_CAMERA_PREVIEW = "camerapreview";
	public static final String					PREF_KENBURN = "kenburn";

	/**
	 * An extra key marking that a screen was opened from the main screen.
	 */
	public static final String					FROM_MAIN = "com.cysanix.adf.photopunch.from.main";

	/**
	 * Extra key for passing an error message text along with an intent or broadcast.
	 */
	public static final String					ERROR_MESSAGE_KEY = "com.cysanix.adf.photopunch.error.msg";

	/**
	 * Extra key for the list of items to upload from the open-shot screen.
	 */
	public static final String					OPENPUNCHSHOT_UPLOAD_LIST = "com.cysanix.adf.photopunch.openshot.upload.list";

	// Net Error Code
	public static final String					NETWORK_ERROR_CODE = "com.cysanix.adf.photopunch.network.errorcode";
	/**
	 * The network error code and its description are separate extras, so a receiver can branch on
	 * the code and show the description.
	 */
	public static final String					NETWORK_ERROR_DESC = "com.cysanix.adf.photopunch.network.errordescription";

	// About Sticker
	public static final String					STICKER_URL_KEY = "com.cysanix.photopunch.sticker.url";
	/**
	 * Unlike most keys here, this value has no package prefix.
	 */
	public static final String					NEED_CONVERT_PCH_TO_PNG = "needconvert.pch.to.png";

	// BackgroundPicker Action
	public static final String					ACTION_BACKGROUNDPICKER_SAMPLE = "com.cysanix.adf.photopunch.backgroundpicker_sample";
	/**
	 * The background picker actions are one per image source, plus NOBG for choosing no
	 * background.
	 */
	public static final String					ACTION_BACKGROUNDPICKER_GALLERY = "com.cysanix.adf.photopunch.backgroundpicker_gallery";
	public static final String					ACTION_BACKGROUNDPICKER_CAMERA = "com.cysanix.adf.photopunch.backgroundpicker_camera";
	public static final String					ACTION_BACKGROUNDPICKER_FROMWEB = "com.cysanix.adf.photopunch.backgroundpicker_fromweb";
	public static final String					ACTION_BACKGROUNDPICKER_FROMFACEBOOK = "com.cysanix.adf.photopunch.backgroundpicker_fromfacebook";
	public static final String					ACTION_BACKGROUNDPICKER_NOBG = "com.cysanix.adf.photopunch.backgroundpicker_nobg";

	// AddPunch Action On My Tab 
	public static final String					ACTION_EDIT_ADD_PUNCH_CAMERA = "com.cysanix.adf.photopunch.edit_add_punch_camera";
	/**
	 * The add-punch actions mirror the picker sources, plus a punch-library source and a step that
	 * goes straight to segmentation.
	 */
	public static final String					ACTION_EDIT_ADD_PUNCH_GALLERY = "com.cysanix.adf.photopunch.edit_add_punch_gallery";
	public static final String					ACTION_EDIT_ADD_PUNCH_FROMWEB = "com.cysanix.adf.photopunch.edit_add_punch_fromweb";
	public static final String					ACTION_EDIT_ADD_PUNCH_FROMFACEBOOK = "com.cysanix.adf.photopunch.edit_add_punch_fromfacebook";
	public static final String					ACTION_EDIT_ADD_PUNCH_FROMPUNCHLIBRARY = "com.cysanix.adf.photopunch.edit_add_punch_punch_library";
	public static final String					ACTION_EDIT_GO_SEGMENTATION_FOR_PUNCH = "com.cysanix.adf.photopunch.edit_go_segmentation_for_punch";

	// FlipH, FlipV Action
	public static final String					ACTION_EDIT_FLIP_H_SELECT = "com.cysanix.adf.photopunch.flip_h_select";
	/**
	 * The horizontal and vertical flip actions differ only in their last segment.
	 */
	public static final String					ACTION_EDIT_FLIP_V_SELECT = "com.cysanix.adf.photopunch.flip_v_select";

	// RemovePunch Action
	public static final String					ACTION_EDIT_REMOVE_PUNCH = "com.cysanix.adf.photopunch.edit_remove_punch";

	// Picker Action
	public static final String					ACTION_PICKER_FROMBACKGROUND = "com.cysanix.adf.photopunch.picker_background";
	/**
	 * The generic picker actions; the first three name what is being picked, the rest name where
	 * the image comes from.
	 */
	public static final String					ACTION_PICKER_FROMPUNCHSHOT = "com.cysanix.adf.photopunch.picker_punchshot";
	public static final String					ACTION_PICKER_FROMPUNCHLIBRARY = "com.cysanix.adf.photopunch.picker_punch_library";
	public static final String					ACTION_PICKER_GALLERY = "com.cysanix.adf.photopunch.picker_gallery";
	public static final String					ACTION_PICKER_CAMERA = "com.cysanix.adf.photopunch.picker_camera";
	public static final String					ACTION_PICKER_FROMWEB = "com.cysanix.adf.photopunch.picker_fromweb";
	public static final String					ACTION_PICKER_FROMFACEBOOK = "com.cysanix.adf.photopunch.picker_fromfacebook";

	// PunchShot Action
	public static final String					ACTION_PUNCHSHOT_SELECT = "com.cysanix.adf.photopunch.punchshot_select";
	/**
	 * The select and close actions for the punch-shot chooser.
	 */
	public static final String					ACTION_PUNCHSHOT_CLOSE = "com.cysanix.adf.photopunch.punchshot_close";

	// Sticker Action
	public static final String					ACTION_STICKER_SELECT = "com.cysanix.adf.photopunch.sticker_select";

	// Border Action
	public static final String					ACTION_BORDER_SELECT = "com.cysanix.adf.photopunch.filter_select";

	// Filter Action
	public static final String					ACTION_FILTER_SELECT = "com.cysanix.adf.photopunch.border_select";

	// Text Bubble Action
	public static final String					ACTION_TEXTBUBBLE_SELECT = "com.cysanix.adf.photopunch.textbubble_select";
	/**
	 * The text bubble has separate actions for choosing a bubble and for editing its text.
	 */
	public static final String					ACTION_TEXTBUBBLE_EDIT = "com.cysanix.adf.photopunch.textbubble_edit";

	// Image Load Failed Action
	public static final String					ACTION_IMAGE_LOAD_FAILED = "com.cysanix.adf.photopunch.image_load_faield"; 

	// WebView Action
	public static final String					ACTION_WEBVIEW_URL = "com.cysanix.adf.photopunch.webview.url";
	/**
	 * Web view navigation and page-state actions, from loading a URL to reporting a page error or
	 * the start and end of a load.
	 */
	public static final String					ACTION_WEBVIEW_GOBACK = "com.cysanix.adf.photopunch.webview.goback";
	public static final String					ACTION_WEBVIEW_FINISH = "com.cysanix.adf.photopunch.webview.finish";
	public static final String					ACTION_WEBVIEW_PAGE_ERROR = "com.cysanix.adf.photopunch.webview.pageerror";
	public static final String					ACTION_WEBVIEW_PAGE_STARTED = "com.cysanix.adf.photopunch.webview.pagestarted";
	public static final String					ACTION_WEBVIEW_PAGE_FINISHED = "com.cysanix.adf.photopunch.webview.pagefinished";

	// Webview load
	public static final String					WEBVIEW_URL = "com.cysanix.adf.photopunch.webview.url";
	/**
	 * WEBVIEW_URL has the same string value as ACTION_WEBVIEW_URL, so any comparison by value
	 * treats the two as one. The POST URL and its parameters are separate extras.
	 */
	public static final String					WEBVIEW_POST_URL = "com.cysanix.adf.photopunch.webview.post.url";
	public static final String					WEBVIEW_POST_PARAM = "com.cysanix.adf.photopunch.webview.post.param";

	/**
	 * Each download URI key pairs with the download action of the same source below (sample
	 * gallery, web search, Facebook).
	 */
	public static final String					SAMPLEGALLERY_DOWNLOAD_URI_KEY = "com.cysanix.adf.photopunch.samplegallery.download.uri";
	public static final String					WEBSEARCH_DOWNLOAD_URI_KEY = "com.cysanix.adf.photopunch.websearch.download.uri";
	public static final String					FACEBOOKGALLERY_DOWNLOAD_URI_KEY = "com.cysanix.adf.photopunch.facebook.download.uri";

	// Download Action
	public static final String					ACTION_SAMPLEGALLERY_DOWNLOAD = "com.cysanix.adf.photopunch.samplegallery.download";
	public static final String					ACTION_WEBSEARCH_DOWNLOAD = "com.cysanix.adf.photopunch.websearch.download";
	public static final String					ACTION_FACEBOOKGALLERY_DOWNLOAD = "com.cysanix.adf.photopunch.facebook.download";
	/**
	 * These broadcast actions are sent when an image download or a media scan ends; receivers
	 * match them with the request codes above.
	 */
	public static final String					ACTION_PHOTOPUNCH_IMAGE_DOWNLOAD_FINISHED = "com.cysanix.adf.photopunch.imagedownload.finished";
	public static final String					ACTION_PHOTOPUNCH_SCANNER_FINISHED = "com.cysanix.adf.photopunch.scanner.finished";
	public static final String					ACTION_COMMENT_DELETE = "com.cysanix.adf.photopunch.comment.delete";
	/**
	 * This action string is distinct from every other action in the class.
	 */
	public static final String					ACTION_FORCE_UPDATE = "com.cysanix.adf.photopunch.force_update";

	// User Guide Key
	public static final String					USERGUIDE_CURRENT_PAGE_KEY = "com.cysanix.photopunch.userguide.page";

	// NoInit
	public static final String					MAIN_ACTIVITY_NO_INIT = "com.cysanix.adf.photopunch.main.noinit";
	/**
	 * The main screen takes a no-init flag and a tab mode, which is read against the MAIN_TAB
	 * indexes 0 to 2.
	 */
	public static final String					MAIN_ACTIVITY_TAB_MODE_KEY = "com.cysanix.adf.photopunch.main.mode";

	// Export Action
	public static final String					EXPORT_PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
	/**
	 * Android package names of the external export destinations, kept as plain strings.
	 */
	public static final String					EXPORT_PACKAGE_NAME_TICTOC = "kr.co.tictocplus";
	public static final String					EXPORT_PACKAGE_NAME_KAKAOTALK = "com.kakao.talk";
	public static final String					EXPORT_PACKAGE_NAME_LINE = "jp.naver.line.android";
	/**
	 * Key for where an export started; the origin codes that follow are 0 for the composition
	 * screen and 1 for the detail screen.
	 */
	public static final String					EXPORT_FROM = "com.skplanet.adf.photopunch.export.from";
	public static final int						EXPORT_FROM_IMAGE_COMPOSITION_ACTIVITY = 0;
	public static final int						EXPORT_FROM_DETAIL_ACTIVITY = 1;
	/**
	 * These export values start with a different package prefix from most keys in this class, so
	 * filtering actions by the app's usual prefix will not match them.
	 */
	public static final String					ACTION_EXPORT_SEND_FACEBOOK = "com.skplanet.adf.photopunch.export.send_facebook";
	public static final String					ACTION_EXPORT_SEND_TICTOC= "com.skplanet.adf.photopunch.export.send_tictoc";
	public static final String					ACTION_EXPORT_SEND_KAKAOTALK= "com.skplanet.adf.photopunch.export.send_kakakotalk";
	public static final String					ACTION_EXPORT_SEND_EMAIL= "com.skplanet.adf.photopunch.export.send_email";
	public static final String					ACTION_EXPORT_SEND_LINE = "com.skplanet.adf.photopunch.export.send_line";
	public static final String					ACTION_EXPORT_SEND_PHOTOPUNCH_SERVER = "com.skplanet.adf.photopunch.export.send_phopunch_server";
	public static final String					ACTION_EXPORT_SAVE_MY_ALBUM = "com.skplanet.adf.photopunch.export.save_my_phone_album";
	public static final String					ACTION_EXPORT_COPY_URL = "com.skplanet.adf.photopunch.export.copy_url";
	public static final String					ACTION_EXPORT_SEND_OTHERS = "com.skplanet.adf.photopunch.export.send_etc";

	/**
	 * This value, and the login-needed one below, omit the adf segment that most other action
	 * strings include.
	 */
	public static final String					ACTION_SNS_SHARE = "com.cysanix.photopunch.sns.share";

	// Setting Action
	public static final String					ACTION_LOGIN_NEEDED = "com.cysanix.photopunch.login.needed";
	/**
	 * Login and logout outcomes are separate actions, so a receiver can register for success and
	 * failure independently.
	 */
	public static final String					ACTION_LOGOUT_FINISH = "com.cysanix.adf.photopunch.logout.finish";
	public static final String					ACTION_LOGIN_FAILED = "com.cysanix.adf.photopunch.login.failed";
	public static final String					ACTION_LOGIN_SUCCESS = "com.cysanix.adf.photopunch.login.success";
	
	// Main Action
	public static final String					ACTION_MAIN_RELOAD = "com.cysanix.adf.photopunch.main.reload";

	// OpenShot Action
	public static final String					ACTION_TAB_MYSHOT = "com.cysanix.adf.photopunch.tab_myshot";
	/**
	 * The my-shot and open-shot tab actions pair with OPENSHOT_TAB index 0 and 1 below.
	 */
	public static final String					ACTION_TAB_OPENSHOT = "com.cysanix.adf.photopunch.tab_openshot";
	public static final String					PUNCHSHOT_MODE_KEY = "com.cysanix.photopunch.punchshot.mode";
	public static final String					PUNCHSHOT_DATA_KEY = "com.cysanix.photopunch.punchshot.data";
	public static final String					PUNCHSHOT_IDLIST_KEY = "com.cysanix.photopunch.punchshot.idlist";
	/**
	 * The id list and the current index are sent together so the punch-shot screen can step
	 * between items.
	 */
	public static final String					PUNCHSHOT_CURRENTINDEX_KEY = "com.cysanix.photopunch.punchshot.currentindex";
	public static final String					PUNCHSHOT_UPLOAD_KEY = "com.cysanix.photopunch.punchshot.upload";
	public static final int						OPENSHOT_TAB_MYSHOT = 0;
	public static final int						OPENSHOT_TAB_OPENSHOT = 1;
	public static final String					PUNCHSHOT_ID_KEY = "com.cysanix.photopunch.punchshot.id";

	/**
	 * Codes 10002 to 10004 sit well above the 1000 to 1017 range, so they cannot collide with the
	 * scanner and download request codes.
	 */
	public static final int						FACEBOOK_ACTIVITY_CODE = 10002;
	public static final int						FACEBOOK_LIKE_CODE = 10003;
	public static final int						FACEBOOK_COMMENT_CODE = 10004;
	/**
	 * The link base ends with a slash, so an identifier can be appended directly without adding a
	 * separator.
	 */
	public static final String					FACEBOOK_LINK_URL = "http://www.snapboard.example/board/";

	// Apply All Key
	public static final String					SUBMENU_APPLY_ALL_KEY = "com.cysanix.photopunch.apply_all";

	// Border
	public static final String					BORDER_SELECTED_INDEX_KEY = "com.cysanix.photopunch.border.index";
	/**
	 * Border choice is passed as an index plus a mode.
	 */
	public static final String					BORDER_SELECTED_MODE_KEY = "com.cysanix.photopunch.border.mode";

	// Filter
	public static final String					FILTER_SELECTED_INDEX_KEY = "com.cysanix.photopunch.filter.index";
	/**
	 * Filter choice uses the same index-plus-mode pair as the border.
	 */
	public static final String					FILTER_SELECTED_MODE_KEY = "com.cysanix.photopunch.filter.mode";

	// Text Bubble
	public static final String					TEXTBUBBLE_SELECTED_INDEX_KEY = "com.cysanix.photopunch.textbubble.index";
	/**
	 * The text bubble passes its chosen index and the entered text as separate extras.
	 */
	public static final String					TEXTBUBBLE_SELECTED_STRING_KEY = "com.cysanix.photopunch.textbubble.string";

	/**
	 * Extras for a share: the image, the user's name and profile image, and the description.
	 */
	public static final String					SNS_SHARE_IMAGE_KEY = "com.cysanix.adf.photopunch.snsshare_image";
	public static final String					SNS_SHARE_USERNAME_KEY = "com.cysanix.adf.photopunch.snsshare_username";
	public static final String					SNS_SHARE_PROFILEIMAGE_KEY = "com.cysanix.adf.photopunch.snsshare_profileimage";
	public static final String					SNS_SHARE_DESCRIPTION_KEY = "com.cysanix.adf.photopunch.snsshare_description";

	// for SNS Share
	public static final String					SNSSHARE_APP_NAME = "Photo Punch";
	/**
	 * The app name and site text are fixed strings used when content is shared.
	 */
	public static final String					SNSSHARE_URL = "www.snapboard.example";
	public static final String					SNS_SHARE_MODE_KEY = "com.cysanix.adf.photopunch.snsshare.mode";
	public static final String					SNS_SHARE_WRITER_KEY = "com.cysanix.adf.photopunch.snsshare_writer";
	/**
	 * The value 100 keeps this share mode clear of the small 0-based mode codes used elsewhere.
	 */
	public static final int						SNS_SHARE_MODE_FACEBOOK = 100;

	// User detail mode
	public static final int						USER_DETAIL_PHOTOS = 0;
	/**
	 * The user detail view has two modes: 0 for photos and 1 for fans.
	 */
	public static final int						USER_DETAIL_FUNS = 1;
	// for Comment View for detail info
	public static final String					COMMENT_ID_KEY = "com.cysanix.adf.photopunch.comment.id.key";

	// Public Type
	public static final int						PUBLIC_TYPE_PUBLIC = 0;
	/**
	 * The int visibility codes: 0 public, 1 private, 2 friends. See the string forms near the top
	 * for their different order.
	 */
	public static final int						PUBLIC_TYPE_PRIVATE = 1;
	public static final int						PUBLIC_TYPE_FRIENDS = 2;

	/**
	 * This starts as null and is set to an empty string by init, so code that runs before init can
	 * see null.
	 */
	private static String						searchHint;
	/**
	 * Defaults to 0 and is neither saved nor restored, so it resets on each process start.
	 */
	private static int							latestAppVersion = 0;

	/**
	 * A package-private guard for init. It is set before any startup work, so if a step throws,
	 * later init calls still return at once and the remaining steps never run.
	 */
	static boolean								bInit = false; 

	// Settings 
	private static boolean						like_facebooksharing = true;
	/**
	 * The settings flags all default to true and match the preference keys that saveSetting writes
	 * one for one.
	 */
	private static boolean						notification_funs = true;
	private static boolean						notification_comments = true;
	private static boolean						notification_ranking = true;
	private static boolean						camera_preview = true;
	private static boolean						kenburn_image = true;

	static {
		// Computing the length from the prefix keeps the two constants in step; for the current
		// prefix it yields 22.
		IMAGE_ASSET_PREFIX_LENGTH = IMAGE_ASSET_PREFIX.length();
	}

	/**
	 * Writes all six flags in one editor transaction. searchHint and latestAppVersion are not
	 * stored.
	 */
	public static boolean saveSetting(Context context) { 

		// MODE_PRIVATE limits the file to this app; restoreSetting opens the same name and mode.
		SharedPreferences sharedPref = context.getSharedPreferences(PREF_PHOTOPUNCH_KEY, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(PREF_NOTI_FUNS_KEY, notification_funs);
		editor.putBoolean(PREF_NOTI_COMMENTS_KEY, notification_comments);
		editor.putBoolean(PREF_NOTI_RANKING_KEY, notification_ranking);
		editor.putBoolean(PREF_LIKE_SHARING_KEY, like_facebooksharing);
		editor.putBoolean(PREF_CAMERA_PREVIEW, camera_preview);
		editor.putBoolean(PREF_KENBURN, kenburn_image);
		// commit blocks until the write ends and returns false if it fails, and that result is
		// passed back to the caller.
		return editor.commit();
	}

	/**
	 * Replaces each in-memory flag with the stored value, or with true when the key is absent, as
	 * on a fresh install. It returns true whatever it finds.
	 */
	public static boolean restoreSetting(Context context) {

		SharedPreferences savedSession = context.getSharedPreferences(PREF_PHOTOPUNCH_KEY, Context.MODE_PRIVATE);

		// The defaults here match the field initializers, so restoring an empty file leaves every
		// flag as it started.
		like_facebooksharing =  savedSession.getBoolean(PREF_LIKE_SHARING_KEY, true);
		notification_funs = savedSession.getBoolean(PREF_NOTI_FUNS_KEY, true);
		notification_comments = savedSession.getBoolean(PREF_NOTI_COMMENTS_KEY, true);
		notification_ranking = savedSession.getBoolean(PREF_NOTI_RANKING_KEY, true);
		camera_preview = savedSession.getBoolean(PREF_CAMERA_PREVIEW, true);
		kenburn_image = savedSession.getBoolean(PREF_KENBURN, true);
		return true;
	}

	/**
	 * Takes its context from PhotoPunchApplication.getAppContext, so the application object must
	 * already exist. Settings are restored first so the helpers started afterwards see stored
	 * values.
	 */
	public static void init()
	{
		if (bInit == false) {

			// Setting the flag before the work also makes a re-entrant init call from one of the
			// helpers below return immediately instead of repeating startup.
			bInit = true;

			// Context
			Context context = PhotoPunchApplication.getAppContext();

			// Setting
			restoreSetting(context);

			// AppUtils
			AppUtils.getInstance().init();

			// LoginManager
			LoginManager.getInstance(true);

			// GCM ====================================>
			boolean isGCMsupported = isPackageExists(context, "com.google.android.gsf");
			// Push setup runs only when the Google services framework package is installed;
			// otherwise the GCM library has nothing to register with.
			if (isGCMsupported) {
				GCMUtils.getInstance();
				// The GCM library's checkDevice and checkManifest throw when the device or the
				// manifest cannot support GCM, and nothing here catches that.
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);

				// The GCM library returns the stored registration id, or an empty string when it
				// has none. In that case register asks for a new id asynchronously, and the result
				// arrives later through the registrar's callbacks, not here.
				String gcmReg = GCMRegistrar.getRegistrationId(context);
				if (gcmReg.equals("")) {
					GCMRegistrar.register(context, PhotoPunchConstants.GCM_SENDER_ID);
				}
				else {
					// An id that matches the one GCMUtils already holds is skipped, so an
					// unchanged id is not sent again on every start.
					if (!gcmReg.equals(GCMUtils.getInstance().getGCMRegKey())) {
						GCMUtils.getInstance().registerKey(gcmReg);
					}
				}
			}
			// <==================================== GCM

			// ImageSize
			ImageSize.init();

			// FacebookUtils
			FacebookUtils.getInstance();

			// Alert Toast
			AlertManager.getInstance().setCustomToastID(R.layout.customtoast_view, R.id.text);

			// AnalyticsUtils
			AnalyticsUtils.getInstance();

			// SearchHint
			setSearchHint("");

			// Device Display 
			LogU.d("", "Device Width = "+DeviceUtils.getInstance().getDisplayWidth());
			// These logs only report display metrics and do not change any state.
			LogU.d("", "Device Height = "+DeviceUtils.getInstance().getDisplayHeight());
			LogU.d("", "Device Density = "+DeviceUtils.getInstance().getDeviceDensity());

		} 
	}

	/**
	 * Reports whether a package is installed by asking PackageManager for its info.
	 */
	private static boolean isPackageExists(Context context, String targetPackage){

		PackageManager pm = context.getPackageManager();
		// Starts as true, and only NameNotFoundException clears it, so any other outcome counts as
		// installed.
		boolean ret = true;

		try {
			// Only existence matters; the returned info is discarded.
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Returns null before init runs and an empty string right after it.
	 */
	public static String getSearchHint() {
		return searchHint;
	}

	public static void setSearchHint(String searchHint) {
		PhotoPunchConstants.searchHint = searchHint;
	}

	public static boolean getLikeFacebooksharing() {
		return like_facebooksharing;
	}

	/**
	 * This and the other setters below change memory only; call saveSetting to keep the value
	 * across restarts.
	 */
	public static void setLikeFacebooksharing(boolean like_facebooksharing) {
		PhotoPunchConstants.like_facebooksharing = like_facebooksharing;
	}

	/**
	 * Reflects the last restoreSetting or setter call, with true as the starting value.
	 */
	public static boolean getNotificationFuns() {
		return notification_funs;
	}

	public static void setNotificationFuns(boolean notification) {
		PhotoPunchConstants.notification_funs = notification;
	}

	public static boolean getNotificationComments() {
		return notification_comments;
	}

	public static void setNotificationComments(boolean notification) {
		PhotoPunchConstants.notification_comments = notification;
	}

	public static boolean getNotificationRanking() {
		return notification_ranking;
	}

	public static void setNotificationRanking(boolean notification_ranking) {
		PhotoPunchConstants.notification_ranking = notification_ranking;
	}

	/**
	 * Starts true and is saved under PREF_CAMERA_PREVIEW.
	 */
	public static boolean getCameraPreview() {
		return camera_preview;
	}

	public static void setCameraPreview(boolean camera_preview) {
		PhotoPunchConstants.camera_preview = camera_preview;
	}

	/**
	 * Starts true and is saved under PREF_KENBURN.
	 */
	public static boolean getKenburnImage() {
		return kenburn_image;
	}

	public static void setKenburnImage(boolean kenburn) {
		PhotoPunchConstants.kenburn_image = kenburn;
	}

	/**
	 * Returns 0 until setLatestAppVersion is called in this process.
	 */
	public static int getLatestAppVersion() {
		return latestAppVersion;
	}

	public static void setLatestAppVersion(int latestAppVersion) {
		PhotoPunchConstants.latestAppVersion = latestAppVersion;
	}

}
