package com.cysanix.adf.photopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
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
import com.cysanix.adf.photopunch.protocol.UploadBoardResponse;
import com.cysanix.adf.photopunch.protocol.item.Openshots;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;

/**
 * A board uploaded with an open shot (catalogue sticker 3) shows it on its detail screen; a tap
 * downloads it and opens it in composition.
 */
public class DetailOpenShotsTest extends AppTestBase {

	@Test
	public void openShotOpensInComposition() throws Exception {
		loginAs(Robolectric.setupActivity(Activity.class), "openshooter");
		File file = File.createTempFile("board", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
		Openshots shot = new Openshots();
		shot.id = "3";
		ArrayList<Openshots> shots = new ArrayList<Openshots>();
		shots.add(shot);
		UploadBoardResponse res = (UploadBoardResponse) PhotoPunchProtocolUtils.getInstance().uploadContent("PUBLIC",
				file.getPath(), file.getPath(), "with a sticker", shots, null);

		setTasks(1);
		Intent intent = new Intent().putExtra(PhotoPunchConstants.DETAIL_ACTIVITY_BOARDID_KEY,
				res.url.substring(res.url.lastIndexOf('/') + 1));
		ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		c.windowFocusChanged(true);
		final DetailActivity detail = c.get();
		final LinearLayout list = (LinearLayout) detail.findViewById(R.id.openshot_list);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.openshot_layout).getVisibility());
		assertEquals("1", ((TextView) detail.findViewById(R.id.openshotcount)).getText().toString());

		list.getChildAt(0).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageCompositionActivity.class.getName(), next.getComponent().getClassName());
		PunchShotCompositionData data = next.getParcelableExtra("com.cysanix.adf.photopunch.composition.data");
		assertEquals(PunchShotCompositionData.OPEN_PUNCHSHOT, data.type);
		assertEquals("3", data.id);
		assertTrue(data.uri.getPath().contains("s3"));
		assertEquals(200, BitmapFactory.decodeFile(data.uri.getPath()).getWidth());
	}

	@After
	public void logout() {
		LoginManager.getInstance().logout();
	}
}
