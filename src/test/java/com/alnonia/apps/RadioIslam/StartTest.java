/*
 * Robolectric tests of start-up: the launcher's two tabs point at their activities, the player
 * application has its engine, and the Play tab opens the playing screen only once the application
 * has a station.
 */
package com.alnonia.apps.RadioIslam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	// The README's start command: the launcher opens with its Play and Record tabs, and
	// the player application is created with its engine.
	@Test
	public void launcherOpensWithPlayAndRecordTabs() {
		BBCRadioTab tab = Robolectric.buildActivity(BBCRadioTab.class).setup().get();
		TabHost host = tab.getTabHost();
		// Each tab's content is read back as the Intent given to setContent and checked by the
		// class it names.
		assertEquals(Tab_PlayActivity.class.getName(), shadowOf(shadowOf(host).getSpecByTag("Play"))
				.getContentAsIntent().getComponent().getClassName());
		assertEquals(Tab_RecordActivity.class.getName(), shadowOf(shadowOf(host).getSpecByTag("Record"))
				.getContentAsIntent().getComponent().getClassName());
		assertNotNull(((player) RuntimeEnvironment.getApplication()).mlingstechAudio);
	}

	// With no station the Play tab toasts; with one it opens the playing screen.
	@Test
	public void playTabNeedsAStation() {
		ActivityController<Tab_PlayActivity> tab = Robolectric.buildActivity(Tab_PlayActivity.class).setup();
		// setup has already run onResume once, so the toast is shown and no activity was started.
		assertEquals("Have no choice radio", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tab.get()).getNextStartedActivity());

		((player) RuntimeEnvironment.getApplication()).setData("News", "", "", "http://127.0.0.1:1/", "", "", "");
		// Pausing and resuming repeats the station check, this time with a station set.
		tab.pause().resume();
		Intent started = shadowOf(tab.get()).getNextStartedActivity();
		assertEquals(Tab_PlayingActivity.class.getName(), started.getComponent().getClassName());
	}
}
