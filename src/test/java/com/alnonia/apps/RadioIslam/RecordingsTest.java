/*
 * Robolectric tests of recordings: the choice of storage root before the first recording, the
 * Record tab's list with its date and duration, cleanup and deletion, and opening a recording in
 * the playing screen's record mode. Files go in myBBCRadio under the external storage root, and
 * each station's prefs live in the "log" SharedPreferences.
 */
package com.alnonia.apps.RadioIslam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
	player app;
	String root;
	File folder;
	SharedPreferences log;

	// player.setData makes the icon folder /sdcard/lingtechradioicon on this machine while a card
	// is mounted, so the tests mount one only around the screens that need it.
	static void mount(boolean mounted) {
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
	}

	@Before
	public void setUp() {
		TestSupport.resetScreens();
		app = (player) RuntimeEnvironment.getApplication();
		root = Environment.getExternalStorageDirectory().getAbsolutePath();
		folder = new File(root, "myBBCRadio");
		// The folder is created ahead so that recording writes files into it.
		folder.mkdirs();
		log = app.getSharedPreferences("log", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** A recording of the station as the playing screen saves it: its prefs and a WAV of 3 s. */
	File recording(String title, long millis) throws Exception {
		// The station's _slogo pref marks it as a saved station, which keeps its file off the list
		// of strays to delete.
		log.edit().putString(title + "_slogo", "icon.png").commit();
		File wav = new File(folder, title + "_" + millis + ".wavt");
		try (FileOutputStream out = new FileOutputStream(wav)) {
			// A 44-byte header, then zeros filling the file to 48000 bytes.
			out.write(TestSupport.wavHeader(TestSupport.RATE, TestSupport.CHANNELS, 48000 - 44));
			out.write(new byte[48000 - 44]);
		}
		return wav;
	}

	// With no root saved, recording asks for one, showing each root's free MB; OK with none
	// chosen records nothing.
	@Test
	public void recordingAsksForAStorageRoot() {
		// 51200 free blocks of 4096 bytes give the 200M shown in the root's label.
		ShadowStatFs.registerStats(root, 100000, 51200, 51200);
		app.setData("News", "", "", "", "", "", "");
		Tab_PlayingActivity.isRecordPlay = false;
		Tab_PlayingActivity screen = Robolectric.buildActivity(Tab_PlayingActivity.class).setup().get();
		// Mounted only after the screen is built, following mount's rule, and before record looks
		// for roots.
		mount(true);
		screen.findViewById(13).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK with no root chosen: nothing records, and the record button keeps its idle image.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.RecordState());
		assertEquals(R.drawable.record, shadowOf(Tab_PlayingActivity.record.getBackground()).getCreatedFromResId());
		screen.findViewById(13).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "SD_Card1    (200M)" }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(0);
		// Choosing an item saves that root, so later recordings ask no more.
		assertEquals(root, log.getString("root", null));
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.RecordState());
		// One file is created as soon as recording starts.
		assertEquals(1, folder.listFiles().length);
		// Ends the recording so that the file is not left being written after the test.
		app.RecordStop();
	}

	// The Record tab lists saved recordings with title, 24-hour date and duration (and leaves
	// no file open), deletes files of no saved station, deletes on long press, and goes back to the
	// Play tab.
	@Test
	public void recordTabListsAndDeletes() throws Exception {
		// GregorianCalendar months count from 0, so month 2 is March, which gives 2011-03-20 in
		// the row.
		File wav = recording("Quran", new GregorianCalendar(2011, 2, 20, 15, 6, 40).getTimeInMillis());
		// No Stray_slogo pref exists, so the Record tab deletes this file when it builds its list.
		File stray = new File(folder, "Stray_1300000000001.wavt");
		stray.createNewFile();
		// The tab activity is built first, because its static tabHost is what back and the back
		// button switch.
		BBCRadioTab tabs = Robolectric.buildActivity(BBCRadioTab.class).setup().get();
		tabs.getTabHost().setCurrentTab(1);
		mount(true);
		Tab_RecordActivity rec = Robolectric.buildActivity(Tab_RecordActivity.class).setup().get();

		assertFalse(stray.exists());
		assertEquals(1, rec.myListView.getAdapter().getCount());
		View row = rec.myListView.getAdapter().getView(0, null, rec.myListView);
		assertEquals("Quran", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("2011-03-20 15:06:40", ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals("00:00:03", ((TextView) row.findViewById(R.id.size)).getText().toString());
		assertFalse(TestSupport.isOpen(wav));

		// Menu item 2 at list position 0 is the delete that the long press offers.
		rec.onContextItemSelected(new RoboMenuItem(2) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		assertEquals(0, folder.listFiles().length);
		assertEquals(0, rec.myListView.getAdapter().getCount());

		rec.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back from the Record tab selects the Play tab through BBCRadioTab.MPP.
		assertEquals("Play", tabs.getTabHost().getCurrentTabTag());
		tabs.getTabHost().setCurrentTab(1);
		rec.findViewById(R.id.back).performClick();
		assertEquals("Play", tabs.getTabHost().getCurrentTabTag());
	}

	// A recording opens in record mode: play, pause, play, stop (no longer playing), and its
	// end shows Stopped.
	@Test
	public void recordingPlays() throws Exception {
		File wav = recording("Quran", 1300000000000L);
		// Gives the shadow media player a 3000 ms duration for this path, so that it can prepare
		// the file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		mount(true);
		Tab_RecordActivity rec = Robolectric.buildActivity(Tab_RecordActivity.class).setup().get();
		// Only the listing needs the card; the item click and the playing screen run unmounted.
		mount(false);
		rec.myListView.performItemClick(null, 0, 0);
		Intent open = shadowOf(rec).getNextStartedActivity();
		assertEquals(Tab_PlayingActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(Tab_PlayingActivity.isRecordPlay);
		// The click hands the file's path to the player as its access URL and sets record mode.
		assertEquals(wav.getAbsolutePath(), app.getAccessurl());

		Tab_PlayingActivity screen = Robolectric.buildActivity(Tab_PlayingActivity.class, open).setup().get();
		TestSupport.waitFor("Playing", () -> "Playing".equals(Tab_PlayingActivity.Iplay.getText().toString()));
		assertTrue(Tab_PlayingActivity.recdmp3.isPlaying());
		// View 13 is disabled, so no recording can start while a recording plays.
		assertFalse(screen.findViewById(13).isEnabled());

		// View 11 toggles between pause and play, and view 12 stops.
		screen.findViewById(11).performClick();
		assertFalse(Tab_PlayingActivity.recdmp3.isPlaying());
		assertEquals("Stopped", Tab_PlayingActivity.Iplay.getText().toString());
		screen.findViewById(11).performClick();
		assertTrue(Tab_PlayingActivity.recdmp3.isPlaying());

		screen.findViewById(12).performClick();
		assertFalse(Tab_PlayingActivity.recdmp3.isPlaying());
		assertEquals("Stopped", Tab_PlayingActivity.Iplay.getText().toString());
		assertFalse(BBCRadioTab.isPlay);
		screen.findViewById(11).performClick();
		assertTrue(Tab_PlayingActivity.recdmp3.isPlaying());

		// Completion of the file sets the same Stopped state that the stop button does.
		shadowOf(Tab_PlayingActivity.recdmp3).invokeCompletionListener();
		assertEquals("Stopped", Tab_PlayingActivity.Iplay.getText().toString());
		assertFalse(BBCRadioTab.isPlay);
	}
}
