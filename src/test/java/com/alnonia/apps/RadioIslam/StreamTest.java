/*
 * Robolectric tests of live streaming against a local HTTP station: playback and its status
 * broadcasts, the recent list, pause, stop and play again, WAV recording with its stops, muting
 * during calls, and icon downloads. Every player status broadcast is collected into statuses in
 * the order it arrives, and every PCM write to any AudioTrack is collected into pcm, so the tests
 * can assert on order and on content.
 */
package com.alnonia.apps.RadioIslam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StreamTest {
	player app;
	HttpServer station;
	AudioManager audio;
	Tab_PlayingActivity screen;
	/**
	 * Filled from the receiver that setUp registers, and read by the tests.
	 */
	final List<String> statuses = new ArrayList<String>();
	final List<byte[]> pcm = new ArrayList<byte[]>();
	/**
	 * Keeps each written PCM buffer, so a test can compare bytes and count the writes.
	 */
	final ShadowAudioTrack.OnAudioDataWrittenListener heard = (track, data, format) -> pcm.add(data);

	@Before
	public void setUp() throws Exception {
		TestSupport.resetScreens();
		app = (player) RuntimeEnvironment.getApplication();
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		station = TestSupport.station("/live");
		// Listens for ACTION_NAME and keeps only the PUT_Extra_TAG extra.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statuses.add(intent.getStringExtra(player.PUT_Extra_TAG));
			}
		}, new IntentFilter(player.ACTION_NAME));
		// Static in the shadow, so tearDown must remove it, or later tests would keep filling this
		// test's list.
		ShadowAudioTrack.addAudioDataListener(heard);
	}

	@After
	public void tearDown() {
		app.stop();
		// Removed before the station stops.
		ShadowAudioTrack.removeAudioDataListener(heard);
		station.stop(0);
	}

	void openStation(String title) throws Exception {
		app.setData(title, "", "", TestSupport.url(station, "/live"), "", "", "");
		Tab_PlayingActivity.isRecordPlay = false;
		screen = Robolectric.buildActivity(Tab_PlayingActivity.class).setup().get();
		// BUFFER_FALSE is the broadcast that ends buffering, which the screen shows as Playing.
		TestSupport.waitFor("Playing", () -> statuses.contains(player.BUFFER_FALSE));
	}

	void click(int id) {
		screen.findViewById(id).performClick();
	}

	String status() {
		return Tab_PlayingActivity.Iplay.getText().toString();
	}

	// The station goes into the recent list and plays: Buffering, then Playing, with the
	// stream's own PCM reaching the AudioTrack.
	@Test
	public void stationIsRememberedAndPlays() throws Exception {
		openStation("News");
		assertEquals("Playing", status());
		// Buffering must be reported before it ends.
		assertTrue(statuses.indexOf(player.BUFFER_TRUE) < statuses.indexOf(player.BUFFER_FALSE));
		// The first write carries the stream's own bytes, not silence or a header.
		assertArrayEquals(new byte[] { 0, 1, 2, 3 }, Arrays.copyOf(pcm.get(0), 4));
		assertEquals(Arrays.asList("News"), recentTitles());
	}

	// The recent list keeps at most 20 stations, newest first, each once.
	@Test
	public void recentListDropsRepeatsAndTheOldest() throws Exception {
		ToDoDB_Record db = new ToDoDB_Record(app);
		// Twenty stations, s0 to s19, fill the recent list.
		for (int i = 0; i < 20; i++) db.insert("s" + i, "", "", "", "", "", "");
		db.close();
		openStation("s5");
		assertEquals(20, recentTitles().size());
		assertEquals("s5", recentTitles().get(0));
		assertEquals(1, recentTitles().stream().filter("s5"::equals).count());
		// Stopped between the two stations, so that the second open starts a new stream.
		app.stop();
		openStation("News");
		List<String> titles = recentTitles();
		assertEquals(20, titles.size());
		assertEquals("News", titles.get(0));
		assertFalse(titles.contains("s0"));
	}

	List<String> recentTitles() {
		List<String> titles = new ArrayList<String>();
		ToDoDB_Record db = new ToDoDB_Record(app);
		Cursor c = db.select();
		while (c.moveToNext()) titles.add(c.getString(1));
		c.close();
		db.close();
		return titles;
	}

	// Pause and resume, then stop; the next play has its volume back.
	@Test
	public void pauseResumeStopAndPlayAgain() throws Exception {
		openStation("News");
		// Saved so the test can check that the volume returns after a stop, which sets it to 0.
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue(volume > 0);
		click(11);
		assertEquals("paused", status());
		assertFalse(app.getPlayPauseStatus());
		click(11);
		assertTrue(app.getPlayPauseStatus());

		click(12);
		TestSupport.waitFor("Stopped", () -> "Stopped".equals(status()));
		assertFalse(BBCRadioTab.isPlay);
		// Stop mutes the music stream.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// as a user's next click would, this comes after the engine's dispose has ended
		TestSupport.waitFor("disposed", () -> "".equals(ReflectionHelpers.getField(app.mlingstechAudio, "mUrl")));

		statuses.clear();
		click(11);
		TestSupport.waitFor("playing again", () -> statuses.contains(player.BUFFER_FALSE));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	File startRecording(int freeBlocks) throws Exception {
		openStation("News");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		// 200000 total blocks of 4096 bytes; freeBlocks picks the free space, for example 100000
		// blocks give 390 MB and 1000 blocks give 3 MB.
		ShadowStatFs.registerStats(root, 200000, freeBlocks, freeBlocks);
		// A saved root skips the choice dialog, so view 13 starts recording at once.
		app.getSharedPreferences("log", Context.MODE_PRIVATE).edit().putString("root", root).commit();
		click(13);
		assertTrue(app.RecordState());
		// The only file in the folder is the new recording.
		return new File(root, "myBBCRadio").listFiles()[0];
	}

	static ByteBuffer header(File wav) throws Exception {
		return ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
	}

	// A recording is a WAV with the stream's format, whose sizes are fixed on stop.
	@Test
	public void recordingWritesAWav() throws Exception {
		File wav = startRecording(100000);
		assertTrue(wav.getName().matches("News_\\d+\\.wavt"));
		// Waits for more than 3200 bytes of audio after the 44-byte header.
		TestSupport.waitFor("recorded audio", () -> wav.length() > 44 + 3200);
		click(13);
		assertFalse(app.RecordState());
		ByteBuffer h = header(wav);
		// Offset 22 of a WAV header is the channel count, and offset 24 the sample rate.
		assertEquals(1, h.getShort(22));
		assertEquals(TestSupport.RATE, h.getInt(24));
		// The RIFF size at offset 4 is the file length less 8, and the data size at offset 40 is
		// the length less 44; both are written on stop.
		assertEquals(wav.length() - 8, h.getInt(4));
		assertEquals(wav.length() - 44, h.getInt(40));
		// The first data bytes, 0 and 1, match the start of the stream's PCM.
		assertEquals(0, h.get(44));
		assertEquals(1, h.get(45));
	}

	// Under 100 MB free the recording stops, with its sizes fixed, and the message shows.
	@Test
	public void recordingStopsWhenTheCardIsFull() throws Exception {
		File wav = startRecording(1000);
		// 1000 free blocks give 3 MB, below the 100 MB limit, so recording ends without a click.
		TestSupport.waitFor("recording stopped", () -> !app.RecordState());
		TestSupport.waitFor("warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.sdcard),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The data size is fixed as well when the card fills.
		assertEquals(wav.length() - 44, header(wav).getInt(40));
	}

	// A root where no folder can be made records nothing, the button shows so, and the station
	// plays on.
	@Test
	public void recordingWhereNoFolderCanBeMadeKeepsPlaying() throws Exception {
		openStation("News");
		// A plain file used as root, so no folder can be made under it.
		File notAFolder = File.createTempFile("root", null);
		notAFolder.deleteOnExit();
		app.getSharedPreferences("log", Context.MODE_PRIVATE).edit().putString("root", notAFolder.getPath()).commit();
		click(13);
		assertFalse(app.RecordState());
		// The button's image returns to record once the failure is handled.
		TestSupport.waitFor("record button", () -> shadowOf(Tab_PlayingActivity.record.getBackground()).getCreatedFromResId() == R.drawable.record);
		int heard = pcm.size();
		// Playback goes on: at least three more PCM writes arrive after the failed recording.
		TestSupport.waitFor("more audio", () -> pcm.size() > heard + 2);
	}

	// A call mutes the music and the end of the call restores it.
	@Test
	public void callMutesAndRestoresTheMusic() {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Ringing mutes the music; going off-hook keeps it muted until idle restores 9.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	// The icon is downloaded once into the player's folder and the refresh is broadcast.
	@Test
	public void iconIsDownloadedOnce() throws Exception {
		byte[] png = { 1, 2, 3, 4, 5 };
		int[] hits = { 0 };
		// hits counts the requests the server answers.
		HttpServer server = TestSupport.serve(png, png.length, hits);
		app.setIcon(TestSupport.url(server, "/icons/s1.png"));
		app.getImageData();
		app.getImageData();
		TestSupport.waitFor("refresh", () -> statuses.size() == 2);
		server.stop(0);
		assertEquals(Arrays.asList(player.REFRESH_ICON, player.REFRESH_ICON), statuses);
		// Two calls led to one download; the second found the icon file already there.
		assertEquals(1, hits[0]);
		assertArrayEquals(png, Files.readAllBytes(new File(app.getLocalIcon()).toPath()));
	}

	// A download shorter than its Content-Length is deleted, and so is one that the network cuts
	// off; nothing is broadcast.
	@Test
	public void shortIconDownloadIsDeleted() throws Exception {
		// Declares 10 bytes but sends 3, so the download ends short.
		HttpServer server = TestSupport.serve(new byte[] { 1, 2, 3 }, 10, new int[1]);
		app.setIcon(TestSupport.url(server, "/icons/s2.png"));
		app.getImageData();
		server.stop(0);
		assertFalse(new File(app.getLocalIcon()).exists());

		// Backlog 1 on the loopback address, and port 0 picks a free port.
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = cut.accept()) {
					// Headers and 3 of the 10 declared bytes, then nothing more for 500 ms.
					s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 10\r\n\r\n123".getBytes());
					Thread.sleep(500);
					// A zero linger makes close reset the connection, so the client sees the
					// stream cut off rather than a normal end.
					s.setSoLinger(true, 0);
				} catch (Exception gone) {
				}
			}).start();
			app.setIcon("http://127.0.0.1:" + cut.getLocalPort() + "/icons/s3.png");
			app.getImageData();
		}
		assertFalse(new File(app.getLocalIcon()).exists());
		assertTrue(statuses.isEmpty());
	}
}
