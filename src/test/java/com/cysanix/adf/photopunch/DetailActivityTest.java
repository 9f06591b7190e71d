package com.cysanix.adf.photopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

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
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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

/**
 * Board detail: a visitor likes (logging in first), loads more comments, adds and deletes one; the
 * owner then has a notification, changes the public type and deletes the board.
 */
public class DetailActivityTest extends AppTestBase {
	private static final PhotoPunchProtocolUtils PPU = PhotoPunchProtocolUtils.getInstance();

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
		Boards board = ((GetMainBoardListResponse) PPU.getLatestList(0)).boards.get(0);
		for (int i = 0; i < 21; i++) {
			PPU.comment(board.id, owner, "c" + i, null);
		}

		// a logged-out visitor (who agreed to the terms before) opens it from the latest list
		LoginManager.getInstance().userid = "";
		RuntimeEnvironment.getApplication().getSharedPreferences(PhotoPunchConstants.PREF_PHOTOPUNCH_KEY,
				Context.MODE_PRIVATE).edit().putBoolean("termsagreed", true).commit();
		final DetailActivity detail = openDetail(board);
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
		assertModified(detail);
		String visitor = LoginManager.getInstance().userid;

		// the owner has the like (and the comment) as notifications, and sees the owner controls
		LoginManager.getInstance().userid = owner;
		GetNotificationsResponse notis = (GetNotificationsResponse) PPU.getNotifications(0, owner);
		assertEquals("comment", notis.notifications.get(0).notiType);
		assertEquals("fun", notis.notifications.get(1).notiType);
		assertEquals(visitor, notis.notifications.get(1).user);

		final DetailActivity own = openDetail(board);
		final TextView visibility = (TextView) own.findViewById(R.id.board_visibility);
		assertEquals(View.VISIBLE, own.findViewById(R.id.owner_layout).getVisibility());
		assertEquals("Public", visibility.getText().toString());
		visibility.performClick();
		waitFor(() -> "Private".equals(visibility.getText().toString()));

		own.findViewById(R.id.delete_button).performClick();
		confirmPopup();
		waitFor(() -> own.isFinishing());
		assertModified(own);
		for (Boards b : ((GetMainBoardListResponse) PPU.getLatestList(0)).boards) {
			assertFalse(b.id.equals(board.id));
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

	/** Started the way the latest grid starts it, then waits for the board's detail. */
	private static DetailActivity openDetail(Boards board) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PhotoPunchActivityManager.getInstance().goDetailActivityForResult(host, board, 106, board.id);
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		c.windowFocusChanged(true);
		final DetailActivity detail = c.get();
		waitFor(() -> !text(detail, R.id.commentcount).isEmpty());
		return detail;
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

	private static void assertModified(Activity a) {
		Intent result = shadowOf(a).getResultIntent();
		assertTrue(result.getBooleanExtra(PhotoPunchConstants.DETAIL_ACTIVITY_MODIFIED_KEY, false));
	}
}
