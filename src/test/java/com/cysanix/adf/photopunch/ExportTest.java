/*
 * Drives the export and upload screens against the test server, which also records the Facebook
 * posts made through it. One test uploads a private board with a post and follows the post's short
 * link back to the board. Another shares an existing board from the detail screen: it copies the
 * URL, tries e-mail and posts to Facebook. A third checks that an upload still returns OK when
 * only the post fails. Robolectric does not run started activities, so each test builds the next
 * screen from the captured intent and hands its result back with receiveResult.
 */
package com.cysanix.adf.photopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.cysanix.adf.photopunch.protocol.GetMainBoardListResponse;
import com.cysanix.adf.photopunch.protocol.GetUserBoardListResponse;
import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.cysanix.adf.photopunch.utils.FacebookUtils;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.facebook.android.Facebook;

/** Export: upload a board (log-in, text, private, Facebook post with a short link); share from the detail screen. */
public class ExportTest extends AppTestBase {

	/**
	 * Keys that exportItem uses to find an export row; they must match the identifiers the export
	 * screen gives its items.
	 */
	static final String SERVER_ITEM = "com.skplanet.adf.photopunch.export.send_phopunch_server";
	static final String FACEBOOK_ITEM = "com.skplanet.adf.photopunch.export.send_facebook";

	/**
	 * Builds the export screen fully, gives it window focus and settles pending work, so the item
	 * rows exist before a test clicks one.
	 */
	static ActivityController<ExportActivity> export(Intent i) {
		ActivityController<ExportActivity> c = Robolectric.buildActivity(ExportActivity.class, i).setup();
		c.windowFocusChanged(true);
		settle();
		return c;
	}

	/** The user's latest Facebook post with this message, as the server kept it. */
	static JSONObject post(String message) throws Exception {
		// The server keeps posts under the access token with its "token-" prefix removed. Scanning
		// from the end returns the last matching entry, and the doc comment takes that entry as
		// the latest.
		java.util.List<JSONObject> feed = server.posts(FacebookUtils.getInstance().getAccessToken().substring("token-".length()));
		for (int i = feed.size() - 1; i >= 0; i--) {
			if (message.equals(feed.get(i).optString("message"))) {
				return feed.get(i);
			}
		}
		// Reached only when no post carries the message, so the test fails and names the missing
		// text.
		throw new AssertionError("no post " + message);
	}

