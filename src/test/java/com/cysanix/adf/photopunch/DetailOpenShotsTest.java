/*
 * Checks that a board uploaded with one open shot lists that shot on its detail screen, and that
 * tapping the shot starts composition carrying the downloaded file. The test logs in and uploads
 * through the shared server. It then opens the detail activity with the board id and waits for the
 * shot list to fill. Finally it follows the click to the intent of the activity that was started.
 */
package com.cysanix.adf.photopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.adf.photopunch.adapter.PunchShotCompositionData;
import com.cysanix.adf.photopunch.protocol.item.Openshots;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;

/**
 * A board uploaded with an open shot (catalogue sticker 3) shows it on its detail screen; a tap
 * downloads it and opens it in composition.
 */
public class DetailOpenShotsTest extends AppTestBase {

	@Test
	public void openShotOpensInComposition() throws Exception {
		loginAs(Robolectric.setupActivity(Activity.class), "openshooter");
		Openshots shot = new Openshots();
		shot.id = "3";
		String board = uploadBoard("PUBLIC", "with a sticker", shot);

		setTasks(1);
		Intent intent = new Intent().putExtra(PhotoPunchConstants.DETAIL_ACTIVITY_BOARDID_KEY, board);
		ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		// setup() does not deliver window focus, so focus is given explicitly before the list is
		// awaited.
		c.windowFocusChanged(true);
		final DetailActivity detail = c.get();
		final LinearLayout list = (LinearLayout) detail.findViewById(R.id.openshot_list);
		// The shot list fills asynchronously; one child matches the single shot uploaded above.
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.openshot_layout).getVisibility());
		assertEquals("1", ((TextView) detail.findViewById(R.id.openshotcount)).getText().toString());

		list.getChildAt(0).performClick();
		// The tap downloads before it starts composition, so the started activity is awaited
		// rather than read at once.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageCompositionActivity.class.getName(), next.getComponent().getClassName());
		PunchShotCompositionData data = next.getParcelableExtra("com.cysanix.adf.photopunch.composition.data");
		assertEquals(PunchShotCompositionData.OPEN_PUNCHSHOT, data.type);
		assertEquals("3", data.id);
		// The path ties the file to sticker 3, and a decoded width of 200 shows a real picture was
		// written to disk.
		assertTrue(data.uri.getPath().contains("s3"));
		assertEquals(200, BitmapFactory.decodeFile(data.uri.getPath()).getWidth());
	}
}
