package com.cysanix.adf.photopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startsBehindTheSplashOnThePunchTab() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof PhotoPunchApplication);
		setTasks(1);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		Intent splash = shadowOf(main).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), splash.getComponent().getClassName());
		c.pause().resume();
		idle();
		assertTrue(main.findViewById(R.id.tab_punch_button).isSelected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.punch_nolibrary).getVisibility());
	}
}