	/**
	 * Linear search by board id; an empty list gives false.
	 */
	static boolean has(java.util.List<Boards> boards, String id) {
		for (Boards b : boards) {
			if (id.equals(b.id)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void uploadPrivateBoardWithFacebookPostAndShortLink() throws Exception {
		final ExportActivity e = export(new Intent(RuntimeEnvironment.getApplication(), ExportActivity.class)
				.putExtra("com.cysanix.adf.photopunch.upload.filename", png(120, 90, 0, Color.RED, Color.GREEN, 0).getPath())).get();
		exportItem(e, SERVER_ITEM).performClick();
		idle();
		// The server item starts the upload screen for a result; its intent is captured here so
		// the same intent can be replayed into receiveResult later.
		Intent upload = shadowOf(e).getNextStartedActivityForResult().intent;
		agreeTerms();
		ActivityController<AddMoreActivity> c = Robolectric.buildActivity(AddMoreActivity.class, upload).setup();
		c.windowFocusChanged(true);
		final AddMoreActivity a = c.get();
		((EditText) a.findViewById(R.id.description)).setText("a private board");
		// One click on the visibility toggle makes the board private, as the checks at the end
		// confirm.
		a.findViewById(R.id.board_visibility).performClick();
		a.findViewById(R.id.postbutton).performClick();
		// Posting is asynchronous; the upload screen finishing marks the end of it.
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Passing the upload result back is what marks the server row complete.
		shadowOf(e).receiveResult(upload, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals(View.VISIBLE, exportItem(e, SERVER_ITEM).findViewById(R.id.completeView).getVisibility());

		// the post links the board through the short link
		JSONObject post = post("a private board");
		String link = post.getString("link");
		assertTrue(link, link.startsWith(server.baseUrl() + "/s/"));
		// Redirects are turned off so that the 302 and its Location header can be read. Left on,
		// HttpURLConnection would follow the redirect to the board page.
		HttpURLConnection http = (HttpURLConnection) new URL(link).openConnection();
		http.setInstanceFollowRedirects(false);
		assertEquals(302, http.getResponseCode());
		String board = http.getHeaderField("Location");
		assertTrue(board, board.startsWith(server.baseUrl() + "/board/"));
		// The board id is the last path segment, e.g. ".../board/12" gives "12".
		String id = board.substring(board.lastIndexOf('/') + 1);

		// private: among the user's photos, not in latest
		GetUserBoardListResponse photos = (GetUserBoardListResponse) PhotoPunchProtocolUtils.getInstance().getPhotos(0, LoginManager.getInstance().userid);
		assertTrue(has(photos.boards, id));
		assertFalse(has(((GetMainBoardListResponse) PhotoPunchProtocolUtils.getInstance().getLatestList(0)).boards, id));
	}

	@Test
	public void shareFromDetailCopiesTheUrlAndPostsToFacebook() throws Exception {
		// In detail mode the filename extra carries the board URL; the clipboard check below shows
		// the screen treats it as a link, not a file.
		String url = server.baseUrl() + "/board/7";
		final ExportActivity e = export(new Intent(RuntimeEnvironment.getApplication(), ExportActivity.class)
				.putExtra("com.cysanix.adf.photopunch.upload.filename", url).putExtra("com.skplanet.adf.photopunch.export.from", PhotoPunchConstants.EXPORT_FROM_DETAIL_ACTIVITY)
				.putExtra("com.cysanix.adf.photopunch.detail.username", "kim").putExtra("com.cysanix.adf.photopunch.detail.description", "a board")
				.putExtra("com.cysanix.adf.photopunch.detail.image", "b7.png")
				.putExtra("com.cysanix.adf.photopunch.detail.image_width", 100).putExtra("com.cysanix.adf.photopunch.detail.image_height", 100)).get();
		exportItem(e, "com.skplanet.adf.photopunch.export.copy_url").performClick();
		idle();
		assertEquals(url, ((ClipboardManager) e.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		// without a mail app, the e-mail item does nothing
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		exportItem(e, "com.skplanet.adf.photopunch.export.send_email").performClick();
		idle();
		assertNull(shadowOf(e).getNextStartedActivity());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		// Facebook: log in first, then the comment screen, then the post
		agreeTerms();
		// The first Facebook click only logs in. After the login is valid, a second click opens
		// the comment screen.
		exportItem(e, FACEBOOK_ITEM).performClick();
		waitFor(() -> LoginManager.getInstance().isLoginValid());
		exportItem(e, FACEBOOK_ITEM).performClick();
		idle();
		Intent sns = shadowOf(e).getNextStartedActivityForResult().intent;
		SNSCommentActivity comment = Robolectric.buildActivity(SNSCommentActivity.class, sns).setup().get();
		((EditText) comment.findViewById(R.id.editText)).setText("look at this");
		comment.findViewById(R.id.postbutton).performClick();
		// The comment screen's result is forwarded; the post itself then completes asynchronously,
		// hence the wait on the completion marker.
		shadowOf(e).receiveResult(sns, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		waitFor(() -> exportItem(e, FACEBOOK_ITEM).findViewById(R.id.completeView).getVisibility() == View.VISIBLE);
		JSONObject post = post("look at this");
		assertEquals(url, post.getString("link"));
		// The post description joins the description and username extras as "<description> by
		// <username>".
		assertEquals("a board by kim", post.getString("description"));
		// The picture is sent as a short link on the server rather than as the image name from the
		// extras.
		assertTrue(post.getString("picture").startsWith(server.baseUrl() + "/s/"));
	}

	@Test
	public void uploadCountsAsDoneWhenOnlyTheFacebookPostFails() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddMoreActivity.class)
				.putExtra("com.cysanix.adf.photopunch.upload.filename", png(60, 40, 0, Color.RED, Color.RED, 0).getPath());
		ActivityController<AddMoreActivity> c = Robolectric.buildActivity(AddMoreActivity.class, i).setup();
		c.windowFocusChanged(true);
		final AddMoreActivity a = c.get();
		agreeTerms();
		// The user logs in on the upload screen itself, and the test waits for a valid session
		// before changing its token.
		LoginManager.getInstance().login(a, 10002);
		waitFor(() -> LoginManager.getInstance().isLoginValid());
		// the Graph refuses the session, the server still takes the board
		Field field = FacebookUtils.class.getDeclaredField("mFacebook");
		field.setAccessible(true);
		Facebook facebook = (Facebook) field.get(FacebookUtils.getInstance());
		String token = facebook.getAccessToken();
		facebook.setAccessToken("expired");
		// The finally block restores the token even if the wait fails, so the shared singleton is
		// not left with a bad session for later tests.
		try {
			a.findViewById(R.id.postbutton).performClick();
			waitFor(a::isFinishing);
		} finally {
			facebook.setAccessToken(token);
		}
		// The failure shows only as a toast; the upload screen still returns RESULT_OK.
		assertEquals(a.getString(R.string.post_facebook_failed_message), lastToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
