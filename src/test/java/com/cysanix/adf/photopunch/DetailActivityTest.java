package com.cysanix.adf.photopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.adf.photopunch.adapter.BoardAdapter;
import com.cysanix.adf.photopunch.adapter.CommentListAdapter;
import com.cysanix.adf.photopunch.protocol.GetMainBoardListResponse;
import com.cysanix.adf.photopunch.protocol.GetNotificationsResponse;
import com.cysanix.adf.photopunch.protocol.LoginResponse;
import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.cysanix.adf.photopunch.protocol.item.Comments;
import com.cysanix.adf.photopunch.protocol.item.Openshots;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.utils.http.HttpCallbackAdapter;
import com.cysanix.adf.utils.http.ProtocolResponse;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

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
		final String owner = serverLogin("token-detailowner");
		LoginManager.getInstance().userid = owner;
		File png = new File(pictures, "board.png");
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PPU.uploadContent("PUBLIC", png.getPath(), png.getPath(), "my board", new ArrayList<Openshots>(), null);
		final Boards board = ((GetMainBoardListResponse) PPU.getLatestList(0)).boards.get(0);
		for (int i = 0; i < 21; i++) {
			PPU.comment(board.id, owner, "c" + i, null);
		}

		// a logged-out visitor (who agreed to the terms before) opens it from the latest grid
		LoginManager.getInstance().userid = "";
		RuntimeEnvironment.getApplication().getSharedPreferences(PhotoPunchConstants.PREF_PHOTOPUNCH_KEY,
				Context.MODE_PRIVATE).edit().putBoolean("termsagreed", true).commit();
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

		detail.findViewById(R.id.like_button).performClick();
		waitFor(() -> "1".equals(text(detail, R.id.likecount)));
		assertTrue(LoginManager.getInstance().isLoginValid());
		assertTrue(detail.findViewById(R.id.like_button).isSelected());

		detail.findViewById(R.id.more_button).performClick();
		waitFor(() -> comments.getCount() == 21);
		assertEquals(View.GONE, detail.findViewById(R.id.more_button).getVisibility());

		((EditText) detail.findViewById(R.id.editText)).setText("nice");
		detail.findViewById(R.id.postbutton).performClick();
		waitFor(() -> comments.getCount() == 22);
		assertEquals("nice", ((Comments) comments.getItem(21)).message);

		// own comment: long press, confirm; the adapter's broadcast deletes it
		View row = comments.getView(21, null, (ListView) detail.findViewById(R.id.listview));
		row.findViewById(R.id.layout).performLongClick();
		confirmPopup();
		waitFor(() -> comments.getCount() == 21 && "21".equals(text(detail, R.id.commentcount)));
		returnToMain(detail);
		String visitor = LoginManager.getInstance().userid;

		// the owner has the like (and the comment) as notifications, and sees the owner controls
		LoginManager.getInstance().userid = owner;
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
			assertFalse(((Boards) grid.getAdapter().getItem(i)).id.equals(board.id));
		}
	}

	private static String serverLogin(String token) throws Exception {
		final LoginResponse[] res = new LoginResponse[1];
		PPU.login(token, new HttpCallbackAdapter() {
			@Override
			public void httpResponse(ProtocolResponse r) {
				res[0] = (LoginResponse) r;
			}
		});
		waitFor(() -> res[0] != null);
		return res[0].userid;
	}

	/** Taps the board in the main screen's latest grid, starts the detail it asks for and waits for its data. */
	private DetailActivity openFromGrid(Boards board) throws Exception {
		BoardAdapter adapter = (BoardAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Boards) adapter.getItem(i)).id.equals(board.id)) {
				adapter.getView(i, null, grid).performClick();
			}
		}
		do {
			detailIntent = shadowOf(main).getNextStartedActivityForResult().intent;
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

	@After
	public void logout() {
		LoginManager.getInstance().logout();
	}
}
