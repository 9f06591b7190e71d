/*
 * Drives the main screen from launch. The intro splash is started first, and the test stands in
 * for its return by pausing and resuming the activity, after which the tabs load. Tests cover the
 * punch tab's local images and its settings, a missing SD card, the gallery's popular and latest
 * lists with paging, a dead server, the My tab's log-in and notification count, a forced update, a
 * shared image and the renaming of old files. Server address, login state and the settings are
 * shared through singletons and a system property.
 */
package com.cysanix.adf.photopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.adf.photopunch.adapter.BoardAdapter;
import com.cysanix.adf.photopunch.adapter.MainPopularAdapter;
import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.stubserver.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class MainActivityTest extends AppTestBase {

	/**
	 * Every launch here goes through this helper, so setTasks(1) is always called before the
	 * activity is created.
	 */
	private static ActivityController<MainActivity> launch(Intent intent) {
		setTasks(1);
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** The splash finishes: MainActivity, underneath, resumes and loads its tab. */
	private static MainActivity afterSplash(ActivityController<MainActivity> c) {
		// Pausing and resuming stands in for the splash finishing with the main screen back on
		// top; idle then lets the tab's loading run.
		c.pause().resume();
		idle();
		return c.get();
	}

	private static void touch(View view, int action, float x, float y, long time) {
		// The event is dispatched straight to the view, so x and y are in that view's own
		// coordinates; the down time is 0.
		MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void startsBehindTheSplashOnThePunchTab() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof PhotoPunchApplication);
		File sd = Environment.getExternalStorageDirectory();
		// One punch-shot file, so the punch list below shows exactly one child.
		png(new File(sd, "photopunch/punchshots/shot.png"), 60, 40);
		// A media row is inserted and the recent-photo lookup gives its path; a PNG is then
		// written there so that the path points to a real image.
		ContentValues recent = new ContentValues();
		recent.put(MediaStore.Images.Media.DISPLAY_NAME, "recent.png");
		recent.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, recent);
		String recentPath = MediaScannerUtils.getInstance().getRecentPhoto(RuntimeEnvironment.getApplication().getContentResolver());
		png(new File(recentPath), 60, 40);

		ActivityController<MainActivity> c = launch(null);
		assertEquals(IntroActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		MainActivity main = afterSplash(c);
		assertTrue(main.findViewById(R.id.tab_punch_button).isSelected());
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.punch_list)).getChildCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.kenburn_view).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.camera_preview).getVisibility());

		// Both off in the settings: the plain album and camera images instead.
		PhotoPunchConstants.setCameraPreview(false);
		// Both settings are turned off, then the tab is switched away and back so that the punch
		// tab applies them again.
		PhotoPunchConstants.setKenburnImage(false);
		main.findViewById(R.id.tab_gallery_button).performClick();
		main.findViewById(R.id.tab_punch_button).performClick();
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.kenburn_view).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.galery_image).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.punch_camera_default_image).getVisibility());
	}

	@Test
	public void startWithoutAnSdCardTellsSo() throws Exception {
		// With external storage unmounted, launching shows the popup instead of the tabs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		launch(null).visible();
		idle();
		TextView message = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.content1);
		assertEquals("No sdcard detected", message.getText().toString());
	}

	@Test
	public void galleryListsPopularAndLatestBoardsAndPagesOn() throws Exception {
		MainActivity main = afterSplash(launch(null));
		loginAs(main, "gallery");
		// The first board gets a like so it shows among the popular boards. Thirty-one more boards
		// make 32 in all, more than the first page of 30 in the latest list.
		String first = uploadBoard("PUBLIC", "first");
		PhotoPunchProtocolUtils.getInstance().like(first, LoginManager.getInstance().userid, 1, null);
		for (int i = 0; i < 31; i++) {
			uploadBoard("PUBLIC", "board " + i);
		}

		main.findViewById(R.id.tab_gallery_button).performClick();
		waitFor(() -> main.getAdapter() instanceof MainPopularAdapter && main.getAdapter().getCount() > 0);
		MainPopularAdapter popular = (MainPopularAdapter) main.getAdapter();
		assertTrue(Arrays.asList(popular.getIDsString().split(",")).contains(first));
		View grid = main.findViewById(R.id.listview);
		View cell = ((ViewGroup) grid).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		// A press and release 2 pixels inside the first cell, 50 ms apart, counts as a click on
		// the popular item.
		touch(grid, MotionEvent.ACTION_DOWN, cell.getLeft() + 2, cell.getTop() + 2, now);
		touch(grid, MotionEvent.ACTION_UP, cell.getLeft() + 2, cell.getTop() + 2, now + 50);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((Boards) popular.getItem(0)).id, detail.getStringExtra("com.cysanix.adf.photopunch.detail.boardid"));

		main.findViewById(R.id.gallery_tab_latest).performClick();
		waitFor(() -> main.getAdapter() instanceof BoardAdapter && main.getAdapter().getCount() > 0);
		BoardAdapter latest = (BoardAdapter) main.getAdapter();
		int firstPage = latest.getCount();
		assertEquals(30, firstPage);
		// Scroll to the end of the first page: the next page is appended.
		PullToRefreshGridView pull = (PullToRefreshGridView) main.findViewById(R.id.gridview);
		GridView latestGrid = pull.getRefreshableView();
		// Swipes up, from y = 250 to 50 over a second, at most 20 times. The loop stops as soon as
		// the count grows past the first page, and each swipe waits for any refresh to end.
		for (int i = 0; i < 20 && latest.getCount() == firstPage; i++) {
			now = SystemClock.uptimeMillis();
			touch(latestGrid, MotionEvent.ACTION_DOWN, 50, 250, now);
			touch(latestGrid, MotionEvent.ACTION_MOVE, 50, 50, now + 1000);
			touch(latestGrid, MotionEvent.ACTION_UP, 50, 50, now + 1500);
			waitFor(() -> !pull.isRefreshing());
		}
		waitFor(() -> latest.getCount() > firstPage);
		// The joined ids must have one entry per loaded item, so the appended page neither drops
		// nor repeats ids.
		assertEquals(latest.getCount(), latest.getIDsString().split(",").length);

		// A page that comes after the list was dropped (as a detail change does) is shown, not lost.
		main.setAdapter(null);
		// With the adapter dropped, an arriving page must create a new adapter and set it on the
		// grid; page 0 holds 30 boards.
		main.contentAppended(PhotoPunchProtocolUtils.getInstance().getLatestList(0));
		assertSame(main.getAdapter(), latestGrid.getAdapter());
		assertEquals(firstPage, main.getAdapter().getCount());
	}

	@Test
	public void galleryWithoutTheServerTellsOfTheNetworkError() throws Exception {
		ActivityController<MainActivity> c = launch(null);
		MainActivity main = afterSplash(c);
		c.windowFocusChanged(true);
		// The server address is changed only after the splash, so only the gallery load meets the
		// dead server.
		System.setProperty("photopunch.server", deadServer());
		main.findViewById(R.id.tab_gallery_button).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		TextView message = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.content1);
		// The popup shows the first entry of the network-error messages, and the gallery stays
		// empty.
		assertEquals(main.getResources().getStringArray(R.array.networkerror_message_array)[0], message.getText().toString());
		assertEquals(0, main.getAdapter().getCount());
	}

	@Test
	public void myTabAfterLogInShowsTheUserAndNewNotifications() throws Exception {
		ActivityController<MainActivity> c = launch(null);
		MainActivity main = afterSplash(c);
		// The owner uploads a board, and a second user likes it and comments on it. That gives the
		// owner two notifications. Logging in again as the owner must give back the same id, and
		// then the session is ended.
		String owner = loginAs(main, "mia");
		String id = uploadBoard("PUBLIC", "mine");
		String fan = loginAs(main, "fan of mia");
		PhotoPunchProtocolUtils.getInstance().like(id, fan, 1, null);
		PhotoPunchProtocolUtils.getInstance().comment(id, fan, "nice", null);
		assertEquals(owner, loginAs(main, "mia"));
		LoginManager.getInstance().logout();

		// logged out, the My tab offers the log-in bar; logging in there fills the tab
		main.findViewById(R.id.tab_my_button).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_login_bar).getVisibility());
		main.findViewById(R.id.my_login_bar).performClick();
		waitFor(() -> main.getAdapter() != null);
		assertEquals(owner, LoginManager.getInstance().userid);
		assertEquals(View.VISIBLE, main.findViewById(R.id.my_user_bar).getVisibility());
		assertEquals("mia", ((TextView) main.findViewById(R.id.my_user_name)).getText().toString());
		// The like and the comment make two notifications, shown in the My tab, its list and the
		// tab badge.
		assertEquals("2", ((TextView) main.findViewById(R.id.my_noti_num)).getText().toString());
		assertEquals(2, main.getAdapter().getCount());
		TextView badge = (TextView) main.findViewById(R.id.tab_noti0);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void forcedUpdateFromAppInfoClosesTheApp() throws Exception {
		// A second stub server answers app-info requests; it is stopped in the finally block even
		// if the test fails.
		StubServer newer = StubServer.start(0, null, 2);
		System.setProperty("photopunch.server", newer.baseUrl());
		try {
			ActivityController<MainActivity> c = launch(null);
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// Confirming the update popup finishes the activity; the controller is then taken
			// through destroy.
			popup.getContentView().findViewById(R.id.yesbutton).performClick();
			assertTrue(c.get().isFinishing());
			c.pause().stop().destroy();
		} finally {
			newer.stop();
		}
	}

	@Test
	public void sharedImageStartsSegmentation() throws Exception {
		Uri image = Uri.fromFile(png(new File(Environment.getExternalStorageDirectory(), "shared.png"), 60, 40));
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
		// A shared image still starts the intro first; segmentation follows, with the stream URI
		// as its data.
		MainActivity main = launch(send).get();
		assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Intent segment = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageSegmentationActivity.class.getName(), segment.getComponent().getClassName());
		assertEquals(image, segment.getData());
	}

	@Test
	public void migrationRenamesPchFiles() throws Exception {
		File old = png(new File(Environment.getExternalStorageDirectory(), "photopunch/punchshots/old.pch"), 60, 40);
		MainActivity main = afterSplash(launch(null));
		assertFalse(old.exists());
		assertTrue(new File(old.getParentFile(), "old.png").exists());
		// The launch renamed the old .pch file to .png, which the punch list then shows. The
		// stored flag turns false so that the renaming runs only once.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.punch_list)).getChildCount());
		// once only
		assertFalse(main.getSharedPreferences("convertpng", Context.MODE_PRIVATE).getBoolean("needconvert.pch.to.png", true));
	}
}
