package com.cysanix.adf.photopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.adf.photopunch.adapter.BoardAdapter;
import com.cysanix.adf.photopunch.adapter.CommentListAdapter;
import com.cysanix.adf.photopunch.protocol.GetNotificationsResponse;
import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.cysanix.adf.photopunch.protocol.item.Comments;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.utils.ImageUtils.FastBitmapDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.skplanet.pics.android.PicsImageView;

/**
 * Board detail, opened from the main screen's latest grid: a visitor likes (logging in first), loads
 * more comments, adds and deletes one; the owner then has a notification, changes the public type and
 * deletes the board, and the grid reloads without it.
 */
public class DetailActivityTest extends AppTestBase {
	private static final PhotoPunchProtocolUtils PPU = PhotoPunchProtocolUtils.getInstance();

	private MainActivity main;
	private GridView grid;
	private Intent detailIntent;

	@Test
	public void visitorLikesAndCommentsThenOwnerChangesAndDeletes() throws Exception {
		// the owner posts a board with 21 comments (one more than a page)
		final String owner = loginAs(Robolectric.buildActivity(Activity.class).setup().get(), "detailowner");
		final String board = uploadBoard("PUBLIC", "my board");
		for (int i = 0; i < 21; i++) {
			PPU.comment(board, owner, "c" + i, null);
		}

		// a logged-out visitor on another device (the terms agreed at the log-in before) opens it from the latest grid
		LoginManager.getInstance().logout();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "detailvisitor");
		setTasks(1);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		mc.windowFocusChanged(true);
		main = mc.get();
		main.findViewById(R.id.tab_gallery_button).performClick();
		idle();
		main.findViewById(R.id.gallery_tab_latest).performClick();
		grid = ((PullToRefreshGridView) main.findViewById(R.id.gridview)).getRefreshableView();
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

		final DetailActivity detail = openFromGrid(board);
		final CommentListAdapter comments = comments(detail);
		assertEquals(View.GONE, detail.findViewById(R.id.owner_layout).getVisibility());
		assertEquals(20, comments.getCount());
		assertEquals("21", text(detail, R.id.commentcount));
		// the board's picture is asked for at its view's size, so the whole of it shows
		final PicsImageView image = (PicsImageView) detail.findViewById(R.id.imageView);
		waitFor(() -> image.isDownlaodComplete());
		settle();
		assertEquals(image.getWidth(), ((FastBitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		detail.findViewById(R.id.like_button).performClick();
		waitFor(() -> "1".equals(text(detail, R.id.likecount)));
		assertTrue(LoginManager.getInstance().isLoginValid());
		assertTrue(detail.findViewById(R.id.like_button).isSelected());

		detail.findViewById(R.id.more_button).performClick();
		waitFor(() -> comments.getCount() == 21);
		assertEquals(View.GONE, detail.findViewById(R.id.more_button).getVisibility());
		// scrolling through the comments recycles their rows
		ListView list = (ListView) detail.findViewById(R.id.listview);
		for (int i = 0; i < list.getCount(); i += 3) {
			list.setSelection(i);
			settle();
		}
		assertTrue(list.getLastVisiblePosition() >= 21);

		((EditText) detail.findViewById(R.id.editText)).setText("nice");
		detail.findViewById(R.id.postbutton).performClick();
		waitFor(() -> comments.getCount() == 22);
		assertEquals("nice", ((Comments) comments.getItem(21)).message);

		// own comment: long press, confirm; the adapter's broadcast deletes it
		View row = comments.getView(21, null, list);
		row.findViewById(R.id.layout).performLongClick();
		confirmPopup();
		waitFor(() -> comments.getCount() == 21 && "21".equals(text(detail, R.id.commentcount)));
		returnToMain(detail);
		String visitor = LoginManager.getInstance().userid;

		// the owner has the like (and the comment) as notifications, and sees the owner controls
		assertEquals(owner, loginAs(main, "detailowner"));
		GetNotificationsResponse notis = (GetNotificationsResponse) PPU.getNotifications(0, owner);
		assertEquals("comment", notis.notifications.get(0).notiType);
		assertEquals("fun", notis.notifications.get(1).notiType);
		assertEquals(visitor, notis.notifications.get(1).user);

		final DetailActivity own = openFromGrid(board);
		final TextView visibility = (TextView) own.findViewById(R.id.board_visibility);
		assertEquals(View.VISIBLE, own.findViewById(R.id.owner_layout).getVisibility());
		assertEquals("Public", visibility.getText().toString());
		visibility.performClick();
		waitFor(() -> "Private".equals(visibility.getText().toString()));

		own.findViewById(R.id.delete_button).performClick();
		confirmPopup();
		waitFor(() -> own.isFinishing());
		returnToMain(own);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			assertFalse(((Boards) grid.getAdapter().getItem(i)).id.equals(board));
		}
	}

	/** Taps the board in the main screen's latest grid, starts the detail it asks for and waits for its data. */
	private DetailActivity openFromGrid(String board) throws Exception {
		BoardAdapter adapter = (BoardAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Boards) adapter.getItem(i)).id.equals(board)) {
				adapter.getView(i, null, grid).performClick();
			}
		}
		do {
			ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			assertNotNull("no DetailActivity started", started);
			detailIntent = started.intent;
		} while (!detailIntent.getComponent().getClassName().equals(DetailActivity.class.getName()));
		ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup();
		c.windowFocusChanged(true);
		final DetailActivity detail = c.get();
		waitFor(() -> !text(detail, R.id.commentcount).isEmpty());
		return detail;
	}

	/** The detail's result goes back to the main screen, which reloads its grid when told of a change. */
	private void returnToMain(Activity detail) throws Exception {
		Intent result = shadowOf(detail).getResultIntent();
		assertTrue(result.getBooleanExtra(PhotoPunchConstants.DETAIL_ACTIVITY_MODIFIED_KEY, false));
		final Object before = grid.getAdapter();
		shadowOf(main).receiveResult(detailIntent, shadowOf(detail).getResultCode(), result);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter() != before);
	}

	private static CommentListAdapter comments(DetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.listview);
		return (CommentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void confirmPopup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.yesbutton).performClick();
		idle();
	}
}
