/*
 * Robolectric tests of the playing screen for the station "News": the favourite toggle and its cap
 * of twenty, the sleep timer's dialog, countdown and exit, share, the logo's programme page, the
 * schedule popup read from a local HTTP server, and the volume bar and keys. setUp builds a fresh
 * screen for each test, and tearDown stops the player and clears the static sleep and timer state
 * that later tests would otherwise see.
 */
package com.alnonia.apps.RadioIslam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayingScreenTest {
	player app;
	ActivityController<Tab_PlayingActivity> controller;
	Tab_PlayingActivity screen;

	@Before
	public void setUp() {
		// Clears the static screen state before the application gets a station and a screen is
		// built.
		TestSupport.resetScreens();
		app = (player) RuntimeEnvironment.getApplication();
		app.setData("News", "", "", "", "", "", "");
		// Live mode, not playback of a recording, since this flag is static and other tests set
		// it.
		Tab_PlayingActivity.isRecordPlay = false;
		controller = Robolectric.buildActivity(Tab_PlayingActivity.class).setup();
		screen = controller.get();
	}

	@After
	public void tearDown() {
		app.stop();
		BBCRadioTab.isSleep = false;
		// mt is static and outlives the screen, so it is stopped and dropped here.
		if (Tab_PlayingActivity.mt != null) Tab_PlayingActivity.mt.stop();
		Tab_PlayingActivity.mt = null;
	}

	void click(int id) {
		// performClick runs the listener whatever the view's visibility.
		screen.findViewById(id).performClick();
	}

	int favButtonImage() {
		// Reads which drawable the favourite button's background was inflated from.
		return shadowOf(screen.fav.getBackground()).getCreatedFromResId();
	}

	// The favourite button adds the station and shows it saved; again removes it. The
	// favourites can be read again after they were closed.
	@Test
	public void favouriteToggles() {
		assertEquals(R.drawable.save, favButtonImage());
		// The view with id 15 is the one that switches screen.fav between save and save_ed.
		click(15);
		assertEquals(R.drawable.save_ed, favButtonImage());
		// Closing and then reopening getFav shows that the favourite was stored, not only held in
		// memory.
		getFav.close(app);
		assertTrue(getFav.getInstance(app).getFavTitles().contains("News"));
		click(15);
		assertEquals(R.drawable.save, favButtonImage());
		assertFalse(getFav.getInstance(app).getFavTitles().contains("News"));
	}

	// With 20 favourites a new one drops the oldest.
	@Test
	public void favouritesKeepTwenty() {
		ToDoDB_Favorite db = new ToDoDB_Favorite(app);
		// Twenty favourites, f0 to f19, fill the list before the screen's click adds a
		// twenty-first.
		for (int i = 0; i < 20; i++) db.insert("f" + i, "", "", "", "", "", "");
		db.close();
		click(15);
		assertEquals(20, getFav.getInstance(app).getFavTitles().size());
		// The new station comes first, and the oldest, f0, is the one dropped.
		assertEquals("News", getFav.getInstance(app).getFavTitles().get(0));
		assertFalse(getFav.getInstance(app).getFavTitles().contains("f0"));
	}

	// A time from the sleep dialog starts the countdown; below zero the app exits.
	@Test
	public void sleepTimerCountsDownAndExits() throws Exception {
		click(14);
		ListView times = ShadowDialog.getLatestDialog().findViewById(R.id.sleepTimes);
		// Position 1 is "15 minutes", so the countdown shows 15:00 for 900 seconds.
		times.performItemClick(null, 1, 1);
		// Runs the posted main-thread work so that the dismissal and the timer display are
		// visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(BBCRadioTab.isSleep);
		assertEquals("15:00", Tab_PlayingActivity.timer.getText().toString());
		assertEquals(View.VISIBLE, Tab_PlayingActivity.timer.getVisibility());

		// One second left, so the next ticks take the countdown below zero.
		BBCRadioTab.recLen = 1;
		TestSupport.waitFor("exit", () -> screen.isFinishing());
		// ShadowProcess records the killProcess call instead of ending the test process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// "Off" turns the timer off and hides the countdown.
	@Test
	public void sleepTimerOff() {
		BBCRadioTab.isSleep = true;
		click(14);
		ListView times = ShadowDialog.getLatestDialog().findViewById(R.id.sleepTimes);
		// Position 0 is "Off".
		times.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(BBCRadioTab.isSleep);
		assertEquals(View.INVISIBLE, Tab_PlayingActivity.timer.getVisibility());
	}

	// Share opens a mail chooser, or toasts when no app can send mail.
	@Test
	public void shareOpensAMailChooser() {
		click(16);
		// The first click finds a mail app, so a chooser that wraps a mailto SENDTO intent is
		// started.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		// From here on, starting an activity that nothing resolves throws, which the screen
		// reports with a toast.
		shadowOf(app).checkActivities(true);
		click(16);
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	// The logo opens the programme page, and does nothing without one.
	@Test
	public void logoOpensTheProgrammePage() {
		click(17);
		// With no programme URL set, the logo starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Port 1 on the loopback address; the test only checks the URL handed on, never a page
		// load.
		app.setPro("http://127.0.0.1:1/schedule");
		click(17);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		WebView view = web.findViewById(R.id.webView1);
		// trim allows whitespace around the URL the WebView was given.
		assertEquals("http://127.0.0.1:1/schedule", shadowOf(view).getLastLoadedUrl().trim());
	}

	/**
	 * Serves page once, points the programme URL at it, opens the schedule popup and waits until
	 * its progress bar hides, which marks the load as ended.
	 */
	PopupWindow schedule(String page) throws Exception {
		byte[] body = page.getBytes("UTF-8");
		HttpServer server = TestSupport.serve(body, body.length, new int[1]);
		try {
			app.setPro(TestSupport.url(server, "/schedule"));
			click(R.id.list);
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			View progress = popup.getContentView().findViewById(R.id.progressBar1);
			TestSupport.waitFor("schedule", () -> progress.getVisibility() == View.INVISIBLE);
			return popup;
		} finally {
			// Stopped even when waiting fails, so that no server outlives the test.
			server.stop(0);
		}
	}

	static String row(PopupWindow popup, int i, String key) {
		ListAdapter rows = ((ListView) popup.getContentView().findViewById(R.id.listView1)).getAdapter();
		// Each row of the list is a map; Itime holds the time span and Ititle the title.
		return (String) ((Map<?, ?>) rows.getItem(i)).get(key);
	}

	// The schedule page is fetched and its times and titles listed.
	@Test
	public void scheduleListsTimesAndTitles() throws Exception {
		// The list button is hidden, yet performClick in schedule still runs its listener.
		assertEquals(View.INVISIBLE, screen.list.getVisibility());
		PopupWindow popup = schedule("<html><div id=\"broadcasts\"><h3>06:00 &#8211; 07:00</h3><h4><a>Morning</a></h4>"
				+ "<h3>07:00 &#8211; 08:00</h3><h4>Quran</h4></div><p id=\"tomorrow-bar\"></p></html>");
		// The dash entity becomes "--", and the surrounding spaces are kept.
		assertEquals("06:00 -- 07:00", row(popup, 0, "Itime"));
		assertEquals("Morning", row(popup, 0, "Ititle"));
		assertEquals("Quran", row(popup, 1, "Ititle"));
	}

	// Pages with start and end spans are listed as start and end time, with the title.
	@Test
	public void scheduleReadsSpans() throws Exception {
		PopupWindow popup = schedule("<div id=\"broadcasts\"><span class=\"starttime\">06:00</span>"
				+ "<span class=\"endtime\">&#8211;07:00</span><span class=\"title\">Morning\n News</span>"
				+ "<p id=\"tomorrow-bar\">");
		assertEquals("06:00--07:00", row(popup, 0, "Itime"));
		// The newline and the following space inside the title are read as one space.
		assertEquals("Morning News", row(popup, 0, "Ititle"));
	}

	// A page without the markers shows NoContent.
	@Test
	public void scheduleWithoutMarkersShowsNoContent() throws Exception {
		PopupWindow popup = schedule("<html><body>No schedule today</body></html>");
		assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.NoContent).getVisibility());
	}

	// The user's drag sets the music volume, which a return to the screen keeps; volume keys
	// only move the bar; back leaves.
	@Test
	public void volumeBarAndKeys() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// fromUser true, as a drag would report it.
		shadowOf(screen.seekBar).getOnSeekBarChangeListener().onProgressChanged(screen.seekBar, 5, true);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Pausing and resuming must neither reset the music volume nor move the bar away from it.
		controller.pause().resume();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5, screen.seekBar.getProgress());

		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, screen.seekBar.getProgress());
		// The key moved only the bar; the stream volume is still 5.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}
}
