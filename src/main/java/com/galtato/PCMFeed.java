/*
 * run is written for a worker thread. It creates a streaming 16-bit AudioTrack, then loops
 * acquireBytes, write and releaseBytes until stop sets stopped. Playback starts after the first
 * non-empty write, and on exit the track is stopped and released. pause toggles the track between
 * paused and playing, so it relies on run having created the track.
 */
package com.galtato;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays 16-bit PCM on a streaming AudioTrack, from bytes that a subclass hands over in
 * acquireBytes().
 */
public abstract class PCMFeed implements Runnable {
	protected int sampleRate;
	protected int channels;
	protected int bufferSizeInBytes;
	protected byte[] bDatas;
	protected boolean stopped = false;
	protected boolean isPlaying = false;
	protected int writtenTotal = 0;
	protected AudioTrack atrack;

	public PCMFeed(int sampleRate, int channels, int bufferSizeInBytes, PlayerCallback callback) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.bufferSizeInBytes = bufferSizeInBytes;
	}

	/**
	 * Bytes of 16-bit PCM in ms milliseconds, e.g. 1000 ms of 44100 Hz stereo give 176400.
	 */
	public static int msToBytes(int ms, int sampleRate, int channels) {
		// Widened to long before multiplying so that large ms values cannot overflow int; 20 ms of
		// 22050 Hz mono gives 882.
		return (int) ((long) ms * sampleRate * channels * 2 / 1000);
	}

	/**
	 * Waits for the next bytes, puts them in bDatas and returns their count.
	 */
	protected abstract int acquireBytes();

	protected abstract void releaseBytes();

	public abstract boolean displayBuffering();

	// Also wakes a thread waiting in feed or acquireBytes.
	public synchronized void stop() {
		stopped = true;
		notifyAll();
	}

	// Called on every pause toggle.
	public void pause() {
		if (atrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
			atrack.play();
		} else {
			atrack.pause();
		}
	}

	public void run() {
		atrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);
		while (!stopped) {
			int n = acquireBytes();
			// A count of zero or less writes nothing, but releaseBytes still runs and stopped is
			// checked again.
			if (n > 0) {
				atrack.write(bDatas, 0, n);
				writtenTotal += n;
				// play comes only after the first write, so the track starts with data already
				// queued.
				if (!isPlaying) {
					atrack.play();
					isPlaying = true;
				}
			}
			releaseBytes();
		}
		atrack.stop();
		atrack.release();
	}
}
