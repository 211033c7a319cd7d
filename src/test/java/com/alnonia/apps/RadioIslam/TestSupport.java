package com.alnonia.apps.RadioIslam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** What the tests share: a live station on 127.0.0.1, waiting on the main looper, and resets. */
final class TestSupport {
	static final int RATE = 8000, CHANNELS = 1;

	/** A 16-bit PCM WAV header; a live stream's data size is unknown, so it says the most. */
	static byte[] wavHeader(int rate, int channels, int dataSize) {
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is dataSize + 36 because the header is 44 bytes and the RIFF size skips
		// its own 8-byte id and size. At 8000 Hz mono the byte rate is 16000 and the block align
		// is 2.
		b.put("RIFF".getBytes()).putInt(dataSize + 36).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
				.putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
		return b.array();
	}

	/** Serves path as a station: the header, then 100 ms of a rising ramp every 100 ms, for 30 s at most. */
	static HttpServer station(String path) throws IOException {
		// Port 0 lets the system pick a free port, which url reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			// A length of 0 makes the reply chunked, so no end of the stream is announced.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(wavHeader(RATE, CHANNELS, 0x7fffffff));
				// 8000 * 1 * 2 / 10 = 1600 bytes, which is 100 ms at 16000 bytes per second; 300
				// chunks then last 30 s.
				byte[] chunk = new byte[RATE * CHANNELS * 2 / 10];
				// The byte cast wraps every 256 samples' bytes, so the ramp repeats.
				for (int i = 0; i < chunk.length; i++) chunk[i] = (byte) i;
				for (int n = 0; n < 300; n++) {
					out.write(chunk);
					out.flush();
					Thread.sleep(100);
				}
			} catch (IOException | InterruptedException gone) {
			}
		});
		server.start();
		return server;
	}

	/** Serves body at every path, declaring a Content-Length of declared bytes; hits counts requests. */
	static HttpServer serve(byte[] body, int declared, int[] hits) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits[0]++;
			// declared need not equal body.length, so a body shorter or longer than its header can
			// be tested.
			exchange.sendResponseHeaders(200, declared);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Idling runs tasks posted to the main thread, so callbacks from background threads
			// land before the condition is checked again.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Whether this process holds a descriptor open on file, as Linux's /proc/self/fd lists them. */
	static boolean isOpen(File file) throws IOException {
		String path = file.getCanonicalPath();
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					// A descriptor can close between listing and reading its link, such as the
					// stream's own, so that failure is skipped.
					if (Files.readSymbolicLink(fd).toString().equals(path)) return true;
				} catch (IOException closed) {
				}
			}
		}
		return false;
	}

	/** The screens keep static state from one test to the next; this puts it back. */
	static void resetScreens() {
		// Clearing the getFav instance makes the next test build a fresh one.
		ReflectionHelpers.setStaticField(getFav.class, "instance", null);
		Tab_PlayingActivity.recdmp3 = null;
		Tab_PlayingActivity.path = "";
		BBCRadioTab.isPlay = false;
		BBCRadioTab.isSleep = false;
	}
}
